/*
 * A client screen for editing global announcement settings on three tabs: event templates, timing
 * values and the text-to-speech voice. The constructor copies current settings into event and
 * timing rows once. init rebuilds only the active tab's widgets and runs again on every tab
 * switch. Rows are repositioned from the shared list scroll offset on each render and after each
 * scroll, click or drag. Row widgets are hidden during super.render and then redrawn clipped to
 * the list viewport. Confirm saves only the tab shown at that moment and returns to the parent
 * screen; template and timing values are also sent to the server.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.audio.AnnouncementAudioPlayer;
import com.welrozo.trainstationannouncements.config.ClientTtsSettings;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.config.GlobalTimingField;
import com.welrozo.trainstationannouncements.config.GlobalTimingSettings;
import com.welrozo.trainstationannouncements.event.AnnouncementEventScope;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.network.ConfigureGlobalAnnouncementsPacket;
import com.welrozo.trainstationannouncements.network.ConfigureGlobalTimingPacket;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.welrozo.trainstationannouncements.tts.PiperVoiceCatalog;
import com.welrozo.trainstationannouncements.tts.PiperVoiceOption;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public class GlobalAnnouncementsScreen extends AbstractSimiScreen implements AnnouncementEventRowHost, AnnouncementTimingRowHost {

    /**
     * Selects which rows and widgets init builds, which list the scroll works on, and which
     * settings saveAndClose writes.
     */
    private enum ViewTab {
        TEMPLATES,
        TIMING,
        VOICE
    }

    /**
     * Screen restored by the back button, by confirm and by onClose.
     */
    private final Screen parent;
    /**
     * Station name handed to each event row's widgets; null or blank input becomes "Station".
     */
    private final String previewStationName;
    /**
     * Event and timing rows are built once in the constructor and outlive init, so their state
     * survives tab switches while their widgets are rebuilt.
     */
    private final List<AnnouncementEventRow> eventRows = new ArrayList<>();
    private final List<AnnouncementTimingRow> timingRows = new ArrayList<>();
    /**
     * Per-tab widget lists, cleared in each init, used by render to hide and redraw widgets and by
     * setRowWidgetsInteractive to disable them.
     */
    private final List<AbstractWidget> rowWidgets = new ArrayList<>();
    private final List<AbstractWidget> timingWidgets = new ArrayList<>();
    private final List<AbstractWidget> voiceWidgets = new ArrayList<>();
    /**
     * One scroll state serves both list tabs; initActiveTabWidgets switches it between event and
     * timing row metrics.
     */
    private final AnnouncementEventListScroll listScroll = new AnnouncementEventListScroll();
    private ViewTab activeTab = ViewTab.TEMPLATES;

    private int panelWidth;
    private int panelHeight;

    /**
     * Voice list read once per screen; the code allows it to be empty and clamps every index into
     * it.
     */
    private final List<PiperVoiceOption> voiceOptions = PiperVoiceCatalog.options();
    private int selectedVoiceIndex;
    /**
     * Speed multiplier; the speed ScrollInput holds it as hundredths, so 1.25 is state 125.
     */
    private double selectedSpeed;

    private ScrollInput voiceScroll;
    private ScrollInput speedScroll;
    private Label voiceValueLabel;
    private Label speedValueLabel;

    public GlobalAnnouncementsScreen(Screen parent, String previewStationName) {
        super(Component.translatable("trainstationannouncements.gui.global.title"));
        this.parent = parent;
        this.previewStationName = previewStationName != null && !previewStationName.isBlank() ? previewStationName : "Station";
        // Clamps the stored voice index to the last option; with 5 options and an index of 7 this
        // gives min(7, 4) = 4. With no options, max(0, -1) keeps the bound at 0.
        this.selectedVoiceIndex = Math.min(
                PiperVoiceCatalog.indexOf(ClientTtsSettings.currentVoiceId()),
                Math.max(0, voiceOptions.size() - 1));
        this.selectedSpeed = ClientTtsSettings.currentSpeed();
        // Rows must exist before init, which gives them widgets.
        buildEventRows();
        buildTimingRows();
    }

    /**
     * Builds one row per editable type in the order editableTypes yields them; the running index
     * sets each row's vertical slot through contentY.
     */
    private void buildEventRows() {
        eventRows.clear();
        Map<AnnouncementEventType, AnnouncementEventConfig> snapshot = GlobalEventSettings.snapshot();
        int index = 0;
        for (AnnouncementEventType type : GlobalEventSettings.editableTypes()) {
            // Types missing from the snapshot fall back to the default config rather than being
            // skipped.
            AnnouncementEventConfig config = snapshot.getOrDefault(type, AnnouncementEventConfig.DEFAULT);
            AnnouncementEventRow row = new AnnouncementEventRow(
                    type,
                    AnnouncementEventGui.stripFor(type),
                    AnnouncementEventGui.labelFor(type),
                    index++);
            row.audioEnabled = config.enabled();
            // Station-scoped events get no audio toggle on this global screen; other scopes do.
            row.showAudioToggle = type.scope() != AnnouncementEventScope.STATION;
            // A null or blank saved template is replaced by the type's configured template, so
            // each row starts with text.
            row.storedTemplate = config.template() != null && !config.template().isBlank()
                    ? config.template()
                    : GlobalEventSettings.configTemplate(type);
            eventRows.add(row);
        }
    }

    /**
     * Builds one row per timing field, in the order GlobalTimingField.all yields them, with its
     * translated group name and a running index for its slot.
     */
    private void buildTimingRows() {
        timingRows.clear();
        String lastGroup = null;
        int index = 0;
        for (GlobalTimingField field : GlobalTimingField.all()) {
            Component group = Component.translatable(field.groupKey());
            boolean showGroup = lastGroup == null || !lastGroup.equals(field.groupKey());
            if (showGroup) {
                lastGroup = field.groupKey();
            }
            timingRows.add(new AnnouncementTimingRow(field, group, index++));
        }
    }

    /**
     * Row widgets go through here so render can clip them to the list and setRowWidgetsInteractive
     * can disable them; non-AbstractWidget entries are still added to the screen but not tracked.
     */
    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addRowWidget(T widget) {
        if (widget instanceof AbstractWidget abstractWidget) {
            rowWidgets.add(abstractWidget);
        }
        return addRenderableWidget(widget);
    }

    /**
     * Same as addRowWidget, but tracked in the timing list.
     */
    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addTimingWidget(T widget) {
        if (widget instanceof AbstractWidget abstractWidget) {
            timingWidgets.add(abstractWidget);
        }
        return addRenderableWidget(widget);
    }

    /**
     * The global screen reports templates as not locked to defaults, so unlockDefaults has nothing
     * to do.
     */
    @Override
    public boolean locksTemplatesToDefaults() {
        return false;
    }

    @Override
    public void unlockDefaults() {
    }

    /**
     * Runs on first open, on resize and on every tab switch.
     */
    @Override
    protected void init() {
        panelWidth = AllGuiTextures.SCHEDULE.getWidth();
        panelHeight = AllGuiTextures.SCHEDULE.getHeight();
        setWindowSize(panelWidth, panelHeight);
        super.init();
        // Clearing the screen's widgets and all three tracking lists stops widgets of the previous
        // tab from staying registered or being redrawn after a rebuild.
        clearWidgets();
        rowWidgets.clear();
        timingWidgets.clear();
        voiceWidgets.clear();

        int x = guiLeft;
        int y = guiTop;
        // The footer row sits 30 px above the panel bottom; the three 52-px tab buttons start 54
        // px apart, leaving 2-px gaps.
        int footerY = y + panelHeight - 30;

        addRenderableWidget(tabButton(x + 24, footerY, 52, Component.translatable("trainstationannouncements.gui.global.tab.templates"), ViewTab.TEMPLATES));
        addRenderableWidget(tabButton(x + 78, footerY, 52, Component.translatable("trainstationannouncements.gui.global.tab.timing"), ViewTab.TIMING));
        addRenderableWidget(tabButton(x + 132, footerY, 52, Component.translatable("trainstationannouncements.gui.global.tab.voice"), ViewTab.VOICE));

        initActiveTabWidgets(x, y);

        // Confirm sits 42 px and back 64 px in from the panel's right edge.
        IconButton confirm = new IconButton(x + panelWidth - 42, footerY, AllIcons.I_CONFIRM);
        confirm.withCallback(this::saveAndClose);
        addRenderableWidget(confirm);

        IconButton back = new IconButton(x + panelWidth - 64, footerY, AllIcons.I_CONFIG_BACK);
        // Back returns without saving anything.
        back.withCallback(() -> minecraft.setScreen(parent));
        addRenderableWidget(back);
    }

    /**
     * Creates widgets for the active tab only. List tabs are laid out at once so widgets have
     * positions before the first render.
     */
    private void initActiveTabWidgets(int x, int y) {
        if (activeTab == ViewTab.TEMPLATES) {
            listScroll.useEventRowMetrics();
            for (AnnouncementEventRow row : eventRows) {
                // Edit boxes start from storedTemplate, which saveAndClose updates from the box
                // text.
                row.initWidgets(this, x, y, font, previewStationName, row.storedTemplate, false);
            }
            layoutEventRows();
            return;
        }

        if (activeTab == ViewTab.TIMING) {
            listScroll.useTimingRowMetrics();
            for (AnnouncementTimingRow row : timingRows) {
                row.initWidgets(this, x, y, font);
            }
            layoutTimingRows();
            return;
        }

        // Voice tab: a voice picker, a speed picker and a preview button at fixed layout offsets.
        int fieldX = x + VoiceGuiLayout.FIELD_X_OFFSET;
        int fieldWidth = VoiceGuiLayout.fieldWidth(panelWidth);
        int voiceFieldY = y + VoiceGuiLayout.VOICE_FIELD_Y;
        voiceValueLabel = new Label(fieldX + VoiceGuiLayout.VALUE_TEXT_X_PAD, voiceFieldY + VoiceGuiLayout.VALUE_TEXT_Y_PAD, Component.empty())
                .colored(0x3B3B3B);
        // Math.max(1, ...) keeps the range non-empty when no voices exist; the picker is then made
        // inactive below.
        voiceScroll = new ScrollInput(fieldX, voiceFieldY, fieldWidth, VoiceGuiLayout.FIELD_HEIGHT)
                .withRange(0, Math.max(1, voiceOptions.size()))
                .titled(Component.translatable("trainstationannouncements.gui.voice.picker"))
                .format(this::voiceLabel)
                .writingTo(voiceValueLabel)
                .calling(index -> selectedVoiceIndex = index);
        voiceScroll.setState(selectedVoiceIndex);
        voiceScroll.active = !voiceOptions.isEmpty();
        addVoiceWidget(voiceScroll);
        addVoiceWidget(voiceValueLabel);

        int speedFieldY = y + VoiceGuiLayout.SPEED_FIELD_Y;
        speedValueLabel = new Label(fieldX + VoiceGuiLayout.VALUE_TEXT_X_PAD, speedFieldY + VoiceGuiLayout.VALUE_TEXT_Y_PAD, Component.empty())
                .colored(0x3B3B3B);
        // Math.round avoids truncation error; 0.29 * 100.0 is 28.999999999999996, which a plain
        // cast would turn into 28.
        int speedState = (int) Math.round(selectedSpeed * 100.0);
        // States are hundredths of the speed multiplier, for example state 125 displays as "1.25x"
        // and stores 1.25.
        speedScroll = new ScrollInput(fieldX, speedFieldY, fieldWidth, VoiceGuiLayout.FIELD_HEIGHT)
                .withRange(50, 201)
                .titled(Component.translatable("trainstationannouncements.gui.voice.speed"))
                .format(value -> Component.literal(String.format("%.2fx", value / 100.0)))
                .writingTo(speedValueLabel)
                .calling(value -> selectedSpeed = value / 100.0);
        speedScroll.setState(speedState);
        addVoiceWidget(speedScroll);
        addVoiceWidget(speedValueLabel);

        IconButton preview = new IconButton(x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.PREVIEW_Y, AllIcons.I_PLAY);
        preview.setToolTip(Component.translatable("trainstationannouncements.gui.voice.preview"));
        // Previews the current selection, which need not be saved yet.
        preview.withCallback(this::previewVoice);
        addVoiceWidget(preview);
    }

    private <T extends AbstractWidget> T addVoiceWidget(T widget) {
        voiceWidgets.add(widget);
        return addRenderableWidget(widget);
    }

    /**
     * Formats a picker state as a voice name; an out-of-range index is clamped, and voices not yet
     * installed get the download wording around their name.
     */
    private Component voiceLabel(int index) {
        if (voiceOptions.isEmpty()) {
            return Component.translatable("trainstationannouncements.gui.voice.none");
        }
        int safeIndex = Math.max(0, Math.min(index, voiceOptions.size() - 1));
        PiperVoiceOption option = voiceOptions.get(safeIndex);
        Component label = Component.translatable(option.labelKey());
        if (option.isInstalled()) {
            return label;
        }
        return Component.translatable("trainstationannouncements.gui.voice.download", label);
    }

    /**
     * Synthesizes a sample line with the selected voice and speed. The result arrives
     * asynchronously, so playback is moved to the client thread with Minecraft.execute. On error
     * nothing plays.
     */
    private void previewVoice() {
        if (voiceOptions.isEmpty()) {
            return;
        }
        PiperVoiceOption option = voiceOptions.get(Math.max(0, Math.min(selectedVoiceIndex, voiceOptions.size() - 1)));
        ClientTtsSettings.preview(option, selectedSpeed, "This is a train station announcement.")
                .whenComplete((path, error) -> Minecraft.getInstance().execute(() -> {
            if (error == null) {
                AnnouncementAudioPlayer.playLocal(path);
            }
        }));
    }

    /**
     * Builds a 20-px-high tab button. The active tab's label is a bold copy, so the passed
     * component keeps its style.
     */
    private Button tabButton(int x, int y, int width, MutableComponent label, ViewTab tab) {
        boolean active = activeTab == tab;
        MutableComponent tabLabel = active
                ? label.copy().withStyle(style -> style.withBold(true))
                : label;
        return Button.builder(tabLabel, button -> switchTab(tab))
                .bounds(x, y, width, 20)
                .build();
    }

    /**
     * Clicking the current tab does nothing; any other tab rebuilds the whole screen through init.
     */
    private void switchTab(ViewTab tab) {
        if (activeTab == tab) {
            return;
        }
        activeTab = tab;
        init();
    }

    /**
     * The voice tab reports 0 rows, so scrolling and the scrollbar have nothing to move there.
     */
    private int activeRowCount() {
        if (activeTab == ViewTab.TEMPLATES) {
            return eventRows.size();
        }
        if (activeTab == ViewTab.TIMING) {
            return timingRows.size();
        }
        return 0;
    }

    /**
     * Clamps the offset first so it fits the current row count. Each row's y is guiTop + LIST_TOP
     * + contentY(index) - offset.
     */
    private void layoutEventRows() {
        listScroll.clampScroll(eventRows.size(), panelHeight);
        int viewportTop = listScroll.viewportTop(guiTop);
        int viewportBottom = listScroll.viewportBottom(guiTop, panelHeight);
        int scrollOffset = listScroll.getScrollOffset();

        for (AnnouncementEventRow row : eventRows) {
            int rowY = guiTop + AnnouncementEventListScroll.LIST_TOP + AnnouncementEventRow.contentY(row.index) - scrollOffset;
            int rowBottom = rowY + AnnouncementEventRow.CARD_HEIGHT;
            // A row counts as visible when it overlaps the viewport even partly. With a viewport
            // top of 40, a row at y 10 and a card height of 40, the bottom at 50 is above 40, so
            // the row stays visible and the scissor trims it.
            boolean visible = rowBottom > viewportTop && rowY < viewportBottom;
            row.updateLayout(guiLeft, rowY, visible);
        }
    }

    /**
     * Same placement as layoutEventRows, using the timing row metrics.
     */
    private void layoutTimingRows() {
        listScroll.clampScroll(timingRows.size(), panelHeight);
        int viewportTop = listScroll.viewportTop(guiTop);
        int viewportBottom = listScroll.viewportBottom(guiTop, panelHeight);
        int scrollOffset = listScroll.getScrollOffset();

        String lastGroup = null;
        for (int i = 0; i < timingRows.size(); i++) {
            AnnouncementTimingRow row = timingRows.get(i);
            int rowY = guiTop + AnnouncementEventListScroll.LIST_TOP + AnnouncementTimingRow.contentY(row.index) - scrollOffset;
            int rowBottom = rowY + AnnouncementTimingRow.CARD_HEIGHT;
            boolean visible = rowBottom > viewportTop && rowY < viewportBottom;
            row.updateLayout(guiLeft, rowY, visible);
            lastGroup = row.field.groupKey();
        }
    }

    /**
     * Called before each render and after each scroll, click and drag, so widget positions and
     * states follow the current scroll offset.
     */
    private void layoutActiveRows() {
        if (activeTab == ViewTab.TEMPLATES) {
            layoutEventRows();
        } else if (activeTab == ViewTab.TIMING) {
            layoutTimingRows();
        } else {
            // The voice widgets never scroll away, so a click outside the viewport leaves them
            // active again.
            voiceWidgets.forEach(widget -> widget.active = true);
            // Re-applies the empty-list rule after the blanket reactivation above, so the picker
            // stays inactive when no voices exist.
            voiceScroll.active = !voiceOptions.isEmpty();
        }
    }

    /**
     * Saves only the active tab, then closes.
     */
    private void saveAndClose() {
        if (activeTab == ViewTab.TEMPLATES) {
            Map<AnnouncementEventType, AnnouncementEventConfig> snapshot = new LinkedHashMap<>();
            for (AnnouncementEventRow row : eventRows) {
                // Copies each edit box's text into storedTemplate. The LinkedHashMap keeps row
                // order, and the same map is applied locally and sent to the server.
                row.storedTemplate = row.editBox.getValue();
                snapshot.put(row.type, new AnnouncementEventConfig(row.audioEnabled, row.storedTemplate));
            }
            GlobalEventSettings.applyAll(snapshot);
            PacketDistributor.sendToServer(new ConfigureGlobalAnnouncementsPacket(snapshot));
        } else if (activeTab == ViewTab.TIMING) {
            // Timing values are keyed by field id and come from each row's current value.
            Map<String, Integer> values = new LinkedHashMap<>();
            for (AnnouncementTimingRow row : timingRows) {
                values.put(row.field.id(), row.currentValue());
            }
            GlobalTimingSettings.apply(values);
            PacketDistributor.sendToServer(new ConfigureGlobalTimingPacket(values));
        } else {
            // Voice settings stay on the client and no packet is sent. With no voices only the
            // speed is applied.
            if (!voiceOptions.isEmpty()) {
                PiperVoiceOption option = voiceOptions.get(Math.max(0, Math.min(selectedVoiceIndex, voiceOptions.size() - 1)));
                ClientTtsSettings.apply(option, selectedSpeed);
            } else {
                ClientTtsSettings.applySpeed(selectedSpeed);
            }
        }
        onClose();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Places widgets from the current scroll offset before anything is drawn.
        layoutActiveRows();

        // On the voice tab every visible child is hidden while super.render runs and is drawn
        // afterwards, so the widgets appear after everything super.render draws.
        if (activeTab == ViewTab.VOICE) {
            List<AbstractWidget> widgetsToDraw = new ArrayList<>();
            for (GuiEventListener child : children()) {
                if (child instanceof AbstractWidget widget && widget.visible) {
                    widgetsToDraw.add(widget);
                    widget.visible = false;
                }
            }
            super.render(graphics, mouseX, mouseY, partialTicks);
            for (AbstractWidget widget : widgetsToDraw) {
                widget.visible = true;
                widget.render(graphics, mouseX, mouseY, partialTicks);
            }
            return;
        }

        // Only widgets visible after layout are hidden and redrawn. Tab, confirm and back buttons
        // draw normally in super.render.
        List<AbstractWidget> restoreRowWidgets = new ArrayList<>();
        for (AbstractWidget widget : activeTab == ViewTab.TEMPLATES ? rowWidgets : timingWidgets) {
            if (widget.visible) {
                restoreRowWidgets.add(widget);
                widget.visible = false;
            }
        }

        super.render(graphics, mouseX, mouseY, partialTicks);

        // Redraws the hidden row widgets inside the list scissor, so partly scrolled rows are cut
        // at the viewport edges instead of spilling over the header or footer.
        if (!restoreRowWidgets.isEmpty()) {
            enableRowWidgetScissor(graphics);
            for (AbstractWidget widget : restoreRowWidgets) {
                widget.visible = true;
                widget.render(graphics, mouseX, mouseY, partialTicks);
            }
            graphics.disableScissor();
            layoutActiveRows();
        }
    }

    /**
     * The same clip rectangle renderWindow uses for row backgrounds: from the card's left edge to
     * the scrollbar, and from the viewport top to its bottom.
     */
    private void enableRowWidgetScissor(GuiGraphics graphics) {
        graphics.enableScissor(
                guiLeft + AnnouncementEventRow.CARD_OFFSET_X,
                listScroll.viewportTop(guiTop),
                listScroll.scrollbarX(guiLeft, panelWidth),
                listScroll.viewportBottom(guiTop, panelHeight));
    }

    private boolean isMouseInRowViewport(double mouseX, double mouseY) {
        return listScroll.isHoveringViewport(mouseX, mouseY, guiLeft, guiTop, panelWidth, panelHeight);
    }

    /**
     * Only a false argument has an effect: every widget of the active tab is deactivated and any
     * focused edit box loses focus. This keeps clicks and drags outside the list viewport from
     * reaching row widgets that may lie under the header or footer.
     */
    private void setRowWidgetsInteractive(boolean interactive) {
        if (interactive) {
            return;
        }
        for (AbstractWidget widget : activeTab == ViewTab.TEMPLATES ? rowWidgets : activeTab == ViewTab.TIMING ? timingWidgets : voiceWidgets) {
            widget.active = false;
            if (widget instanceof EditBox editBox && editBox.isFocused()) {
                editBox.setFocused(false);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // scrollY is positive for scrolling up, so it is negated. Each notch moves half a row
        // pitch; with a pitch of 62, one notch up moves the offset by -31. On the voice tab the
        // row count is 0.
        int rowPitch = activeTab == ViewTab.TEMPLATES ? AnnouncementEventRow.rowPitch() : AnnouncementTimingRow.rowPitch();
        // The wheel is consumed only when the pointer is over the list and scrollBy reports it was
        // handled. Otherwise it goes to super, where widgets such as the voice pickers can receive
        // it.
        if (listScroll.isHoveringViewport(mouseX, mouseY, guiLeft, guiTop, panelWidth, panelHeight)
                && listScroll.scrollBy((int) (-scrollY * rowPitch / 2.0), activeRowCount(), panelHeight)) {
            layoutActiveRows();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scrollbar gets the click first. If it takes the click, no widget sees it.
        if (listScroll.mouseClicked(mouseX, mouseY, button, guiLeft, guiTop, panelWidth, panelHeight, activeRowCount())) {
            layoutActiveRows();
            return true;
        }
        // Outside the list viewport, the active tab's widgets are disabled before super handles
        // the click, and layoutActiveRows resets them afterwards.
        setRowWidgetsInteractive(isMouseInRowViewport(mouseX, mouseY));
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        layoutActiveRows();
        return handled;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // An ongoing scrollbar drag takes priority over widget dragging.
        if (listScroll.mouseDragged(mouseY, activeRowCount(), panelHeight)) {
            layoutActiveRows();
            return true;
        }
        setRowWidgetsInteractive(isMouseInRowViewport(mouseX, mouseY));
        boolean handled = super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        layoutActiveRows();
        return handled;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always ends any scrollbar drag and still forwards the release.
        listScroll.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Draws the panel, the title and the active tab's name, then the timeline strip, then clipped
     * row backgrounds and the scrollbar for list tabs.
     */
    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int x = guiLeft;
        int y = guiTop;
        AllGuiTextures.SCHEDULE.render(graphics, x, y);

        FormattedCharSequence titleText = title.getVisualOrderText();
        // Centers text on the panel width minus 8; for a 256-px panel that is x + 124.
        int centerX = x + (panelWidth - 8) / 2;
        graphics.drawString(font, titleText, centerX - font.width(titleText) / 2,
                y + 4, 0x505050, false);

        Component tabTitle = Component.translatable(activeTab == ViewTab.TIMING
                ? "trainstationannouncements.gui.global.tab.timing"
                : activeTab == ViewTab.VOICE
                ? "trainstationannouncements.gui.global.tab.voice"
                : "trainstationannouncements.gui.global.tab.templates");
        String tabText = tabTitle.getString();
        graphics.drawString(font, tabText, centerX - font.width(tabText) / 2,
                y + 14, 0x8B8680, false);

        int viewportTop = listScroll.viewportTop(y);
        int viewportBottom = listScroll.viewportBottom(y, panelHeight);
        int scrollOffset = listScroll.getScrollOffset();

        UIRenderHelper.drawStretched(graphics,
                x + 33,
                viewportTop,
                3,
                viewportBottom - viewportTop,
                200,
                AllGuiTextures.SCHEDULE_STRIP_DARK);
        // A light cap at the top of the strip, at most 10 px, so a short viewport never gets more
        // than its own height.
        UIRenderHelper.drawStretched(graphics,
                x + 33,
                viewportTop,
                3,
                Math.min(10, viewportBottom - viewportTop),
                -100,
                AllGuiTextures.SCHEDULE_STRIP_LIGHT);

        // The voice tab has no list, so it skips the scissor and the scrollbar.
        if (activeTab == ViewTab.VOICE) {
            renderVoiceTab(graphics, x, y);
            return;
        }

        int scissorLeft = x + AnnouncementEventRow.CARD_OFFSET_X;
        int scissorRight = listScroll.scrollbarX(x, panelWidth);
        graphics.enableScissor(scissorLeft, viewportTop, scissorRight, viewportBottom);

        if (activeTab == ViewTab.TEMPLATES) {
            renderTemplateRows(graphics, x, y, viewportTop, viewportBottom, scrollOffset);
        } else {
            renderTimingRows(graphics, x, y, viewportTop, viewportBottom, scrollOffset);
        }

        graphics.disableScissor();

        listScroll.renderScrollbar(graphics, x, y, panelWidth, panelHeight, activeRowCount());
    }

    /**
     * Draws the static labels and value-field backgrounds behind the voice widgets created in
     * initActiveTabWidgets, plus a status line for the selected voice.
     */
    private void renderVoiceTab(GuiGraphics graphics, int x, int y) {
        int fieldX = x + VoiceGuiLayout.FIELD_X_OFFSET;
        int fieldWidth = VoiceGuiLayout.fieldWidth(panelWidth);

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.picker"),
                x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.VOICE_LABEL_Y, 0x505050, false);
        VoiceGuiLayout.renderValueField(graphics, fieldX, y + VoiceGuiLayout.VOICE_FIELD_Y, fieldWidth);

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.speed"),
                x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.SPEED_LABEL_Y, 0x505050, false);
        VoiceGuiLayout.renderValueField(graphics, fieldX, y + VoiceGuiLayout.SPEED_FIELD_Y, fieldWidth);

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.scroll_hint"),
                x + VoiceGuiLayout.FIELD_X_OFFSET, y + 92, 0x8B8680, false);

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.preview"),
                x + VoiceGuiLayout.FIELD_X_OFFSET + 22, y + VoiceGuiLayout.PREVIEW_Y + 4, 0x505050, false);

        // Status follows the current, possibly unsaved, selection: ready when installed, a
        // download notice otherwise.
        if (!voiceOptions.isEmpty()) {
            PiperVoiceOption option = voiceOptions.get(Math.max(0, Math.min(selectedVoiceIndex, voiceOptions.size() - 1)));
            Component status = option.isInstalled()
                    ? Component.translatable("trainstationannouncements.gui.voice.status_ready")
                    : Component.translatable("trainstationannouncements.gui.voice.status_download");
            graphics.drawString(font, status, x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.STATUS_Y, 0x8B8680, false);
        }

        Component clientHint = Component.translatable("trainstationannouncements.gui.voice.client_hint");
        graphics.drawString(font, clientHint, x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.HINT_Y, 0x8B8680, false);
    }

    /**
     * Draws only rows that overlap the viewport. The loop index matches each row's index because
     * buildEventRows numbers rows in list order.
     */
    private void renderTemplateRows(GuiGraphics graphics, int x, int y, int viewportTop, int viewportBottom, int scrollOffset) {
        for (int i = 0; i < eventRows.size(); i++) {
            AnnouncementEventRow row = eventRows.get(i);
            int rowY = y + AnnouncementEventListScroll.LIST_TOP + AnnouncementEventRow.contentY(i) - scrollOffset;
            int rowBottom = rowY + AnnouncementEventRow.CARD_HEIGHT;
            if (rowBottom <= viewportTop || rowY >= viewportBottom) {
                continue;
            }

            row.render(graphics, x, rowY, font);

            // Each row but the last gets a dotted separator 3 px above its card bottom, drawn only
            // when that line lies inside the viewport.
            if (i < eventRows.size() - 1) {
                int separatorY = rowY + AnnouncementEventRow.CARD_HEIGHT - 3;
                if (separatorY >= viewportTop && separatorY < viewportBottom) {
                    AllGuiTextures.SCHEDULE_STRIP_DOTTED.render(graphics,
                            x + 29,
                            separatorY);
                }
            }
        }
    }

    /**
     * Draws timing rows like renderTemplateRows and adds group headings.
     */
    private void renderTimingRows(GuiGraphics graphics, int x, int y, int viewportTop, int viewportBottom, int scrollOffset) {
        String lastGroup = null;
        for (int i = 0; i < timingRows.size(); i++) {
            AnnouncementTimingRow row = timingRows.get(i);
            int rowY = y + AnnouncementEventListScroll.LIST_TOP + AnnouncementTimingRow.contentY(i) - scrollOffset;
            int rowBottom = rowY + AnnouncementTimingRow.CARD_HEIGHT;
            if (rowBottom <= viewportTop || rowY >= viewportBottom) {
                continue;
            }

            // lastGroup tracks only rows actually drawn, so the topmost visible row always shows
            // its group label, even when its group began above the viewport. Later rows show one
            // only where the group changes.
            boolean showGroup = lastGroup == null || !lastGroup.equals(row.field.groupKey());
            row.render(graphics, x, rowY, font, showGroup);
            lastGroup = row.field.groupKey();

            if (i < timingRows.size() - 1) {
                int separatorY = rowY + AnnouncementTimingRow.CARD_HEIGHT - 3;
                if (separatorY >= viewportTop && separatorY < viewportBottom) {
                    AllGuiTextures.SCHEDULE_STRIP_DOTTED.render(graphics,
                            x + 29,
                            separatorY);
                }
            }
        }
    }
}
