/*
 * Checks default templates loaded from datapacks under tsa_announcement_defaults. Pack files are
 * written into the world's datapacks folder and resources are reloaded. The results are then read
 * through a live crash announcement, GlobalAnnouncementDefaults.templateFor, the station config
 * codec and the /tsa reload defaults command. A non-blank config template takes precedence, so
 * each test blanks the config value it needs and restores it in finally. After each test both pack
 * folders are deleted and resources reloaded, so no pack reaches later tests.
 */
package com.welrozo.trainstationannouncements.announcement;

import static com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes.APPROACH;
import static com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes.ARRIVE;
import static com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes.DEPART;
import static com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes.TRAIN_CRASH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.simibubi.create.Create;
import com.welrozo.trainstationannouncements.TestHost;
import com.welrozo.trainstationannouncements.TestRailway;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Datapack default templates (data/<ns>/tsa_announcement_defaults/*.json) and /tsa reload defaults. */
class DatapackDefaultsTest {
    /**
     * The crash event id as a quoted JSON key, spliced into the pack files below.
     */
    private static final String CRASH = "\"trainstationannouncements:train_crash\"";

    /**
     * Writes one JSON file into the pack's data folder and returns its path; writing the same name
     * again overwrites the file.
     */
    private static Path pack(String pack, String file, String json) throws IOException {
        Path path = TestHost.get().runDir.resolve("world/datapacks/" + pack
                + "/data/trainstationannouncements/tsa_announcement_defaults/" + file);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, json);
    }

    @AfterEach
    void removePacks() throws IOException {
        for (String pack : List.of("defaults_a", "defaults_b")) {
            Path dir = TestHost.get().runDir.resolve("world/datapacks/" + pack);
            if (Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
        // Reloading after the deletion drops the pack templates from the loaded defaults.
        TestHost.get().reloadResources();
    }

    @Test
    void datapackTemplateIsWhatACrashAnnouncesWhenTheConfigIsBlank() throws IOException {
        TestRailway r = TestRailway.create();
        // Two packs give the crash a template and defaults_b adds a whitespace-only one; the
        // expected text shows the blank entry is ignored and the defaults_b template is the one
        // used.
        pack("defaults_a", "crash.json", "{\"events\": {" + CRASH + ": \"From pack a\"}}");
        pack("defaults_b", "crash.json", "{\"events\": {" + CRASH + ": \"Derailment near {current_station}\"}}");
        pack("defaults_b", "more.json", "{\"events\": {" + CRASH + ": \" \"}}");
        String configured = TSAConfig.DEFAULT_TRAIN_CRASH.get();
        TSAConfig.DEFAULT_TRAIN_CRASH.set("");
        try {
            r.host().reloadResources();
            // Arriving first sets the current station that the crash template names, and heard
            // then drains the arrival announcement.
            r.train().arriveAt(r.alpha());
            r.heard();
            r.train().crash();
            // The crash announcement goes out during server ticks, so the host is ticked before
            // reading.
            r.host().tick(2);
            assertEquals(List.of("Derailment near " + r.alpha().name), r.heard());
        } finally {
            TSAConfig.DEFAULT_TRAIN_CRASH.set(configured);
            Create.RAILWAYS.removeTrain(r.train().id);
        }
        // After the config value is restored the pack text is still loaded, yet templateFor
        // returns the config value, showing that a non-blank config wins.
        assertEquals(configured, GlobalAnnouncementDefaults.templateFor(TRAIN_CRASH));
    }

    @Test
    void legacyLayoutsAreReadWhenTheModernOneIsAbsent() throws IOException {
        // A file without an events object is read by the old approach, arrival and departure keys;
        // with the arrival config blanked, its arrival text is what templateFor(ARRIVE) returns.
        pack("defaults_a", "legacy.json", "{\"approach\": \"\", \"arrival\": \"Now at {station_name}\", \"departure\": \"Bye\"}");
        String arrival = TSAConfig.DEFAULT_ARRIVAL.get();
        TSAConfig.DEFAULT_ARRIVAL.set("");
        try {
            TestHost.get().reloadResources();
            assertEquals("Now at {station_name}", GlobalAnnouncementDefaults.templateFor(ARRIVE));
        } finally {
            TSAConfig.DEFAULT_ARRIVAL.set(arrival);
        }

        Codec<StationAnnouncementConfig> codec = StationAnnouncementsAttachments.STATION_CONFIG.get().codec();
        // The station config codec also reads the old flat shape: arrivalEnabled false disables
        // ARRIVE, events not named stay enabled, and a bare departure string becomes DEPART's
        // template.
        StationAnnouncementConfig legacy = codec.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"arrivalEnabled\": false, \"useGlobalDefaults\": true, \"departure\": \"Bye\"}")).getOrThrow();
        assertTrue(legacy.useGlobalDefaults());
        assertFalse(legacy.eventFor(ARRIVE).enabled());
        assertTrue(legacy.eventFor(APPROACH).enabled());
        assertEquals("Bye", legacy.eventFor(DEPART).template());
        // Encoding and parsing again yields an equal config, so the legacy input survives a save
        // and load.
        assertEquals(legacy, codec.parse(JsonOps.INSTANCE, codec.encodeStart(JsonOps.INSTANCE, legacy).getOrThrow())
                .getOrThrow());
    }

    @Test
    void reloadDefaultsCommandRemergesForOperatorsOnly() throws IOException {
        Host host = TestHost.get();
        // Both players join far from every test railway; the op is joined with 2 and the guest
        // with 0, which decides access to the command.
        ServerPlayer op = host.join("DefaultsOp", 2, new Vec3(-60_000, 65, 0));
        ServerPlayer guest = host.join("DefaultsGuest", 0, new Vec3(-60_000, 65, 5));
        pack("defaults_a", "cmd.json", "{\"events\": {" + CRASH + ": \"Old\"}}");
        host.reloadResources();
        // The pack now holds two templates without a resource reload, so the op's first reply
        // reporting 2 shows the command reads the packs again itself.
        pack("defaults_a", "cmd.json", "{\"events\": {" + CRASH + ": \"New\", \"trainstationannouncements:arrival\": \"In\"}}");

        host.chat(guest, "/tsa reload defaults");
        // The guest gets the generic unknown-command error, meaning /tsa is not available to it at
        // all.
        assertEquals(List.of("Unknown command at position 0: <--[HERE]"), Host.chatLines(guest));

        host.chat(op, "/tsa reload defaults");
        // A mistyped id reads as no templates; a JSON syntax error is logged and skipped.
        pack("defaults_a", "bad.json", "{\"events\": {\"trainstationannouncements:no_such_event\": \"x\"}}");
        pack("defaults_a", "broken.json", "{\"departure\": \"oops");
        host.reloadResources();
        host.chat(op, "/tsa reload defaults");
        // Both replies count 2, the crash and arrival entries of cmd.json; the unknown id in
        // bad.json adds nothing and broken.json is skipped.
        assertEquals(Collections.nCopies(2, "Reloaded announcement defaults (2 template(s))."), Host.chatLines(op));
    }
}
