// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the registries that exist, by key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        registries.put(key, registry);
        return registry;
    }

    public void add(Registry<?> registry) {
        registries.put(registry.key(), registry);
    }

    /**
     * A registry that was never added gives null here, while Minecraft's registry(key) returns an
     * Optional.
     */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) registries.get(key);
    }

    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = registry(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return registry;
    }

    public Iterable<ResourceKey<?>> keys() {
        return registries.keySet();
    }
}
