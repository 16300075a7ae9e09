// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the vanilla registries the mod
// registers into, kept in one RegistryAccess that also receives the registries mods create.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final RegistryAccess REGISTRIES = new RegistryAccess();
    public static final MappedRegistry<Block> BLOCK = REGISTRIES.create(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = REGISTRIES.create(Registries.ITEM);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB =
            REGISTRIES.create(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }
}
