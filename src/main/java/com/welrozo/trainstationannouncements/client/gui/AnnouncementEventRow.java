/*
 * Represents one editable event card in the announcements list. It draws a Create schedule-style
 * card and owns a template text field, an audio toggle and a preview button, which it positions
 * from the scroll-adjusted row Y it is given. The owning screen, through AnnouncementEventRowHost,
 * receives the widgets and decides whether templates are locked to global defaults. initWidgets
 * must run before updateLayout, render or any template read, since those use the widgets and state
 * it sets. Preview fills the template with sample names and plays synthesized speech locally.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.announcement.AnnouncementTemplateEngine;
import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.audio.AnnouncementAudioPlayer;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.tts.TtsSynthesizer;
import com.simibubi.create.content.trains.station.NoShadowFontWrapper;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class AnnouncementEventRow {

    /**
     * Card geometry in pixels; CARD_HEIGHT plus ROW_SPACING gives the row pitch that the scroll
     * helper also uses.
     */
    static final int CARD_OFFSET_X = 25;
    static final int CARD_WIDTH = 195;
    static final int CARD_HEADER = 22;
    static final int CARD_BODY = 32;
    static final int CARD_HEIGHT = 58;
    static final int ROW_SPACING = 4;

    /**
     * Offsets relative to the card's top-left corner, because render translates there before
     * drawing.
     */
    private static final int FIELD_X = 26;
    private static final int FIELD_Y = 5;
    private static final int FIELD_HEIGHT = 16;
    private static final int FIELD_RIGHT_PAD = 18;
    private static final int LABEL_Y = CARD_HEADER + 4;
    private static final int ACTION_ROW_Y = 37;

    final AnnouncementEventType type;
    final AllGuiTextures strip;
    final Component label;
    final int index;

    boolean audioEnabled;
    boolean showAudioToggle = true;
    /**
     * Template from init or the user's last edit, kept apart from the field text so leaving
     * defaults mode can restore it.
     */
    String storedTemplate;
    EditBox editBox;
    IconButton audioToggle;
    IconButton previewButton;

    private int fieldWidth;
    /**
     * Set while applyDefaultsMode writes the field, so the responder ignores that change.
     */
    private boolean applyingMode;
    private AnnouncementEventRowHost host;
    private String previewStationName = "Station";

    AnnouncementEventRow(AnnouncementEventType type, AllGuiTextures strip, Component label, int index) {
        this.type = type;
        this.strip = strip;
        this.label = label;
        this.index = index;
    }

    static int rowPitch() {
        return CARD_HEIGHT + ROW_SPACING;
    }

    /**
     * Y of a row within the scrolled content; index 2 starts at 2*62 = 124.
     */
    static int contentY(int index) {
        return index * rowPitch();
    }

    void initWidgets(AnnouncementEventRowHost host, int guiLeft, int guiTop, Font font,
                     String previewStationName, String initialTemplate, boolean lockToDefaults) {
        this.host = host;
        // A null or blank station name falls back to the sample name, so a preview has a station
        // to speak.
        this.previewStationName = previewStationName != null && !previewStationName.isBlank()
                ? previewStationName
                : "Station";
        this.storedTemplate = initialTemplate;
        // 195-26-18 gives 151, and the edit box gets 139 of that, leaving 6 pixels of padding on
        // each side inside the field background.
        this.fieldWidth = CARD_WIDTH - FIELD_X - FIELD_RIGHT_PAD;

        // Widgets are created at 0,0 and only placed by updateLayout.
        audioToggle = new IconButton(0, 0, audioIcon());
        audioToggle.withCallback(this::toggleAudio);
        refreshAudioTooltip();
        host.addRowWidget(audioToggle);

        previewButton = new IconButton(0, 0, AllIcons.I_PLAY);
        previewButton.withCallback(this::preview);
        previewButton.setToolTip(Component.translatable("trainstationannouncements.gui.preview"));
        host.addRowWidget(previewButton);

        editBox = new EditBox(new NoShadowFontWrapper(font), 0, 0, fieldWidth - 12, 10, CommonComponents.EMPTY);
        editBox.setBordered(false);
        editBox.setMaxLength(120);
        editBox.setCanLoseFocus(true);
        editBox.setEditable(true);
        editBox.setResponder(text -> {
            // applyDefaultsMode's own setValue fires this too; only the user's edits count.
            if (applyingMode) {
                return;
            }
            storedTemplate = text;
            // A user edit while templates are locked asks the host to unlock, so typing leaves
            // defaults mode.
            if (host.locksTemplatesToDefaults()) {
                host.unlockDefaults();
            }
        });
        // Fills the field before it is handed to the host, choosing between defaults and the
        // stored template.
        applyDefaultsMode(lockToDefaults);
        host.addRowWidget(editBox);
    }

    void updateLayout(int guiLeft, int rowScreenY, boolean visible) {
        int cardX = guiLeft + CARD_OFFSET_X;
        audioToggle.setPosition(cardX + FIELD_X, rowScreenY + ACTION_ROW_Y);
        // Rows outside the viewport keep their widgets but hide and deactivate them, so they
        // neither draw nor take clicks; showAudioToggle hides only the audio button.
        audioToggle.visible = visible && showAudioToggle;
        audioToggle.active = visible && showAudioToggle;
        previewButton.setPosition(cardX + FIELD_X + 20, rowScreenY + ACTION_ROW_Y);
        previewButton.visible = visible;
        previewButton.active = visible;
        editBox.setPosition(cardX + FIELD_X + 6, rowScreenY + FIELD_Y + 3);
        editBox.setWidth(fieldWidth - 12);
        editBox.setVisible(visible);
        editBox.active = visible;
        // Removes focus from a field scrolled out of view, so it stops taking typed keys.
        if (!visible && editBox.isFocused()) {
            editBox.setFocused(false);
        }
    }

    /**
     * Defaults mode shows the global template in grey. Otherwise the field shows the stored
     * template in white, or the global one when the stored template is blank. storedTemplate
     * itself is not changed in either case, and the field stays editable so typing can leave
     * defaults mode through the responder.
     */
    void applyDefaultsMode(boolean useGlobalDefaults) {
        applyingMode = true;
        if (useGlobalDefaults) {
            editBox.setValue(fallbackTemplate());
            editBox.setTextColor(0xA0A09A);
        } else {
            editBox.setValue(storedTemplate.isBlank() ? fallbackTemplate() : storedTemplate);
            editBox.setTextColor(0xFFFFFF);
        }
        applyingMode = false;
        editBox.setEditable(true);
    }

    String templateValue(boolean useGlobalDefaults) {
        if (useGlobalDefaults) {
            return fallbackTemplate();
        }
        // Returns the field text unless it is blank, in which case storedTemplate is used.
        String current = editBox.getValue();
        return current.isBlank() ? storedTemplate : current;
    }

    String fallbackTemplate() {
        return GlobalAnnouncementDefaults.templateFor(type);
    }

    void render(GuiGraphics graphics, int guiLeft, int rowScreenY, Font font) {
        int cardX = guiLeft + CARD_OFFSET_X;
        graphics.pose().pushPose();
        // Moves the origin to the card corner so the helpers below work in card-relative
        // coordinates.
        graphics.pose().translate(cardX, rowScreenY, 0);
        renderScheduleCard(graphics);
        renderTextFieldBackground(graphics, FIELD_X, FIELD_Y, fieldWidth);
        renderEventLabel(graphics, font);
        graphics.pose().popPose();
    }

    private void renderEventLabel(GuiGraphics graphics, Font font) {
        int labelX = FIELD_X + 6;
        int labelY = LABEL_Y;
        int maxWidth = fieldWidth - 12;
        // The label wraps to the field's inner width, one font line per wrapped line, starting
        // just below the header.
        for (FormattedCharSequence line : font.split(label, maxWidth)) {
            graphics.drawString(font, line, labelX, labelY, 0x8B8680, false);
            labelY += font.lineHeight;
        }
    }

    private void renderScheduleCard(GuiGraphics graphics) {
        AllGuiTextures light = AllGuiTextures.SCHEDULE_CARD_LIGHT;
        AllGuiTextures medium = AllGuiTextures.SCHEDULE_CARD_MEDIUM;
        AllGuiTextures dark = AllGuiTextures.SCHEDULE_CARD_DARK;
        int cardWidth = CARD_WIDTH;
        int cardHeight = CARD_HEIGHT;

        // Layers stretched textures: light edges offset by a pixel for notched corners, a dark
        // outline, a medium body, a light header band and a vertical strip line. The event's strip
        // sits by the header and a wait strip by the body.
        UIRenderHelper.drawStretched(graphics, 0, 1, cardWidth, cardHeight - 2, 0, light);
        UIRenderHelper.drawStretched(graphics, 1, 0, cardWidth - 2, cardHeight, 0, light);
        UIRenderHelper.drawStretched(graphics, 1, 1, cardWidth - 2, cardHeight - 2, 0, dark);
        UIRenderHelper.drawStretched(graphics, 2, 2, cardWidth - 4, cardHeight - 4, 0, medium);
        UIRenderHelper.drawStretched(graphics, 2, 2, cardWidth - 4, CARD_HEADER, 0, light);
        UIRenderHelper.drawStretched(graphics, 8, 0, 3, cardHeight + 10, 0, AllGuiTextures.SCHEDULE_STRIP_LIGHT);
        strip.render(graphics, 4, 6);
        AllGuiTextures.SCHEDULE_STRIP_WAIT.render(graphics, 4, 28);
    }

    private void renderTextFieldBackground(GuiGraphics graphics, int x, int y, int width) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        UIRenderHelper.drawStretched(graphics, 0, 0, width, FIELD_HEIGHT, 0,
                AllGuiTextures.SCHEDULE_CONDITION_MIDDLE);
        // End caps are drawn over the ends of the stretched middle, with the left cap 3 pixels out
        // past the field start.
        AllGuiTextures.SCHEDULE_CONDITION_LEFT.render(graphics, -3, 0);
        AllGuiTextures.SCHEDULE_CONDITION_RIGHT.render(graphics, width - 2, 0);
        graphics.pose().popPose();
    }

    private void toggleAudio() {
        // The icon and the tooltip are refreshed together so both match the new state.
        audioEnabled = !audioEnabled;
        audioToggle.setIcon(audioIcon());
        refreshAudioTooltip();
    }

    private void refreshAudioTooltip() {
        audioToggle.setToolTip(Component.translatable(audioEnabled
                ? "trainstationannouncements.gui.audio_on"
                : "trainstationannouncements.gui.audio_off"));
    }

    private AllIcons audioIcon() {
        return audioEnabled ? AllIcons.I_FX_FIELD_ON : AllIcons.I_FX_FIELD_OFF;
    }

    private void preview() {
        // Locked rows preview the global default, the same text the field shows in defaults mode.
        boolean locked = host != null && host.locksTemplatesToDefaults();
        String template = templateValue(locked);
        String resolved = AnnouncementTemplateEngine.resolve(
                template,
                previewStationName,
                "Train",
                Component.translatable("trainstationannouncements.gui.preview_next_station")
                        .getString());
        // The result may arrive on another thread, so playback is posted to the client thread; if
        // synthesis fails, nothing plays.
        TtsSynthesizer.synthesize(resolved)
                .whenComplete((path, error) -> Minecraft.getInstance()
                        .execute(() -> {
                            if (error == null) {
                                AnnouncementAudioPlayer.playLocal(path);
                            }
                        }));
    }
}
