/*
 * Lets a player edit one train station's announcement settings: whether templates follow the
 * global defaults, plus an enabled flag and template text for each event type shown in the GUI.
 * The constructor reads the station's stored config from the block entity and builds one row per
 * event type. Each init call adds the footer widgets and has every row create its widgets through
 * addRowWidget, which tracks them so render can clip them to the scrolling list area. Scroll,
 * click and drag events go to the list scroll helper first, and the rows are laid out again
 * afterwards. Saving reads each row's edit box, normalizes the config, sends it to the server,
 * writes it to the local block entity and returns to the parent screen.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.network.ConfigureStationAnnouncementsPacket;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;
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
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public class StationAnnouncementsScreen extends AbstractSimiScreen implements AnnouncementEventRowHost {

    /**
     * Screen shown again on close, on save and by the back button.
     */
    private final Screen parent;
    private final StationBlockEntity blockEntity;
    private final GlobalStation station;

    /**
     * Built once in the constructor and kept across init calls, so each row's enabled flag and
     * stored template survive a window resize; each row's index is its position in this list.
     */
    private final List<AnnouncementEventRow> eventRows = new ArrayList<>();
    /**
     * Refilled on every init with the AbstractWidget instances that rows register; render clips
     * them and clicks outside the list deactivate them.
     */
    private final List<AbstractWidget> rowWidgets = new ArrayList<>();
    private final AnnouncementEventListScroll listScroll = new AnnouncementEventListScroll();

    /**
     * Mirrors the toggle, where state 1 means on and any other state means off.
     */
    private boolean useGlobalDefaults;
    /**
     * Null until the first init, which is why disableGlobalDefaults checks it.
     */
    private ScrollInput defaultsScroll;

    private int panelWidth;
    private int panelHeight;

    public StationAnnouncementsScreen(Screen parent, StationBlockEntity blockEntity, GlobalStation station) {
        super(Component.translatable("trainstationannouncements.gui.announcements.title"));
        this.parent = parent;
        this.blockEntity = blockEntity;
        this.station = station;

        // Config is read only here, so later inits reuse the rows instead of reloading stored
        // values.
        StationAnnouncementConfig config = StationAnnouncementsAttachments.get(blockEntity);
        this.useGlobalDefaults = config.useGlobalDefaults();
        buildEventRows(config);
    }

    private void buildEventRows(StationAnnouncementConfig config) {
        eventRows.clear();
        int index = 0;
        // The index counts up from 0 in GUI order and later sets each row's vertical slot through
        // contentY.
        for (AnnouncementEventType type : AnnouncementEventTypes.forStationGui()) {
            AnnouncementEventConfig eventConfig = config.eventFor(type);
            eventRows.add(createRow(type, eventConfig, index++));
        }
    }

    private AnnouncementEventRow createRow(AnnouncementEventType type, AnnouncementEventConfig eventConfig, int index) {
        AnnouncementEventRow row = new AnnouncementEventRow(
            type,
            AnnouncementEventGui.stripFor(type),
            AnnouncementEventGui.labelFor(type),
            index
        );
        row.audioEnabled = eventConfig.enabled();
        // A null or blank stored template, such as "  ", is replaced by the global default for the
        // type, so the edit box starts with usable text.
        row.storedTemplate = resolveTemplate(eventConfig.template(), GlobalAnnouncementDefaults.templateFor(type));
        return row;
    }

    boolean useGlobalDefaults() {
        return useGlobalDefaults;
    }

    @Override
    public boolean locksTemplatesToDefaults() {
        return useGlobalDefaults;
    }

    @Override
    public void unlockDefaults() {
        disableGlobalDefaults();
    }

    /**
     * Does nothing when defaults are already off; otherwise it shows the toggle as off and
     * re-applies the mode to every row.
     */
    void disableGlobalDefaults() {
        if (!useGlobalDefaults) {
            return;
        }
        useGlobalDefaults = false;
        if (defaultsScroll != null) {
            defaultsScroll.setState(0);
        }
        updateTemplateFieldsActive();
        // Keep user's Announcement Templates when turning defaults off.
    }

    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addRowWidget(T widget) {
        // Widgets that are not AbstractWidget are still added and rendered, but they are neither
        // clipped to the list nor deactivated on outside clicks.
        if (widget instanceof AbstractWidget abstractWidget) {
            rowWidgets.add(abstractWidget);
        }
        return addRenderableWidget(widget);
    }

    @Override
    protected void init() {
        // The window is sized to the schedule background texture, and guiLeft and guiTop are
        // derived from that size.
        panelWidth = AllGuiTextures.SCHEDULE.getWidth();
        panelHeight = AllGuiTextures.SCHEDULE.getHeight();
        setWindowSize(panelWidth, panelHeight);
        super.init();

        // init runs again on resize, so old widgets and the tracked row widgets must be dropped
        // first or they would be duplicated.
        clearWidgets();
        rowWidgets.clear();

        int x = guiLeft;
        int y = guiTop;

        // The footer row sits 30 px above the panel's bottom edge.
        int footerY = y + panelHeight - 30;
        ScrollInput defaultsScroll = new ScrollInput(x + 90, footerY, 90, 14)
            .withRange(0, 2)
            .titled(Component.translatable("trainstationannouncements.gui.use_defaults"))
            .format(state -> Component.translatable(state == 1 ? "options.on" : "options.off"))
            .calling(state -> {
                useGlobalDefaults = state == 1;
                updateTemplateFieldsActive();
            });
        defaultsScroll.setState(useGlobalDefaults ? 1 : 0);
        addRenderableWidget(defaultsScroll);
        this.defaultsScroll = defaultsScroll;

        for (AnnouncementEventRow row : eventRows) {
            // Every row builds its widgets at the panel origin from its stored template,
            // registering them through addRowWidget.
            row.initWidgets(this, x, y, font, station.name, row.storedTemplate, useGlobalDefaults);
        }

        // Positions and visibility are set right away so the first frame is already correct.
        layoutEventRows();

        // Permission level 2 decides whether the global settings button is active and which
        // tooltip it shows.
        boolean canEditGlobal = minecraft != null
            && minecraft.player != null
            && minecraft.player.hasPermissions(2);
        IconButton globalButton = new IconButton(x + 28, footerY, AllIcons.I_CONFIG_OPEN);
        globalButton.setToolTip(Component.translatable(canEditGlobal
            ? "trainstationannouncements.gui.global_settings"
            : "trainstationannouncements.gui.global_settings_op"));
        globalButton.active = canEditGlobal;
        globalButton.withCallback(() -> {
            // The permission is checked again at click time, because the button state was only
            // fixed when init ran.
            if (minecraft.player != null && minecraft.player.hasPermissions(2)) {
                minecraft.setScreen(new GlobalAnnouncementsScreen(this, station.name));
            }
        });
        addRenderableWidget(globalButton);

        IconButton voiceButton = new IconButton(x + 8, footerY, AllIcons.I_VIEW_SCHEDULE);
        voiceButton.setToolTip(Component.translatable("trainstationannouncements.gui.voice.open"));
        voiceButton.withCallback(() -> minecraft.setScreen(new VoiceSettingsScreen(this)));
        addRenderableWidget(voiceButton);

        IconButton saveButton = new IconButton(x + panelWidth - 42, footerY, AllIcons.I_CONFIRM);
        saveButton.withCallback(this::saveAndClose);
        addRenderableWidget(saveButton);

        IconButton backButton = new IconButton(x + panelWidth - 64, footerY, AllIcons.I_CONFIG_BACK);
        // Returns without sending or storing anything, so edits made on this screen are discarded.
        backButton.withCallback(() -> minecraft.setScreen(parent));
        addRenderableWidget(backButton);
    }

    private void layoutEventRows() {
        // The offset is clamped against the current row count and panel height before any
        // positions are computed, so it stays in range after a resize.
        listScroll.clampScroll(eventRows.size(), panelHeight);

        int viewportTop = listScroll.viewportTop(guiTop);
        int viewportBottom = listScroll.viewportBottom(guiTop, panelHeight);
        int scrollOffset = listScroll.getScrollOffset();

        for (AnnouncementEventRow row : eventRows) {
            // A row's screen Y is its content offset below the list top minus the scroll offset;
            // for example, with a scroll offset of 0, row 0 sits at guiTop + LIST_TOP +
            // contentY(0).
            int rowScreenY = guiTop + AnnouncementEventListScroll.LIST_TOP + AnnouncementEventRow.contentY(row.index) - scrollOffset;
            int rowBottom = rowScreenY + AnnouncementEventRow.CARD_HEIGHT;
            // A row counts as visible if any part of it overlaps the viewport; a row whose bottom
            // lies exactly on viewportTop is hidden.
            boolean visible = rowBottom > viewportTop && rowScreenY < viewportBottom;
            row.updateLayout(guiLeft, rowScreenY, visible);
        }
    }

    private void updateTemplateFieldsActive() {
        for (AnnouncementEventRow row : eventRows) {
            row.applyDefaultsMode(useGlobalDefaults);
        }
    }

    private static String resolveTemplate(String stored, String fallback) {
        return stored == null || stored.isBlank() ? fallback : stored;
    }

    private void saveAndClose() {
        // LinkedHashMap keeps the entries in GUI order; the live edit box text is copied into
        // storedTemplate first, so the sent config matches what is on screen.
        Map<AnnouncementEventType, AnnouncementEventConfig> events = new LinkedHashMap<>();
        for (AnnouncementEventRow row : eventRows) {
            row.storedTemplate = row.editBox.getValue();
            events.put(row.type, new AnnouncementEventConfig(row.audioEnabled, row.storedTemplate));
        }

        StationAnnouncementConfig config = StationAnnouncementConfig.normalize(useGlobalDefaults, events);
        PacketDistributor.sendToServer(new ConfigureStationAnnouncementsPacket(blockEntity.getBlockPos(), config));
        // Writing the config locally as well lets the client show the new values without waiting
        // for the server.
        blockEntity.setData(StationAnnouncementsAttachments.STATION_CONFIG, config);
        onClose();
    }

    @Override
    public void onClose() {
        // Escape and save both return to the parent screen instead of closing all screens.
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Row widgets that are visible are hidden for the super.render pass, so they are not drawn
        // unclipped; they are then drawn again under the list scissor.
        layoutEventRows();

        List<AbstractWidget> widgetsToDraw = new ArrayList<>();
        for (AbstractWidget widget : rowWidgets) {
            if (widget.visible) {
                widgetsToDraw.add(widget);
                widget.visible = false;
            }
        }

        super.render(graphics, mouseX, mouseY, partialTick);

        if (!widgetsToDraw.isEmpty()) {
            enableRowWidgetScissor(graphics);
            for (AbstractWidget widget : widgetsToDraw) {
                widget.visible = true;
                widget.render(graphics, mouseX, mouseY, partialTick);
            }
            graphics.disableScissor();
            // The widgets were forced visible for the clipped draw, so the layout runs again to
            // restore each widget's computed visibility.
            layoutEventRows();
        }
    }

    private void enableRowWidgetScissor(GuiGraphics graphics) {
        // Uses the same clip rectangle as renderWindow: from the card's left edge to the scrollbar
        // horizontally, and the list viewport vertically.
        graphics.enableScissor(
            guiLeft + AnnouncementEventRow.CARD_OFFSET_X,
            listScroll.viewportTop(guiTop),
            listScroll.scrollbarX(guiLeft, panelWidth),
            listScroll.viewportBottom(guiTop, panelHeight)
        );
    }

    private boolean isMouseInRowViewport(double mouseX, double mouseY) {
        return listScroll.isHoveringViewport(mouseX, mouseY, guiLeft, guiTop, panelWidth, panelHeight);
    }

    /**
     * Only ever turns widgets off: a click or drag outside the list deactivates every row widget
     * and unfocuses edit boxes, so widgets clipped out of view cannot take the input; passing true
     * leaves the flags as they are.
     */
    private void setRowWidgetsInteractive(boolean interactive) {
        if (interactive) {
            return;
        }
        for (AbstractWidget widget : rowWidgets) {
            widget.active = false;
            if (widget instanceof EditBox editBox && editBox.isFocused()) {
                editBox.setFocused(false);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (listScroll.isHoveringViewport(mouseX, mouseY, guiLeft, guiTop, panelWidth, panelHeight)) {
            // Each notch scrolls half a row pitch, and the sign is flipped so wheel-down increases
            // the offset; for example, a pitch of 40 and scrollY of -1 give +20 px, truncated to
            // an int.
            if (listScroll.scrollBy((int) (-scrollY * AnnouncementEventRow.rowPitch() / 2), eventRows.size(), panelHeight)) {
                layoutEventRows();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scrollbar gets the click first, and a hit there ends handling before any widget sees
        // it.
        if (listScroll.mouseClicked(mouseX, mouseY, button, guiLeft, guiTop, panelWidth, panelHeight, eventRows.size())) {
            layoutEventRows();
            return true;
        }
        setRowWidgetsInteractive(isMouseInRowViewport(mouseX, mouseY));
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // The layout runs again after the widgets handled the click, since
        // setRowWidgetsInteractive may have changed their state.
        layoutEventRows();
        return handled;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (listScroll.mouseDragged(mouseY, eventRows.size(), panelHeight)) {
            layoutEventRows();
            return true;
        }
        setRowWidgetsInteractive(isMouseInRowViewport(mouseX, mouseY));
        boolean handled = super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        layoutEventRows();
        return handled;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any scrollbar drag ends on release, wherever the mouse is.
        listScroll.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = guiLeft;
        int y = guiTop;
        AllGuiTextures.SCHEDULE.render(graphics, x, y);

        FormattedCharSequence titleText = title.getVisualOrderText();
        // The title is centered over the panel width minus 8; for example, a width of 256 centers
        // it at x + 124.
        int centerX = x + (panelWidth - 8) / 2;
        graphics.drawString(font, titleText, centerX - font.width(titleText) / 2, y + 4, 0x505050, false);

        int viewportTop = listScroll.viewportTop(y);
        int viewportBottom = listScroll.viewportBottom(y, panelHeight);
        int scrollOffset = listScroll.getScrollOffset();

        // A dark vertical strip 3 px wide runs down the list viewport, with a light cap of at most
        // 10 px drawn at its top.
        UIRenderHelper.drawStretched(graphics, x + 33, viewportTop, 3, viewportBottom - viewportTop, 200, AllGuiTextures.SCHEDULE_STRIP_DARK);
        UIRenderHelper.drawStretched(graphics, x + 33, viewportTop, 3, Math.min(10, viewportBottom - viewportTop), -100, AllGuiTextures.SCHEDULE_STRIP_LIGHT);

        int clipLeft = x + AnnouncementEventRow.CARD_OFFSET_X;
        int clipRight = listScroll.scrollbarX(x, panelWidth);
        graphics.enableScissor(clipLeft, viewportTop, clipRight, viewportBottom);

        for (int i = 0; i < eventRows.size(); i++) {
            AnnouncementEventRow row = eventRows.get(i);
            // Uses the loop index rather than row.index; the two match because rows are built in
            // list order starting from 0.
            int rowScreenY = y + AnnouncementEventListScroll.LIST_TOP + AnnouncementEventRow.contentY(i) - scrollOffset;
            int rowBottom = rowScreenY + AnnouncementEventRow.CARD_HEIGHT;

            if (rowBottom <= viewportTop || rowScreenY >= viewportBottom) {
                continue;
            }

            row.render(graphics, x, rowScreenY, font);

            // The dotted connector is drawn below every row except the last, and only when its Y
            // lies inside the viewport.
            if (i < eventRows.size() - 1) {
                int connectorY = rowScreenY + AnnouncementEventRow.CARD_HEIGHT - 3;
                if (connectorY >= viewportTop && connectorY < viewportBottom) {
                    AllGuiTextures.SCHEDULE_STRIP_DOTTED.render(graphics, x + 29, connectorY);
                }
            }
        }

        graphics.disableScissor();
        // The scrollbar is drawn after the scissor is disabled, so it is not clipped by the list
        // area.
        listScroll.renderScrollbar(graphics, x, y, panelWidth, panelHeight, eventRows.size());
    }
}
