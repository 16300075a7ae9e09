// Stand-in for NeoForge's net.neoforged.neoforge.registries.NewRegistryEvent: mods add the registries they create.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * This stub lacks NeoForge's create(RegistryBuilder) and offers only register.
 */
public class NewRegistryEvent extends Event implements IModBusEvent {
    private final RegistryAccess registries;

    public NewRegistryEvent(RegistryAccess registries) {
        this.registries = registries;
    }

    public <T> void register(Registry<T> registry) {
        registries.add(registry);
    }
}
