/*
 * Edits a Track Observer's announcements: a display name, a global-defaults switch and one event
 * row per observer event type. The constructor reads the block entity's attached config and builds
 * rows once; init, which may run again on resize, clears and recreates every widget from that row
 * state and the typed name. While open, rows ask the screen through AnnouncementEventRowHost
 * whether templates are locked to defaults and can unlock them. Saving collects each row's
 * template and audio flag into a normalized config, sends it to the server and also stores it on
 * the client's block entity before closing.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.network.ConfigureObserverAnnouncementsPacket;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementConfig;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.simibubi.create.content.trains.observer.TrackObserverBlockEntity;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Track Observer announcement editor.
 */
public class ObserverAnnouncementsScreen extends AbstractSimiScreen implements AnnouncementEventRowHost {
    private static final int HEADER_HEIGHT = 34;
    private static final int FOOTER_HEIGHT = 36;
    private static final int TIMELINE_X = 33;

    private final TrackObserverBlockEntity blockEntity;
    private final List<AnnouncementEventRow> eventRows = new ArrayList<>();
    private final List<AbstractWidget> rowWidgets = new ArrayList<>();

    private boolean useGlobalDefaults;
    private ScrollInput defaultsScroll;
    private EditBox nameField;

    private int panelWidth;
    private int panelHeight;

    public ObserverAnnouncementsScreen(TrackObserverBlockEntity blockEntity) {
        super(Component.translatable("trainstationannouncements.gui.observer_announcements.title"));
        this.blockEntity = blockEntity;
        ObserverAnnouncementConfig config = ObserverAnnouncementsAttachments.get(blockEntity);
        this.useGlobalDefaults = config.useGlobalDefaults();
        buildEventRows(config);
    }

    /**
     * Row indexes follow the order of forObserverGui, starting at 0; layout and rendering place
     * rows by that index.
     */
    private void buildEventRows(ObserverAnnouncementConfig config) {
        eventRows.clear();
        int rowIndex = 0;
        for (AnnouncementEventType eventType : AnnouncementEventTypes.forObserverGui()) {
            AnnouncementEventConfig eventConfig = config.eventFor(eventType);
            eventRows.add(createRow(eventType, eventConfig, rowIndex++));
        }
    }

    private AnnouncementEventRow createRow(AnnouncementEventType eventType, AnnouncementEventConfig eventConfig,
            int index) {
        AnnouncementEventRow row = new AnnouncementEventRow(
                eventType,
                AnnouncementEventGui.stripFor(eventType),
                AnnouncementEventGui.labelFor(eventType),
                index
        );
        row.audioEnabled = eventConfig.enabled();
        // A blank or null stored template shows the event's global default text instead.
        row.storedTemplate = resolveTemplate(eventConfig.template(), GlobalAnnouncementDefaults.templateFor(eventType));
        return row;
    }

    /**
     * Before init has made the name box, the stored display name is used; a blank typed name
     * previews as "Checkpoint".
     */
    private String previewName() {
        if (nameField == null) {
            return ObserverAnnouncementsAttachments.get(blockEntity).displayName();
        }
        String value = nameField.getValue();
        return value == null || value.isBlank() ? "Checkpoint" : value.trim();
    }

    @Override
    public boolean locksTemplatesToDefaults() {
        return useGlobalDefaults;
    }

    @Override
    public void unlockDefaults() {
        disableGlobalDefaults();
    }

    void disableGlobalDefaults() {
        // Does nothing when defaults are already off, so repeated unlock requests are harmless.
        if (!useGlobalDefaults) {
            return;
        }
        useGlobalDefaults = false;
        // The scroll may not exist yet if a row asks before init has run.
        if (defaultsScroll != null) {
            defaultsScroll.setState(0);
        }
        updateTemplateFieldsActive();
    }

    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addRowWidget(T widget) {
        // Row widgets are tracked separately, and that list is emptied on every init along with
        // the screen's widgets.
        if (widget instanceof AbstractWidget abstractWidget) {
            rowWidgets.add(abstractWidget);
        }
        return addRenderableWidget(widget);
    }

    @Override
    protected void init() {
        // The window takes the schedule background's size; super.init then derives guiLeft and
        // guiTop from it.
        panelWidth = AllGuiTextures.SCHEDULE.getWidth();
        panelHeight = AllGuiTextures.SCHEDULE.getHeight();
        setWindowSize(panelWidth, panelHeight);
        super.init();
        // Removes widgets from any earlier init so rows do not register their boxes twice after a
        // resize.
        clearWidgets();
        rowWidgets.clear();

        int left = guiLeft;
        int top = guiTop;
        int footerY = top + panelHeight - 30;
        ObserverAnnouncementConfig config = ObserverAnnouncementsAttachments.get(blockEntity);

        // A name typed before a resize is kept.
        String name = nameField == null ? config.displayName() : nameField.getValue();
        nameField = new EditBox(font, left + 90, top + 18, panelWidth - 110, 14, Component.empty());
        nameField.setMaxLength(48);
        nameField.setValue(name);
        nameField.setHint(Component.translatable("trainstationannouncements.gui.observer_name.hint"));
        addRenderableWidget(nameField);

        // State 1 means use global defaults and any other state means off; each change re-applies
        // the mode to every row.
        defaultsScroll = new ScrollInput(left + 90, footerY, 90, 14)
                .withRange(0, 2)
                .titled(Component.translatable("trainstationannouncements.gui.use_defaults"))
                .format(state -> Component.translatable(
                        state == 1 ? "options.on" : "options.off"))
                .calling(state -> {
                    useGlobalDefaults = Integer.valueOf(1).equals(state);
                    updateTemplateFieldsActive();
                });
        // Set after the callback is attached, matching the scroll to the flag read from config or
        // changed by a row.
        defaultsScroll.setState(useGlobalDefaults ? 1 : 0);
        addRenderableWidget(defaultsScroll);

        for (AnnouncementEventRow row : eventRows) {
            // Rows receive the list top below the 34 px header, the current preview name and their
            // stored template, so text kept in storedTemplate survives a re-init.
            row.initWidgets(this, left, top + HEADER_HEIGHT,
                    font, previewName(), row.storedTemplate, useGlobalDefaults);
        }
        layoutEventRows();

        IconButton save = new IconButton(left + panelWidth - 42, footerY, AllIcons.I_CONFIRM);
        save.withCallback(this::saveAndClose);
        addRenderableWidget(save);

        IconButton close = new IconButton(left + panelWidth - 64, footerY, AllIcons.I_CONFIG_BACK);
        close.withCallback(this::onClose);
        addRenderableWidget(close);
    }

    private void layoutEventRows() {
        // Each row's top is the list top plus its index times the row pitch.
        int listTop = guiTop + HEADER_HEIGHT;
        for (AnnouncementEventRow row : eventRows) {
            int rowTop = listTop + AnnouncementEventRow.contentY(row.index);
            row.updateLayout(guiLeft, rowTop, true);
        }
    }

    private void updateTemplateFieldsActive() {
        for (AnnouncementEventRow row : eventRows) {
            row.applyDefaultsMode(useGlobalDefaults);
        }
    }

    /**
     * Only a null or blank stored value takes the fallback; any other text, even with surrounding
     * spaces, is kept.
     */
    private static String resolveTemplate(String stored, String fallback) {
        if (stored == null || stored.isBlank()) {
            return fallback;
        }
        return stored;
    }

    private void saveAndClose() {
        // Insertion order keeps the events in row order; each row's box text is first copied into
        // storedTemplate.
        Map<AnnouncementEventType, AnnouncementEventConfig> events = new LinkedHashMap<>();
        for (AnnouncementEventRow row : eventRows) {
            row.storedTemplate = row.editBox.getValue();
            events.put(row.type, new AnnouncementEventConfig(row.audioEnabled, row.storedTemplate));
        }
        // An empty name goes to normalize when the name box was never created.
        String name = nameField == null ? "" : nameField.getValue();
        ObserverAnnouncementConfig config = ObserverAnnouncementConfig.normalize(name, useGlobalDefaults, events);
        PacketDistributor.sendToServer(new ConfigureObserverAnnouncementsPacket(blockEntity.getBlockPos(), config),
                new CustomPacketPayload[0]);
        // The same config is stored locally so the client's block entity reflects the save without
        // waiting for the server.
        blockEntity.setData(ObserverAnnouncementsAttachments.OBSERVER_CONFIG, config);
        onClose();
    }

    @Override
    public void onClose() {
        // Closing clears the screen outright, and is skipped when no client instance is set.
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Row widgets are repositioned each frame before the parent draws the window and widgets.
        layoutEventRows();
        super.render(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int left = guiLeft;
        int top = guiTop;

        AllGuiTextures.SCHEDULE.render(graphics, left, top);
        FormattedCharSequence title = this.title.getVisualOrderText();
        // The title is centred on the panel width minus 8 px.
        int titleCenterX = left + (panelWidth - 8) / 2;
        graphics.drawString(font, title, titleCenterX - font.width(title) / 2, top + 4, 0x505050, false);

        Component nameLabel = Component.translatable("trainstationannouncements.gui.observer_name");
        graphics.drawString(font, nameLabel, left + 28, top + 20, 0x505050, false);

        int listTop = top + HEADER_HEIGHT;
        int footerTop = top + panelHeight - FOOTER_HEIGHT;
        // The dark timeline runs from below the header to the top of the 36 px footer, drawn at
        // depth 200.
        UIRenderHelper.drawStretched(graphics, left + TIMELINE_X, listTop, 3, footerTop - listTop, 200,
                AllGuiTextures.SCHEDULE_STRIP_DARK);

        for (int i = 0; i < eventRows.size(); i++) {
            AnnouncementEventRow row = eventRows.get(i);
            int rowTop = listTop + AnnouncementEventRow.contentY(i);
            row.render(graphics, left, rowTop, font);
            // Dotted connectors go only between rows, starting 3 px above the bottom of each card,
            // so the last row gets none.
            if (i < eventRows.size() - 1) {
                int gapTop = rowTop + AnnouncementEventRow.CARD_HEIGHT - 3;
                AllGuiTextures.SCHEDULE_STRIP_DOTTED.render(graphics, left + TIMELINE_X - 4, gapTop);
            }
        }
    }
}
