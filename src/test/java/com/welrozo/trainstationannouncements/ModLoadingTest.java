/*
 * Starts the shared host through TestHost.get and checks that loading the mod left its
 * registrations in place. It covers the block, item and creative tab, three attachment types and
 * the announcement event registry. It also checks the written common config, the exact set of
 * network payloads and a Create schedule instruction.
 */
package com.welrozo.trainstationannouncements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.JsonOps;
import com.simibubi.create.content.trains.schedule.Schedule;
import com.welrozo.trainstationannouncements.block.AnnouncementSpeakerBlock;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.registry.TSACreativeTabs;
import com.welrozo.trainstationannouncements.registry.TSAItems;

import com.google.gson.JsonPrimitive;

import host.Host;

import java.nio.file.Files;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class ModLoadingTest {

    /**
     * Builds a ResourceLocation in the mod's namespace, so every registry lookup below uses keys
     * under MOD_ID.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TrainStationAnnouncements.MOD_ID, path);
    }

    @Test
    void modLoadsAsInNeoForge() throws Exception {
        Host host = TestHost.get();

        // Only the block's class is checked, while the item and tab use assertSame against their
        // holders, proving each deferred entry resolves to the very object the registry holds.
        assertInstanceOf(AnnouncementSpeakerBlock.class, BuiltInRegistries.BLOCK.get(id("announcement_speaker")));
        assertSame(TSAItems.ANNOUNCEMENT_SPEAKER.get(), BuiltInRegistries.ITEM.get(id("announcement_speaker")));
        assertSame(TSACreativeTabs.MAIN.get(), BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")));
        // The tab shows exactly one item, so adding another item to it means extending this list.
        assertEquals(java.util.List.of(TSAItems.ANNOUNCEMENT_SPEAKER.get()), TSACreativeTabs.MAIN.get().getDisplayItems());
        for (String attachment : Set.of("station_announcements", "observer_announcements", "signal_announcements")) {
            assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.keySet().contains(id(attachment)), attachment);
        }

        // Reaches the event type through the server's registry access under REGISTRY_KEY, not only
        // through the static REGISTRY field.
        assertSame(AnnouncementEventTypes.TRAIN_CRASH, host.server.registryAccess()
                .registryOrThrow(AnnouncementEventTypes.REGISTRY_KEY).get(id("train_crash")));
        // Exactly 17 event types carry the mod namespace; registering or dropping one must change
        // this count.
        assertEquals(17, AnnouncementEventTypes.REGISTRY.keySet().stream()
                .filter(key -> key.getNamespace().equals(TrainStationAnnouncements.MOD_ID)).count());
        // An unknown id gives null from byId, and the codec reports it as an error result instead
        // of throwing.
        assertNull(AnnouncementEventTypes.byId(id("no_such_event")));
        assertTrue(AnnouncementEventTypes.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive("x:no_such_event"))
                .error().isPresent());

        // TestHost wrote only a tts section, so the approachDistance line shows the mod filled in
        // the rest of the file when it loaded.
        assertTrue(Files.readString(host.runDir.resolve("config/trainstationannouncements-common.toml"))
                .contains("approachDistance = 50"));
        // This is an equality check on the whole payload set, so any extra registered payload
        // fails it too.
        assertEquals(Set.of(id("announcement"), id("configure_station_announcements"),
                        id("configure_global_announcements"), id("configure_global_timing"),
                        id("configure_observer_announcements"), id("configure_signal_announcements")),
                NetworkRegistry.payloads().keySet());
        assertTrue(Schedule.INSTRUCTION_TYPES.stream().anyMatch(type -> type.getFirst().equals(id("play_message"))));
    }
}
