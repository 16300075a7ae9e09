// Stand-in for Create's com.simibubi.create.foundation.gui.AllGuiTextures: the GUI textures the mod draws (nothing is drawn; only SCHEDULE has a size).
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;

public enum AllGuiTextures {
    SCHEDULE(256, 226),
    SCHEDULE_CARD_DARK,
    SCHEDULE_CARD_MEDIUM,
    SCHEDULE_CARD_LIGHT,
    SCHEDULE_CONDITION_LEFT,
    SCHEDULE_CONDITION_MIDDLE,
    SCHEDULE_CONDITION_RIGHT,
    SCHEDULE_STRIP_DARK,
    SCHEDULE_STRIP_LIGHT,
    SCHEDULE_STRIP_DOTTED,
    SCHEDULE_STRIP_TRAVEL,
    SCHEDULE_STRIP_WAIT,
    SCHEDULE_STRIP_ACTION;

    private final int width;
    private final int height;

    AllGuiTextures() {
        this(-1, -1);
    }

    AllGuiTextures(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        // Create gives every texture its real width and height; this stub throws for every texture
        // but SCHEDULE.
        if (width < 0) {
            throw new UnsupportedOperationException("stand-in: AllGuiTextures.getWidth of " + name());
        }
        return width;
    }

    public int getHeight() {
        if (height < 0) {
            throw new UnsupportedOperationException("stand-in: AllGuiTextures.getHeight of " + name());
        }
        return height;
    }

    /**
     * Draws nothing, where Create draws the texture at x, y.
     */
    public void render(GuiGraphics graphics, int x, int y) {
    }
}
