// Stand-in for catnip's (Create's library) net.createmod.catnip.gui.UIRenderHelper: GUI drawing helpers; nothing is drawn.
package net.createmod.catnip.gui;

import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.minecraft.client.gui.GuiGraphics;

public class UIRenderHelper {
    public static void drawStretched(GuiGraphics graphics, int left, int top, int width, int height, int z,
            AllGuiTextures texture) {
    }
}
