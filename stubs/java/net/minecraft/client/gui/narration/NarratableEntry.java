// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry: marks GUI elements the narrator reads (no narration here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
