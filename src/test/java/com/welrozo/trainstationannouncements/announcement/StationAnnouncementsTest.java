/*
 * Drives announcements end to end on TestRailway trains: approach by distance, arrival and
 * departure once per stop, naming the next station, per-station settings, who hears it,
 * throttling, dispatch listeners, the speaker requirement, periodic cleanup and the global switch.
 * A dispatch listener registered once before all tests rewrites or cancels a train's announcements
 * when a test puts a rule for that train id in DISPATCH. Client-side TrainAnnouncementEvent posts
 * are collected in CLIENT_EVENTS. Each test builds fresh railways, and config values changed by a
 * test are put back in finally.
 */
package com.welrozo.trainstationannouncements.announcement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.graph.DiscoveredPath;
import com.simibubi.create.content.trains.schedule.Schedule;
import com.simibubi.create.content.trains.schedule.ScheduleEntry;
import com.simibubi.create.content.trains.schedule.destination.DestinationInstruction;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import com.welrozo.trainstationannouncements.TestRailway;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.event.TrainAnnouncementDispatchEvent;
import com.welrozo.trainstationannouncements.event.TrainAnnouncementEvent;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.registry.TSABlocks;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StationAnnouncementsTest {
    /** Per train: how a dispatch listener treats its announcements (null result cancels). */
    private static final Map<UUID, UnaryOperator<String>> DISPATCH = new ConcurrentHashMap<>();
    /**
     * Filled by the bus listener and cleared by the test that reads it just before ticking the
     * client.
     */
    private static final List<TrainAnnouncementEvent> CLIENT_EVENTS = new ArrayList<>();

    @BeforeAll
    static void listen() {
        // Trains without a rule keep their text; a rule returning null cancels the event, and any
        // other result replaces the text.
        NeoForge.EVENT_BUS.addListener(TrainAnnouncementDispatchEvent.class, event -> {
            UnaryOperator<String> rule = DISPATCH.get(event.getTrain().id);
            String text = rule == null ? event.getResolvedText() : rule.apply(event.getResolvedText());
            event.setCanceled(text == null);
            event.setResolvedText(text);
        });
        NeoForge.EVENT_BUS.addListener(TrainAnnouncementEvent.class, CLIENT_EVENTS::add);
    }

    /**
     * Sets the navigation target and remaining distance directly, then runs one server tick so the
     * approach check sees them.
     */
    private static void approach(TestRailway r, GlobalStation station, double distance) {
        r.train().navigation.destination = station;
        r.train().navigation.distanceToDestination = distance;
        r.host().tickServer();
    }

    /**
     * Stores the config on the station's block entity, found at blockEntityPos; normalize builds
     * it from the use-global flag and the per-event settings.
     */
    private static void configure(TestRailway r, GlobalStation station, boolean useGlobal,
            Map<AnnouncementEventType, AnnouncementEventConfig> events) {
        StationAnnouncementsAttachments.set((StationBlockEntity) r.host().level.getBlockEntity(station.blockEntityPos),
                StationAnnouncementConfig.normalize(useGlobal, events));
    }

    @Test
    void approachIsAnnouncedOnceWhenTheTrainComesWithinTheDistance() {
        TestRailway r = TestRailway.create();
        // At 80 blocks nothing is sent; 45 triggers the announcement once and 20 adds nothing more
        // for the same destination.
        approach(r, r.alpha(), 80);
        assertEquals(List.of(), r.heard());
        approach(r, r.alpha(), 45);
        approach(r, r.alpha(), 20);
        assertEquals(List.of("Approaching " + r.alpha().name), r.heard());

        TestRailway s = TestRailway.create();
        // 51 stays silent and 50 is heard, so a distance equal to the configured 50 counts as
        // within range; later ticks closer in stay silent.
        approach(s, s.beta(), 51);
        assertEquals(List.of(), s.heard());
        approach(s, s.beta(), 50);
        assertEquals(List.of("Approaching " + s.beta().name), s.heard());
        approach(s, s.beta(), 10);
        assertEquals(List.of(), s.heard());
    }

    @Test
    void arrivalAndDepartureAreAnnouncedOncePerStop() {
        TestRailway r = TestRailway.create();
        approach(r, r.alpha(), 5);
        r.heard();
        r.train().arriveAt(r.alpha());
        // A repeated arriveAt while already stopped adds no second arrival.
        r.train().arriveAt(r.alpha());
        r.train().leaveStation();
        assertEquals(List.of("Now arriving at " + r.alpha().name, "Now departing " + r.alpha().name), r.heard());
        // A further arrive and leave at the same station straight afterwards produces no
        // announcement.
        r.train().arriveAt(r.alpha());
        r.train().leaveStation();
        assertEquals(List.of(), r.heard());
    }

    @Test
    void departureNamesTheNextStationFromNavigationOrElseTheSchedule() {
        TestRailway r = TestRailway.create();
        String template = "{train_name} leaves {current_station} for {next_station}";
        // Only DEPART is set here with useGlobal false, and the arrival still reads the global Now
        // arriving at text.
        configure(r, r.alpha(), false, Map.of(AnnouncementEventTypes.DEPART, new AnnouncementEventConfig(true, template)));
        r.train().arriveAt(r.alpha());
        // Starting navigation to Beta is what sends the departure here, without leaveStation, and
        // next_station comes from the navigation destination.
        r.train().navigation.startNavigation(new DiscoveredPath(r.beta(), 100));
        assertEquals(List.of("Now arriving at " + r.alpha().name,
                r.train().name.getString() + " leaves " + r.alpha().name + " for " + r.beta().name), r.heard());

        TestRailway s = TestRailway.create();
        configure(s, s.alpha(), false, Map.of(AnnouncementEventTypes.DEPART, new AnnouncementEventConfig(true, template)));
        Schedule schedule = new Schedule();
        // With no navigation, the expected text shows the next station is taken from the schedule:
        // the Beta-* entry names it, not the Alpha* entry that matches the station being left.
        for (String filter : List.of("Alpha*", "Beta-*")) {
            DestinationInstruction go = new DestinationInstruction();
            go.setLabelText(filter);
            schedule.entries.add(new ScheduleEntry(go));
        }
        s.train().runtime.schedule = schedule;
        s.train().arriveAt(s.alpha());
        s.train().leaveStation();
        assertEquals(List.of("Now arriving at " + s.alpha().name,
                s.train().name.getString() + " leaves " + s.alpha().name + " for " + s.beta().name), s.heard());
    }

    @Test
    void stationSettingsDisableReplaceOrFallBackToTheGlobalTemplates() {
        TestRailway r = TestRailway.create();
        // A disabled APPROACH stays silent despite having a template, the set ARRIVE text replaces
        // the global one, and the blank DEPART falls back to the global text.
        configure(r, r.alpha(), false, Map.of(
                AnnouncementEventTypes.APPROACH, new AnnouncementEventConfig(false, "Never {station_name}"),
                AnnouncementEventTypes.ARRIVE, new AnnouncementEventConfig(true, "Welcome to {station_name}"),
                AnnouncementEventTypes.DEPART, new AnnouncementEventConfig(true, "  ")));
        approach(r, r.alpha(), 5);
        r.train().arriveAt(r.alpha());
        r.train().leaveStation();
        assertEquals(List.of("Welcome to " + r.alpha().name, "Now departing " + r.alpha().name), r.heard());

        TestRailway s = TestRailway.create();
        // With useGlobal true the station's own ARRIVE text is ignored and the global template is
        // used.
        configure(s, s.alpha(), true, Map.of(AnnouncementEventTypes.ARRIVE, new AnnouncementEventConfig(true, "Own text")));
        s.train().arriveAt(s.alpha());
        assertEquals(List.of("Now arriving at " + s.alpha().name), s.heard());
    }

    @Test
    void playersInRangeOfTheTrainOrElseOfTheStationHearIt() {
        TestRailway r = TestRailway.create();
        Vec3 trainPos = r.train().carriages.get(0).anyAvailableEntity().position();
        // This player stands one block beyond AUDIBLE_RANGE along x from the carriage, so it must
        // hear nothing.
        ServerPlayer far = r.host().join("Far-" + r.train().id, 0, new Vec3(trainPos.x + TSAConfig.AUDIBLE_RANGE.get() + 1, trainPos.y, trainPos.z));
        // The local connection's player is moved next to the train so the client side receives the
        // packet and posts a TrainAnnouncementEvent when the client ticks.
        ServerPlayer local = NetworkRegistry.localConnection();
        Vec3 localWas = local.position();
        r.host().moveTo(local, new Vec3(trainPos.x, trainPos.y, trainPos.z - 3));
        TSAConfig.TTS_ENABLED.set(false); // no speech left playing into later tests
        try {
            r.train().arriveAt(r.alpha());
            String text = "Now arriving at " + r.alpha().name;
            assertEquals(List.of(text), r.heard());
            assertEquals(List.of(), TestRailway.heard(far));
            CLIENT_EVENTS.clear();
            r.host().tickClient();
            // The client event must carry the same train id, text and station name as the server
            // announcement.
            assertTrue(CLIENT_EVENTS.stream().anyMatch(e -> e.getTrainId().equals(r.train().id)
                    && e.getResolvedText().equals(text) && e.getStationName().equals(r.alpha().name)));
        } finally {
            r.host().moveTo(local, localWas);
            TSAConfig.TTS_ENABLED.set(true);
        }

        // Carriage unloaded: heard around the station block (beta, 100 blocks on), not where the train was.
        TestRailway s = TestRailway.create();
        // With the carriage entity cleared, the origin becomes the station block: the player at
        // Beta's block hears the arrival and the rider near the train's old position does not.
        s.train().carriages.get(0).setEntity(null);
        ServerPlayer atBeta = s.host().join("AtBeta-" + s.train().id, 0, Vec3.atCenterOf(s.beta().blockEntityPos));
        s.train().arriveAt(s.beta());
        assertEquals(List.of("Now arriving at " + s.beta().name), TestRailway.heard(atBeta));
        assertEquals(List.of(), s.heard());

        // No origin at all: nothing goes out and nothing is counted, so the next arrival is heard.
        TestRailway t = TestRailway.create();
        var entity = t.train().carriages.get(0).anyAvailableEntity();
        t.train().carriages.get(0).setEntity(null);
        t.alpha().blockEntityPos = null;
        t.train().arriveAt(t.alpha());
        assertEquals(List.of(), t.heard());
        // Restoring the same entity object gives the carriage its origin back.
        t.train().carriages.get(0).setEntity(entity);
        t.train().arriveAt(t.alpha());
        assertEquals(List.of("Now arriving at " + t.alpha().name), t.heard());
    }

    @Test
    void theSameEventOnOneTrainIsThrottledForTheMinimumInterval() {
        TestRailway r = TestRailway.create();
        approach(r, r.alpha(), 20);
        approach(r, r.beta(), 20);
        assertEquals(List.of("Approaching " + r.alpha().name), r.heard());
        // MIN_INTERVAL_SECONDS times 20 is the interval in ticks; if it were 10 s, that is 200
        // ticks, so with the first approach at tick t and Beta still pending, nothing goes out
        // through t + 199 and Beta's approach is sent at t + 200.
        r.host().tick(TSAConfig.MIN_INTERVAL_SECONDS.get() * 20 - 2);
        assertEquals(List.of(), r.heard());
        r.host().tickServer();
        assertEquals(List.of("Approaching " + r.beta().name), r.heard());
    }

    @Test
    void dispatchListenersCanCancelOrRewriteAnnouncements() {
        TestRailway r = TestRailway.create();
        DISPATCH.put(r.train().id, text -> null);
        r.train().arriveAt(r.alpha());
        assertEquals(List.of(), r.heard());
        // The canceled arrival left nothing recorded, so the next arriveAt is announced, here in
        // the listener's rewritten form.
        DISPATCH.put(r.train().id, text -> text.toUpperCase() + "!");
        r.train().arriveAt(r.alpha());
        assertEquals(List.of(("Now arriving at " + r.alpha().name).toUpperCase() + "!"), r.heard());
        // Drops the rule so the shared listener leaves this train alone afterwards.
        DISPATCH.remove(r.train().id);
    }

    @Test
    void requiredSpeakerMustBeOnTheTrain() {
        // A train built with no blocks must stay silent, while one whose contraption holds the
        // speaker block is heard.
        TSAConfig.REQUIRE_SPEAKER.set(true);
        try {
            TestRailway r = TestRailway.create();
            r.train().arriveAt(r.alpha());
            assertEquals(List.of(), r.heard());
            TestRailway s = TestRailway.create(TSABlocks.ANNOUNCEMENT_SPEAKER.get());
            s.train().arriveAt(s.alpha());
            assertEquals(List.of("Now arriving at " + s.alpha().name), s.heard());
        } finally {
            TSAConfig.REQUIRE_SPEAKER.set(false);
        }
    }

    @Test
    void maintenanceDropsTheStateOfTrainsNoLongerRunning() {
        TestRailway r = TestRailway.create();
        TestRailway s = TestRailway.create();
        r.train().arriveAt(r.alpha());
        s.train().arriveAt(s.alpha());
        Create.RAILWAYS.removeTrain(r.train().id);
        // Ticks at least once and then on to the next tick count divisible by 1200 (a minute at 20
        // ticks per second), after which the removed train has lost its arrived state and the live
        // one keeps it.
        do {
            r.host().tickServer();
        } while (r.host().server.getTickCount() % 1200 != 0);
        assertFalse(TrainAnnouncementTracker.hasArrived(r.train().id));
        assertTrue(TrainAnnouncementTracker.hasArrived(s.train().id));
    }

    @Test
    void disabledAnnouncementsSayNothing() {
        // With announcements off, neither approach, arrival nor departure sends anything; the
        // switch is shared config, so it is restored in finally.
        TSAConfig.ANNOUNCEMENTS_ENABLED.set(false);
        try {
            TestRailway r = TestRailway.create();
            approach(r, r.alpha(), 80);
            approach(r, r.alpha(), 20);
            r.train().arriveAt(r.alpha());
            r.train().navigation.startNavigation(new DiscoveredPath(r.beta(), 100));
            assertEquals(List.of(), r.heard());
        } finally {
            TSAConfig.ANNOUNCEMENTS_ENABLED.set(true);
        }
    }
}
