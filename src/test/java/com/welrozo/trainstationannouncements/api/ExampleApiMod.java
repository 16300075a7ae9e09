/*
 * Another mod's use of the API: a DeferredRegister from AnnouncementsAPI.createEventRegister holds
 * one global event type. The register is attached to the mod bus in the constructor, and the
 * event's default enabled flag and template are set at common setup.
 */
package com.welrozo.trainstationannouncements.api;

import com.welrozo.trainstationannouncements.event.AnnouncementEventType;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** A short mod of another author using the API: one global event type with its default template. */
@Mod(ExampleApiMod.MOD_ID)
public class ExampleApiMod {
    public static final String MOD_ID = "tsa_example";
    static final DeferredRegister<AnnouncementEventType> EVENTS = AnnouncementsAPI.createEventRegister(MOD_ID);
    /**
     * Registered under the path doors_closing, with the second string passed as given.
     */
    public static final Supplier<AnnouncementEventType> DOORS_CLOSING =
            AnnouncementsAPI.registerGlobalEvent(EVENTS, "doors_closing", "tsa_example.doors_closing");

    public ExampleApiMod(IEventBus modBus) {
        EVENTS.register(modBus);
        // The defaults are set at common setup, after the register was attached; {platform} in the
        // template is filled from each play call's dispatch context.
        modBus.addListener(FMLCommonSetupEvent.class, event -> AnnouncementsAPI.registerGlobalDefaults(
                DOORS_CLOSING.get(), true, "Doors closing on {train_name} at platform {platform}"));
    }
}
