// Stand-in for Minecraft's net.minecraft.core.Registry: values by id, with the key naming the registry.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    Set<ResourceLocation> keySet();
}
