/*
 * Lets the player pick a text-to-speech voice and a speaking speed, preview them, and save them to
 * the client settings. The constructor loads the voice list and the saved voice and speed once;
 * init() builds two scroll inputs that write the player's choices back into selectedVoiceIndex and
 * selectedSpeed. Preview, save and the drawn status line all read those two fields, clamping the
 * index in the same way. Every widget is also kept in overlayWidgets so render() can draw them
 * after the textured window instead of under it.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.audio.AnnouncementAudioPlayer;
import com.welrozo.trainstationannouncements.config.ClientTtsSettings;
import com.welrozo.trainstationannouncements.tts.PiperVoiceCatalog;
import com.welrozo.trainstationannouncements.tts.PiperVoiceOption;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class VoiceSettingsScreen extends AbstractSimiScreen {

    /**
     * Fixed sentence spoken by the preview button, so each voice and speed is heard on the same
     * text.
     */
    private static final String PREVIEW_TEXT = "This is a train station announcement.";

    private final Screen parent;
    private final List<PiperVoiceOption> voiceOptions;
    /**
     * Every widget added through addOverlayWidget; render() hides these during the base pass and
     * draws them last.
     */
    private final List<AbstractWidget> overlayWidgets = new ArrayList<>();

    /**
     * Index into voiceOptions chosen by the voice scroll input; readers clamp it to the list
     * bounds before use.
     */
    private int selectedVoiceIndex;
    /**
     * Playback rate as a multiplier, e.g. 1.25 for scroll state 125.
     */
    private double selectedSpeed;

    private ScrollInput voiceScroll;
    private ScrollInput speedScroll;
    private Label voiceValueLabel;
    private Label speedValueLabel;
    private int panelWidth;
    private int panelHeight;

    public VoiceSettingsScreen(Screen parent) {
        super(Component.translatable("trainstationannouncements.gui.voice.title"));
        this.parent = parent;
        this.voiceOptions = PiperVoiceCatalog.options();
        // Caps the saved voice's catalog index at the last option, so a shorter list cannot leave
        // it past the end; with no options the cap is 0.
        this.selectedVoiceIndex = Math.min(
            PiperVoiceCatalog.indexOf(ClientTtsSettings.currentVoiceId()),
            Math.max(0, voiceOptions.size() - 1)
        );
        this.selectedSpeed = ClientTtsSettings.currentSpeed();
    }

    @Override
    protected void init() {
        panelWidth = AllGuiTextures.SCHEDULE.getWidth();
        panelHeight = AllGuiTextures.SCHEDULE.getHeight();
        // The window size must be set before super.init(), which positions the window and fills
        // the guiLeft and guiTop read below.
        setWindowSize(panelWidth, panelHeight);
        super.init();
        // init() runs again when the screen is resized, so old widgets and overlay entries are
        // dropped first to avoid duplicates.
        clearWidgets();
        overlayWidgets.clear();

        int x = guiLeft;
        int y = guiTop;
        int footerY = y + panelHeight - 30;
        int fieldX = x + VoiceGuiLayout.FIELD_X_OFFSET;
        int fieldWidth = VoiceGuiLayout.fieldWidth(panelWidth);

        voiceValueLabel = new Label(
            fieldX + VoiceGuiLayout.VALUE_TEXT_X_PAD,
            y + VoiceGuiLayout.VOICE_FIELD_Y + VoiceGuiLayout.VALUE_TEXT_Y_PAD,
            Component.empty()
        ).colored(3881787);

        // The upper bound is exclusive, so states run from 0 to size - 1; Math.max keeps at least
        // one state when the list is empty, and voiceLabel then shows the "none" text.
        voiceScroll = new ScrollInput(fieldX, y + VoiceGuiLayout.VOICE_FIELD_Y, fieldWidth, VoiceGuiLayout.FIELD_HEIGHT)
            .withRange(0, Math.max(1, voiceOptions.size()))
            .titled(Component.translatable("trainstationannouncements.gui.voice.picker"))
            .format(this::voiceLabel)
            .writingTo(voiceValueLabel)
            .calling(index -> selectedVoiceIndex = index);
        voiceScroll.setState(selectedVoiceIndex);
        // With no voices the input stays visible but cannot be scrolled.
        voiceScroll.active = !voiceOptions.isEmpty();
        addOverlayWidget(voiceScroll);
        addOverlayWidget(voiceValueLabel);

        speedValueLabel = new Label(
            fieldX + VoiceGuiLayout.VALUE_TEXT_X_PAD,
            y + VoiceGuiLayout.SPEED_FIELD_Y + VoiceGuiLayout.VALUE_TEXT_Y_PAD,
            Component.empty()
        ).colored(3881787);

        // Speed is stored as hundredths in the scroll state: a speed of 1.0 becomes 100, and 1.234
        // rounds to 123.
        int speedState = (int) Math.round(selectedSpeed * 100.0);
        speedScroll = new ScrollInput(fieldX, y + VoiceGuiLayout.SPEED_FIELD_Y, fieldWidth, VoiceGuiLayout.FIELD_HEIGHT)
            .withRange(50, 201)
            .titled(Component.translatable("trainstationannouncements.gui.voice.speed"))
            .format(value -> Component.literal(String.format("%.2fx", value / 100.0)))
            .writingTo(speedValueLabel)
            .calling(value -> selectedSpeed = value / 100.0);
        speedScroll.setState(speedState);
        addOverlayWidget(speedScroll);
        addOverlayWidget(speedValueLabel);

        IconButton previewButton = new IconButton(x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.PREVIEW_Y, AllIcons.I_PLAY);
        previewButton.setToolTip(Component.translatable("trainstationannouncements.gui.voice.preview"));
        previewButton.withCallback(this::previewVoice);
        addOverlayWidget(previewButton);

        IconButton saveButton = new IconButton(x + panelWidth - 42, footerY, AllIcons.I_CONFIRM);
        saveButton.withCallback(this::saveAndClose);
        addOverlayWidget(saveButton);

        // The back button appears only when there is a screen to return to; save still closes
        // either way.
        if (parent != null) {
            IconButton backButton = new IconButton(x + panelWidth - 64, footerY, AllIcons.I_CONFIG_BACK);
            backButton.withCallback(() -> minecraft.setScreen(parent));
            addOverlayWidget(backButton);
        }
    }

    /**
     * Registers the widget with the screen and records it so render() can draw it after the
     * window.
     */
    private <T extends AbstractWidget> T addOverlayWidget(T widget) {
        overlayWidgets.add(widget);
        return addRenderableWidget(widget);
    }

    /**
     * Builds the text for a scroll state; a voice that is not installed is shown wrapped in the
     * download message, with its own label as the argument.
     */
    private Component voiceLabel(int index) {
        if (voiceOptions.isEmpty()) {
            return Component.translatable("trainstationannouncements.gui.voice.none");
        }
        int clamped = Math.max(0, Math.min(index, voiceOptions.size() - 1));
        PiperVoiceOption option = voiceOptions.get(clamped);
        Component label = Component.translatable(option.labelKey());
        if (option.isInstalled()) {
            return label;
        }
        return Component.translatable("trainstationannouncements.gui.voice.download", label);
    }

    /**
     * Synthesizes the preview text with the current, unsaved choices; a failed synthesis plays
     * nothing and shows no message.
     */
    private void previewVoice() {
        if (voiceOptions.isEmpty()) {
            return;
        }
        PiperVoiceOption selected = voiceOptions.get(Math.max(0, Math.min(selectedVoiceIndex, voiceOptions.size() - 1)));
        ClientTtsSettings.preview(selected, selectedSpeed, PREVIEW_TEXT)
            .whenComplete((path, error) -> Minecraft.getInstance().execute(() -> {
                if (error == null) {
                    AnnouncementAudioPlayer.playLocal(path);
                }
            }));
    }

    /**
     * With no voices in the catalog only the speed is stored.
     */
    private void saveAndClose() {
        if (!voiceOptions.isEmpty()) {
            PiperVoiceOption selected = voiceOptions.get(Math.max(0, Math.min(selectedVoiceIndex, voiceOptions.size() - 1)));
            ClientTtsSettings.apply(selected, selectedSpeed);
        } else {
            ClientTtsSettings.applySpeed(selectedSpeed);
        }
        onClose();
    }

    @Override
    public void onClose() {
        // Returns to the parent screen; a null parent closes the screen back to the game.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hide overlay widgets during the base render, then draw them on top of the window
        List<AbstractWidget> widgetsToDraw = new ArrayList<>();
        // Only widgets that were visible are hidden and later redrawn, so a widget that was
        // already hidden stays hidden and undrawn.
        for (AbstractWidget widget : overlayWidgets) {
            if (widget.visible) {
                widgetsToDraw.add(widget);
                widget.visible = false;
            }
        }

        super.render(graphics, mouseX, mouseY, partialTick);

        for (AbstractWidget widget : widgetsToDraw) {
            // Visibility is restored before drawing so the next frame's loop and input handling
            // still treat the widget as shown.
            widget.visible = true;
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = guiLeft;
        int y = guiTop;
        int fieldX = x + VoiceGuiLayout.FIELD_X_OFFSET;
        int fieldWidth = VoiceGuiLayout.fieldWidth(panelWidth);
        AllGuiTextures.SCHEDULE.render(graphics, x, y);

        FormattedCharSequence titleText = title.getVisualOrderText();
        // Centre used for the title and subtitle, taken over the panel width minus 8 pixels.
        int centerX = x + (panelWidth - 8) / 2;
        graphics.drawString(font, titleText, centerX - font.width(titleText) / 2, y + 4, 5263440, false);

        Component subtitle = Component.translatable("trainstationannouncements.gui.voice.subtitle");
        String subtitleText = subtitle.getString();
        graphics.drawString(font, subtitleText, centerX - font.width(subtitleText) / 2, y + 14, 9143936, false);

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.picker"), x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.VOICE_LABEL_Y, 5263440, false);
        VoiceGuiLayout.renderValueField(graphics, fieldX, y + VoiceGuiLayout.VOICE_FIELD_Y, fieldWidth);

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.speed"), x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.SPEED_LABEL_Y, 5263440, false);
        VoiceGuiLayout.renderValueField(graphics, fieldX, y + VoiceGuiLayout.SPEED_FIELD_Y, fieldWidth);

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.scroll_hint"), x + 28, y + 92, 9143936, false);
        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.preview"), x + 50, y + VoiceGuiLayout.PREVIEW_Y + 4, 5263440, false);

        // The status line is drawn only when a voice exists, using the same clamped index as
        // preview and save.
        if (!voiceOptions.isEmpty()) {
            PiperVoiceOption selected = voiceOptions.get(Math.max(0, Math.min(selectedVoiceIndex, voiceOptions.size() - 1)));
            Component status = selected.isInstalled()
                ? Component.translatable("trainstationannouncements.gui.voice.status_ready")
                : Component.translatable("trainstationannouncements.gui.voice.status_download");
            graphics.drawString(font, status, x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.STATUS_Y, 9143936, false);
        }

        graphics.drawString(font, Component.translatable("trainstationannouncements.gui.voice.client_hint"), x + VoiceGuiLayout.FIELD_X_OFFSET, y + VoiceGuiLayout.HINT_Y, 9143936, false);
    }
}
