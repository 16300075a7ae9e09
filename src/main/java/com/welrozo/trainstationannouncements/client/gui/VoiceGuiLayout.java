/*
 * Holds fixed pixel offsets for the voice settings panel and two drawing helpers: fieldWidth
 * leaves a FIELD_X_OFFSET margin on each side, and renderValueField draws a field background from
 * the schedule condition textures.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared layout constants and helpers for the voice settings GUI.
 */
final class VoiceGuiLayout {

    static final int FIELD_X_OFFSET = 28;
    static final int FIELD_HEIGHT = 16;

    static final int VOICE_LABEL_Y = 34;
    static final int VOICE_FIELD_Y = 44;
    static final int SPEED_LABEL_Y = 62;
    static final int SPEED_FIELD_Y = 72;
    static final int PREVIEW_Y = 100;
    static final int STATUS_Y = 118;
    static final int HINT_Y = 130;

    static final int VALUE_TEXT_X_PAD = 6;
    static final int VALUE_TEXT_Y_PAD = 4;

    private VoiceGuiLayout() {
    }

    static int fieldWidth(int panelWidth) {
        // For example, a panel width of 256 gives 256 - 56 = 200.
        return panelWidth - FIELD_X_OFFSET * 2;
    }

    static void renderValueField(GuiGraphics graphics, int x, int y, int width) {
        // The middle texture is stretched to width by FIELD_HEIGHT, and the caps at x - 3 and x +
        // width - 2 overlap its ends.
        UIRenderHelper.drawStretched(graphics, x, y, width, FIELD_HEIGHT, 0, AllGuiTextures.SCHEDULE_CONDITION_MIDDLE);
        AllGuiTextures.SCHEDULE_CONDITION_LEFT.render(graphics, x - 3, y);
        AllGuiTextures.SCHEDULE_CONDITION_RIGHT.render(graphics, x + width - 2, y);
    }
}
