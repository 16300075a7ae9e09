/*
 * Lays out one editable global-timing row on a schedule-style card: a coloured icon strip, a
 * digits-only value box and wrapped label and description text. The host calls initWidgets once to
 * create and register the box, then updateLayout to place and show it, then render to draw the
 * card beneath it. Every accepted edit is written straight into the shared GlobalTimingField, and
 * currentValue reads the box back with the field as fallback. All drawing is in card-local
 * coordinates after one translate to the card's top-left corner.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.config.GlobalTimingField;
import com.simibubi.create.content.trains.station.NoShadowFontWrapper;
import com.simibubi.create.foundation.gui.AllGuiTextures;

import java.util.Objects;

import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * One global-timing row: schedule card, icon strip, and value field.
 */
final class AnnouncementTimingRow {
    static final int CARD_OFFSET_X = 25;
    static final int CARD_WIDTH = 195;
    static final int CARD_HEADER = 22;
    static final int CARD_BODY = 32;
    /**
     * Header band, body and a 4 px margin make 22 + 32 + 4 = 58 px per card.
     */
    static final int CARD_HEIGHT = CARD_HEADER + CARD_BODY + 4;
    static final int ROW_SPACING = 4;

    private static final int FIELD_X = 26;
    private static final int FIELD_Y = 5;
    private static final int FIELD_HEIGHT = 16;
    private static final int FIELD_RIGHT_PAD = 18;
    /**
     * Labels start 4 px under the header band, at y = 26 inside the card.
     */
    private static final int LABEL_Y = CARD_HEADER + 4;

    final GlobalTimingField field;
    final int index;
    final Component groupLabel;
    final Component fieldLabel;
    final Component descriptionLabel;
    final AllGuiTextures strip;

    EditBox valueBox;
    private int fieldWidth;

    AnnouncementTimingRow(GlobalTimingField field, Component groupLabel, int index) {
        this.field = field;
        this.index = index;
        this.groupLabel = groupLabel;
        this.fieldLabel = Component.translatable(field.labelKey());
        this.descriptionLabel = Component.translatable(field.descriptionKey());
        this.strip = stripFor(field);
    }

    /**
     * Strips are grouped by kind: travel for interval and approach distance, wait for the two wait
     * pairs, and action for end-of-tracks and for any constant not listed.
     */
    private static AllGuiTextures stripFor(GlobalTimingField field) {
        return switch (field) {
            case MIN_INTERVAL_SECONDS, APPROACH_DISTANCE -> AllGuiTextures.SCHEDULE_STRIP_TRAVEL;
            case SCHEDULE_WAIT_FIRST_DELAY, SCHEDULE_WAIT_REPEAT_INTERVAL -> AllGuiTextures.SCHEDULE_STRIP_WAIT;
            case SIGNAL_WAIT_FIRST_DELAY, SIGNAL_WAIT_REPEAT_INTERVAL -> AllGuiTextures.SCHEDULE_STRIP_WAIT;
            case END_OF_TRACKS_REPEAT_INTERVAL -> AllGuiTextures.SCHEDULE_STRIP_ACTION;
            default -> AllGuiTextures.SCHEDULE_STRIP_ACTION;
        };
    }

    /**
     * 58 + 4 = 62 px from one row's top to the next.
     */
    static int rowPitch() {
        return CARD_HEIGHT + ROW_SPACING;
    }

    /**
     * Rows are packed with no header offset, so row 3 starts at 3 * 62 = 186 px into the list.
     */
    static int contentY(int rowIndex) {
        return rowIndex * rowPitch();
    }

    void initWidgets(AnnouncementTimingRowHost host, int guiLeft, int guiTop, Font font) {
        // 195 - 26 - 18 = 151 px for the field background; the box itself is 12 px narrower, at
        // 139 px.
        fieldWidth = CARD_WIDTH - FIELD_X - FIELD_RIGHT_PAD;
        // Created at 0,0; updateLayout gives it its real screen position.
        valueBox = new EditBox(
                new NoShadowFontWrapper(font),
                0,
                0,
                fieldWidth - 12,
                10,
                CommonComponents.EMPTY
        );
        valueBox.setBordered(false);
        // Six digits top out at 999999, so every text the filter lets through parses as an int.
        valueBox.setMaxLength(6);
        // Empty text is allowed so the user can clear the box before typing a new number.
        valueBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        // The value is set before the responder is attached, so filling in the current value does
        // not write back to the field.
        valueBox.setValue(Integer.toString(field.get()));
        valueBox.setResponder(this::onValueEdited);
        host.addTimingWidget(valueBox);
    }

    /**
     * Every keystroke writes straight to the field; saving the screen sends the values to the
     * server.
     */
    private void onValueEdited(String text) {
        // A cleared box leaves the field at its last parsed value rather than writing zero.
        if (text == null || text.isBlank()) {
            return;
        }
        try {
            field.set(Integer.parseInt(text.trim()));
        } catch (NumberFormatException ignored) {
            // Ignore values that do not parse as an int
        }
    }

    void updateLayout(int guiLeft, int rowScreenY, boolean editable) {
        int cardLeft = guiLeft + CARD_OFFSET_X;
        // Insets the text 6 px right of and 3 px below the field background at (26, 5), so it sits
        // inside the drawn slot.
        valueBox.setPosition(cardLeft + FIELD_X + 6, rowScreenY + FIELD_Y + 3);
        valueBox.setWidth(fieldWidth - 12);
        valueBox.setVisible(editable);
        valueBox.active = editable;
        // A hidden box that kept focus could still take keystrokes, so focus is dropped with the
        // visibility.
        if (!editable && valueBox.isFocused()) {
            valueBox.setFocused(false);
        }
    }

    /**
     * Returns what the box shows when it parses, otherwise the value already stored in the field,
     * e.g. a blank box returns field.get().
     */
    int currentValue() {
        try {
            String text = valueBox.getValue();
            if (text == null || text.isBlank()) {
                return field.get();
            }
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return field.get();
        }
    }

    void render(GuiGraphics graphics, int guiLeft, int rowScreenY, Font font, boolean showGroupHeader) {
        int cardLeft = guiLeft + CARD_OFFSET_X;
        graphics.pose().pushPose();
        graphics.pose().translate(cardLeft, rowScreenY, 0);
        renderScheduleCard(graphics, showGroupHeader);
        renderTextFieldBackground(graphics, FIELD_X, FIELD_Y, fieldWidth);

        int labelX = 32;
        int labelY = LABEL_Y;
        // The group title takes the top line of the first card in a group and pushes the labels
        // down 2 px.
        if (showGroupHeader) {
            graphics.drawString(font, groupLabel, labelX, 1, 0x707070, false);
            labelY = LABEL_Y + 2;
        }
        // Both label and description wrap to the 139 px text width; each wrapped line moves the
        // cursor down one font line, so the description starts below the last label line.
        for (FormattedCharSequence line : font.split(fieldLabel, fieldWidth - 12)) {
            graphics.drawString(font, line, labelX, labelY, 0x8B8680, false);
            labelY += font.lineHeight;
        }
        for (FormattedCharSequence line : font.split(descriptionLabel, fieldWidth - 12)) {
            graphics.drawString(font, line, labelX, labelY, 0xA0A09A, false);
            labelY += font.lineHeight;
        }
        graphics.pose().popPose();
    }

    /**
     * Builds the card from stretched layers: two offset light rectangles give a 1 px outline with
     * cut corners, then a dark inner border, the medium body and a light header band.
     */
    private void renderScheduleCard(GuiGraphics graphics, boolean topRound) {
        AllGuiTextures light = AllGuiTextures.SCHEDULE_CARD_LIGHT;
        AllGuiTextures medium = AllGuiTextures.SCHEDULE_CARD_MEDIUM;
        AllGuiTextures dark = AllGuiTextures.SCHEDULE_CARD_DARK;
        int width = CARD_WIDTH;
        int height = CARD_HEIGHT;
        UIRenderHelper.drawStretched(graphics, 0, 1, width, height - 2, 0, light);
        UIRenderHelper.drawStretched(graphics, 1, 0, width - 2, height, 0, light);
        UIRenderHelper.drawStretched(graphics, 1, 1, width - 2, height - 2, 0, dark);
        UIRenderHelper.drawStretched(graphics, 2, 2, width - 4, height - 4, 0, medium);
        UIRenderHelper.drawStretched(graphics, 2, 2, width - 4, CARD_HEADER, 0, light);
        // The vertical connector runs height + 10 = 68 px, 6 px past the 62 px pitch, so it joins
        // the next card's strip.
        UIRenderHelper.drawStretched(graphics, 8, 0, 3, height + 10, 0, AllGuiTextures.SCHEDULE_STRIP_LIGHT);
        // A group-leading card draws its strip 2 px lower than the rest of the group.
        strip.render(graphics, 4, topRound ? 8 : 6);
        AllGuiTextures.SCHEDULE_STRIP_WAIT.render(graphics, 4, CARD_HEADER + 6);
    }

    /**
     * The two end caps overhang the stretched middle: the left cap starts 3 px before it and the
     * right cap 2 px before its end.
     */
    private void renderTextFieldBackground(GuiGraphics graphics, int x, int y, int width) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        UIRenderHelper.drawStretched(graphics, 0, 0, width, FIELD_HEIGHT, 0, AllGuiTextures.SCHEDULE_CONDITION_MIDDLE);
        AllGuiTextures.SCHEDULE_CONDITION_LEFT.render(graphics, -3, 0);
        AllGuiTextures.SCHEDULE_CONDITION_RIGHT.render(graphics, width - 2, 0);
        graphics.pose().popPose();
    }
}
