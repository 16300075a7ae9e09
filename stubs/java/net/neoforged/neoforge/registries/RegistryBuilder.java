// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegistryBuilder: makes a new (empty) registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/**
 * None of NeoForge's builder options, such as sync or maxId, exist here.
 */
public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> key;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public MappedRegistry<T> create() {
        return new MappedRegistry<>(key);
    }
}
