// Stand-in for Minecraft's net.minecraft.network.chat.CommonComponents: shared stock components.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component EMPTY = Component.empty();

    private CommonComponents() {
    }
}
