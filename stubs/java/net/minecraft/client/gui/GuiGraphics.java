// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: the 2D drawing context; nothing is drawn, so draw calls do nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    /**
     * Returns nothing here, while Minecraft's drawString returns the x where the text ends.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }
}
