/*
 * Draws one editable schedule-style card holding a whole number of seconds between min and max.
 * The owning screen calls initWidgets once to create and register a digit-only edit box. It then
 * calls updateLayout every frame to move the box and render to draw the card, field background and
 * wrapped labels at the same card position. applyDefaultsMode greys and locks the box, and
 * currentValue parses it back, clamping it or falling back to min.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.simibubi.create.content.trains.station.NoShadowFontWrapper;
import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Schedule-style editable seconds row for signal timing fields like first delay
 * and repeat interval.
 */
final class SignalIntTimingRow {
	static final int CARD_OFFSET_X = 25;
	static final int CARD_WIDTH = 195;
	static final int CARD_HEADER = 22;
	static final int CARD_BODY = 32;
	/**
	 * With ROW_SPACING 4, rows repeat every 62 pixels, so contentY(1) is 62.
	 */
	static final int CARD_HEIGHT = 58;
	static final int ROW_SPACING = 4;

	/**
	 * Field offsets are relative to the card's top-left corner, matching the translated
	 * coordinates used in render.
	 */
	private static final int FIELD_X = 26;
	private static final int FIELD_Y = 5;
	private static final int FIELD_HEIGHT = 16;
	private static final int FIELD_RIGHT_PAD = 18;
	private static final int LABEL_Y = 26;

	static int rowPitch() {
		return CARD_HEIGHT + ROW_SPACING;
	}

	static int contentY(int rowIndex) {
		return rowIndex * rowPitch();
	}

	final int index;
	final Component fieldLabel;
	final Component descriptionLabel;
	final int min;
	final int max;

	/**
	 * Stays null until initWidgets runs; updateLayout and currentValue need it to exist.
	 */
	EditBox valueBox;
	private int fieldWidth;
	private boolean editable = true;

	SignalIntTimingRow(Component fieldLabel, Component descriptionLabel, int index, int min, int max) {
		this.fieldLabel = fieldLabel;
		this.descriptionLabel = descriptionLabel;
		this.index = index;
		this.min = min;
		this.max = max;
	}

	/**
	 * fieldWidth is 195 - 26 - 18 = 151, and the borderless box is 12 pixels narrower. The filter
	 * allows only digits, and the initial value is clamped first, so 5000 with a range of 0 to 300
	 * shows "300".
	 */
	void initWidgets(SignalAnnouncementsScreen host, int guiLeft, int guiTop, Font font, int initialValue) {
		fieldWidth = CARD_WIDTH - FIELD_X - FIELD_RIGHT_PAD;

		valueBox = new EditBox(new NoShadowFontWrapper(font), 0, 0, fieldWidth - 12, 10, CommonComponents.EMPTY);
		valueBox.setBordered(false);
		valueBox.setMaxLength(6);
		valueBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
		valueBox.setValue(Integer.toString(clamp(initialValue)));
		host.addTimingWidget(valueBox);
	}

	void applyDefaultsMode(boolean lockedToDefaults) {
		editable = !lockedToDefaults;
		if (valueBox != null) {
			valueBox.setEditable(editable);
			valueBox.setTextColor(lockedToDefaults ? 0x707070 : 0xFFFFFF);
		}
	}

	/**
	 * The text sits 6 pixels right and 3 pixels down inside the field background. The box is
	 * active only when visible and editable, and a hidden box loses focus.
	 */
	void updateLayout(int guiLeft, int rowScreenY, boolean visible) {
		int cardScreenX = guiLeft + CARD_OFFSET_X;
		valueBox.setPosition(cardScreenX + FIELD_X + 6, rowScreenY + FIELD_Y + 3);
		valueBox.setWidth(fieldWidth - 12);
		valueBox.setVisible(visible);
		valueBox.active = visible && editable;
		if (!visible && valueBox.isFocused()) {
			valueBox.setFocused(false);
		}
	}

	/**
	 * An empty box gives min. Digits outside the range are clamped, so "999999" with a range of 0
	 * to 3600 gives 3600.
	 */
	int currentValue() {
		try {
			String raw = valueBox.getValue();
			if (raw == null || raw.isBlank()) {
				return min;
			}
			return clamp(Integer.parseInt(raw.trim()));
		} catch (NumberFormatException ignored) {
			return min;
		}
	}

	/**
	 * Translates to the card origin so every drawing helper can use card-local coordinates;
	 * pushPose and popPose keep the shift out of later drawing.
	 */
	void render(GuiGraphics graphics, int guiLeft, int rowScreenY, Font font) {
		int cardScreenX = guiLeft + CARD_OFFSET_X;

		graphics.pose().pushPose();
		graphics.pose().translate(cardScreenX, rowScreenY, 0);
		renderScheduleCard(graphics);
		renderTextFieldBackground(graphics, FIELD_X, FIELD_Y, fieldWidth);
		renderLabels(graphics, font);
		graphics.pose().popPose();
	}

	/**
	 * The field label and the description are both wrapped to fieldWidth - 12 = 139 pixels, and
	 * the description starts on the line after the label's last line.
	 */
	private void renderLabels(GuiGraphics graphics, Font font) {
		int textX = FIELD_X + 6;
		int textY = LABEL_Y;
		for (FormattedCharSequence line : font.split(fieldLabel, fieldWidth - 12)) {
			graphics.drawString(font, line, textX, textY, 0x8B8680, false);
			textY += font.lineHeight;
		}
		for (FormattedCharSequence line : font.split(descriptionLabel, fieldWidth - 12)) {
			graphics.drawString(font, line, textX, textY, 0xA0A09A, false);
			textY += font.lineHeight;
		}
	}

	/**
	 * Layers overlap to form rounded corners: offset light rectangles, then a dark border, a
	 * medium body and a light header band. The light strip runs 10 pixels past the card bottom
	 * toward the next card.
	 */
	private void renderScheduleCard(GuiGraphics graphics) {
		AllGuiTextures light = AllGuiTextures.SCHEDULE_CARD_LIGHT;
		AllGuiTextures medium = AllGuiTextures.SCHEDULE_CARD_MEDIUM;
		AllGuiTextures dark = AllGuiTextures.SCHEDULE_CARD_DARK;

		UIRenderHelper.drawStretched(graphics, 0, 1, CARD_WIDTH, CARD_HEIGHT - 2, 0, light);
		UIRenderHelper.drawStretched(graphics, 1, 0, CARD_WIDTH - 2, CARD_HEIGHT, 0, light);
		UIRenderHelper.drawStretched(graphics, 1, 1, CARD_WIDTH - 2, CARD_HEIGHT - 2, 0, dark);
		UIRenderHelper.drawStretched(graphics, 2, 2, CARD_WIDTH - 4, CARD_HEIGHT - 4, 0, medium);
		UIRenderHelper.drawStretched(graphics, 2, 2, CARD_WIDTH - 4, CARD_HEADER, 0, light);

		UIRenderHelper.drawStretched(graphics, 8, 0, 3, CARD_HEIGHT + 10, 0, AllGuiTextures.SCHEDULE_STRIP_LIGHT);
		AllGuiTextures.SCHEDULE_STRIP_WAIT.render(graphics, 4, 8);
	}

	/**
	 * The middle piece is stretched to the full width, and the end caps sit at -3 and width - 2.
	 */
	private void renderTextFieldBackground(GuiGraphics graphics, int x, int y, int width) {
		graphics.pose().pushPose();
		graphics.pose().translate(x, y, 0);
		UIRenderHelper.drawStretched(graphics, 0, 0, width, FIELD_HEIGHT, 0, AllGuiTextures.SCHEDULE_CONDITION_MIDDLE);
		AllGuiTextures.SCHEDULE_CONDITION_LEFT.render(graphics, -3, 0);
		AllGuiTextures.SCHEDULE_CONDITION_RIGHT.render(graphics, width - 2, 0);
		graphics.pose().popPose();
	}

	/**
	 * Keeps the value within min and max, so -5 with a minimum of 0 becomes 0.
	 */
	private int clamp(int value) {
		return Math.max(min, Math.min(max, value));
	}
}
