/*
 * Drives the mod's train event announcements through a test railway the way Create would. Tests
 * set train fields or call Create's train methods, tick the shared TestHost server, and read back
 * the AnnouncementPackets the railway's player received. railway() and train() record each train
 * they make so cleanUp can invalidate it, and set() records config values that cleanUp puts back,
 * newest first. heard() drains the packets of one event type, so each assertion sees only what
 * arrived since the previous call. At 20 ticks a second, most tick counts below are delays in
 * seconds.
 */
package com.welrozo.trainstationannouncements.announcement;

import static com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.observer.TrackObserver;
import com.simibubi.create.content.trains.observer.TrackObserverBlockEntity;
import com.simibubi.create.content.trains.schedule.Schedule;
import com.simibubi.create.content.trains.schedule.ScheduleEntry;
import com.simibubi.create.content.trains.schedule.condition.ScheduleWaitCondition;
import com.simibubi.create.content.trains.schedule.condition.ScheduledDelay;
import com.simibubi.create.content.trains.schedule.destination.DestinationInstruction;
import com.simibubi.create.content.trains.schedule.destination.TextScheduleInstruction;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import com.welrozo.trainstationannouncements.TestRailway;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.network.AnnouncementPacket;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementConfig;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementConfig;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Train events as Create drives them: train fields set, the hooked Create methods called, server ticks. */
class TrainEventsTest {
    /**
     * Undo actions for changed config values, run first to last in cleanUp; set() inserts at the
     * front so the latest change is undone first.
     */
    private final List<Runnable> restore = new ArrayList<>();
    /**
     * Every train a test created, so cleanUp can mark each one invalid.
     */
    private final List<Train> trains = new ArrayList<>();

    private TestRailway railway() {
        TestRailway r = TestRailway.create();
        trains.add(r.train());
        return r;
    }

    /** One more train on r's graph, next to r's own. */
    private Train train(TestRailway r, String name) {
        // Placed at alpha's x, height 65 and z 3, beside the railway's own train.
        Train train = TestRailway.train(r.host(), r.graph(), name, new Vec3(r.alpha().blockEntityPos.getX(), 65, 3));
        trains.add(train);
        return train;
    }

    private <T> void set(ConfigValue<T> value, T newValue) {
        T old = value.get();
        // Inserting at index 0 makes restores run newest first: if one value is set twice, the
        // first saved value is restored last and stays.
        restore.add(0, () -> value.set(old));
        value.set(newValue);
    }

    @AfterEach
    void cleanUp() {
        // Config values are put back first, then every created train is marked invalid and one
        // server tick runs, since all tests share the host from TestHost.get().
        restore.forEach(Runnable::run);
        trains.forEach(t -> t.invalid = true);
        tick(1);
    }

    private static void tick(int ticks) {
        com.welrozo.trainstationannouncements.TestHost.get().tick(ticks);
    }

    /** The texts of one event type the player was sent since the last call. */
    private static List<String> heard(ServerPlayer player, AnnouncementEventType type) {
        List<String> texts = new ArrayList<>();
        // The predicate collects the text as a side effect: texts.add always returns true, so a
        // packet is removed exactly when it is an AnnouncementPacket of this type, and packets of
        // other types stay for later calls.
        player.receivedPayloads.removeIf(p -> p instanceof AnnouncementPacket a && a.eventType().equals(type)
                && texts.add(a.resolvedText()));
        return texts;
    }

    private static ScheduleEntry stop(String filter, int delayTicks) {
        DestinationInstruction instruction = new DestinationInstruction();
        instruction.setLabelText(filter);
        ScheduleEntry entry = new ScheduleEntry(instruction);
        // A delay of 0 adds no condition group, so the entry carries only its destination
        // instruction.
        if (delayTicks > 0) {
            entry.conditions.add(List.of(new ScheduledDelay(delayTicks)));
        }
        return entry;
    }

    private static Schedule schedule(boolean cyclic, ScheduleEntry... entries) {
        Schedule schedule = new Schedule();
        schedule.cyclic = cyclic;
        schedule.entries.addAll(List.of(entries));
        return schedule;
    }

    @Test
    void signalWaitUsesTheNearestSignalBlockAndRestartsWithEachWait() {
        TestRailway r = railway();
        BlockPos base = r.alpha().blockEntityPos;
        // near is 8 blocks east and far 40; only near has a config: name North, first delay 2 s,
        // repeat 15 s and its own SIGNAL_WAIT template.
        BlockPos near = base.offset(8, 0, 0);
        BlockPos far = base.offset(40, 0, 0);
        SignalAnnouncementsAttachments.set(r.host().place(near, SignalBlockEntity::new), SignalAnnouncementConfig
                .normalize("North", false, 2, 15, Map.of(SIGNAL_WAIT,
                        new AnnouncementEventConfig(true, "{signal_name} at {signal_pos} for {wait_seconds} s"))));
        SignalAnnouncementsAttachments.set(r.host().place(far, SignalBlockEntity::new),
                SignalAnnouncementConfig.normalize("Far", false, 0, 15, Map.of()));
        SignalBoundary signal = new SignalBoundary();
        // far is on the boundary's true side and near on its false side, and waits on either side
        // are expected to name near.
        signal.blockEntities.get(true).put(far, true);
        signal.blockEntities.get(false).put(near, true);
        r.graph().addPoint(EdgePointType.SIGNAL, signal);
        // The position in the text is near's x with y 64 and z 0.
        String at = "North at " + near.getX() + ", 64, 0 for ";

        r.train().navigation.waitingForSignal = Pair.of(signal.id, true);
        // The first text needs 40 ticks, the 2 s first delay: nothing at 39, one at 40.
        tick(39);
        assertEquals(List.of(), heard(r.player(), SIGNAL_WAIT));
        tick(1);
        assertEquals(List.of(at + "2 s"), heard(r.player(), SIGNAL_WAIT));
        // Repeats come every 300 ticks (15 s), and the text counts the whole wait: 2 + 15 = 17 s.
        tick(299);
        assertEquals(List.of(), heard(r.player(), SIGNAL_WAIT));
        tick(1);
        assertEquals(List.of(at + "17 s"), heard(r.player(), SIGNAL_WAIT));

        // Clearing the wait and waiting again, now on the other side, starts the count over, so 40
        // ticks give 2 s again.
        r.train().navigation.waitingForSignal = null;
        tick(200);
        r.train().navigation.waitingForSignal = Pair.of(signal.id, false);
        tick(40);
        assertEquals(List.of(at + "2 s"), heard(r.player(), SIGNAL_WAIT));

        // A signal without signal blocks: the default 3 s and template.
        SignalBoundary bare = new SignalBoundary();
        r.graph().addPoint(EdgePointType.SIGNAL, bare);
        Train other = train(r, "Other");
        other.navigation.waitingForSignal = Pair.of(bare.id, true);
        // 3 s is 60 ticks: nothing at 59, one at 60.
        tick(59);
        assertEquals(List.of(), heard(r.player(), SIGNAL_WAIT));
        tick(1);
        assertEquals(List.of("Waiting for signal"), heard(r.player(), SIGNAL_WAIT));
    }

    @Test
    void scheduleWaitAnnouncesTheReasonOrThePlainHold() {
        set(TSAConfig.SCHEDULE_WAIT_REPEAT_INTERVAL_SECONDS, 15);
        TestRailway r = railway();
        String beta = r.beta().name;
        // r.train() waits 1200 ticks (60 s) on a ScheduledDelay and so has a reason; silent waits
        // on the condition below.
        String hold = "Holding at " + beta;
        Train silent = train(r, "Silent");
        ScheduleEntry untold = stop(beta, 0);
        // Never completes and returns an empty waiting status; the test expects this train to get
        // only the plain SCHEDULE_WAIT text.
        untold.conditions.add(List.of(new ScheduleWaitCondition() {
            public boolean tickCompletion(Level level, Train train, int ticksWaited) {
                return false;
            }

            public Component getWaitingStatus(Level level, Train train, int ticksWaited) {
                return Component.empty();
            }
        }));
        r.train().runtime.setSchedule(schedule(true, stop(beta, 1200)));
        silent.runtime.setSchedule(schedule(true, untold));
        // One tick lets both schedules start before the trains are put at beta.
        tick(1);
        r.train().arriveAt(r.beta());
        silent.arriveAt(r.beta());
        // The first texts come 60 ticks (3 s) after arrival, so 60 - 3 = 57 s of the delay remain.
        tick(59);
        assertEquals(List.of(), heard(r.player(), SCHEDULE_WAIT_REASON));
        assertEquals(List.of(), heard(r.player(), SCHEDULE_WAIT));
        tick(1);
        assertEquals(List.of(hold + ": Departs in 57 seconds"), heard(r.player(), SCHEDULE_WAIT_REASON));
        assertEquals(List.of(hold), heard(r.player(), SCHEDULE_WAIT));
        // The repeat interval was set to 15 s, so 300 ticks later 42 s remain, and silent repeats
        // its plain hold.
        tick(300);
        assertEquals(List.of(hold + ": Departs in 42 seconds"), heard(r.player(), SCHEDULE_WAIT_REASON));
        assertEquals(List.of(hold), heard(r.player(), SCHEDULE_WAIT));
        set(TSAConfig.SCHEDULE_WAIT_REASON_ENABLED, false);
        // With reasons turned off, both trains give the plain hold, hence two texts.
        tick(300);
        assertEquals(List.of(), heard(r.player(), SCHEDULE_WAIT_REASON));
        assertEquals(List.of(hold, hold), heard(r.player(), SCHEDULE_WAIT));
    }

    @Test
    void scheduleCompleteIsAnnouncedOncePerRun() {
        TestRailway r = railway();
        Schedule once = schedule(false, stop(r.beta().name, 0));
        // The same Schedule object is set twice; each setSchedule starts a new run that announces
        // completion again, while 200 idle ticks after it add nothing.
        for (int run = 0; run < 2; run++) {
            r.train().runtime.setSchedule(once);
            tick(1);
            r.train().arriveAt(r.beta());
            // Two ticks after arrival the non-cyclic schedule's only entry is done and
            // runtime.completed is set.
            tick(2);
            assertTrue(r.train().runtime.completed);
            assertEquals(List.of("Schedule complete"), heard(r.player(), SCHEDULE_COMPLETE));
            tick(200);
            assertEquals(List.of(), heard(r.player(), SCHEDULE_COMPLETE));
        }
    }

    @Test
    void lostRouteIsAnnouncedAsInterruptedThenRestored() {
        TestRailway r = railway();
        r.train().runtime.setSchedule(schedule(true, stop(r.beta().name, 0)));
        tick(1);
        // The route's station goes away: Create cancels the navigation and finds no new target.
        r.graph().removePoint(EdgePointType.STATION, r.beta().id);
        r.train().navigation.cancelNavigation();
        // The interruption waits 20 ticks (1 s): none at 19, one at 20, and no repeat in the next
        // 40.
        tick(19);
        assertEquals(List.of(), heard(r.player(), TRANSIT_INTERRUPTED));
        tick(1);
        assertEquals(List.of("Service interrupted"), heard(r.player(), TRANSIT_INTERRUPTED));
        tick(40);
        assertEquals(List.of(), heard(r.player(), TRANSIT_INTERRUPTED));
        assertEquals(List.of(), heard(r.player(), TRANSIT_RESTORED));
        // Putting the station back gives the restored text one tick later.
        r.graph().addPoint(EdgePointType.STATION, r.beta());
        tick(1);
        assertEquals(List.of("Service restored. Resuming route"), heard(r.player(), TRANSIT_RESTORED));

        // A train whose schedule names no station on its graph: only failedNavigationNoTarget queues it.
        Train stranded = train(r, "Stranded");
        stranded.runtime.setSchedule(schedule(true, stop("Gamma", 0)));
        // Nothing within 20 ticks of setSchedule, the interruption on the 21st.
        tick(20);
        assertEquals(List.of(), heard(r.player(), TRANSIT_INTERRUPTED));
        tick(1);
        assertEquals(List.of("Service interrupted"), heard(r.player(), TRANSIT_INTERRUPTED));
        // A station named Gamma, built 50 blocks east of alpha, lets the route resolve, heard as
        // restored one tick later.
        TestRailway.station(r.host(), r.graph(), "Gamma", r.alpha().blockEntityPos.offset(50, 0, 0));
        tick(1);
        assertEquals(List.of("Service restored. Resuming route"), heard(r.player(), TRANSIT_RESTORED));
    }

    @Test
    void crashAndEndOfTracksSuppressAQueuedInterruptionButADetachDoesNot() {
        TestRailway r = railway();
        // Three trains share one stop: ended and crashed each get an interruption queued and then
        // suppressed; detached only leaves its tracks.
        Train ended = r.train();
        ended.runtime.setSchedule(schedule(true, stop(r.beta().name, 0)));
        Train crashed = train(r, "Crashed");
        Train detached = train(r, "Detached");
        crashed.runtime.setSchedule(schedule(true, stop(r.beta().name, 0)));
        detached.runtime.setSchedule(schedule(true, stop(r.beta().name, 0)));
        tick(1);
        // failedNavigation queues an interruption that the endOfTrack call right after suppresses.
        ended.status.failedNavigation();
        ended.status.endOfTrack();
        // Likewise, the crash call suppresses the interruption queued by transitInterrupted.
        crashed.runtime.transitInterrupted();
        crashed.crash();
        detached.detachFromTracks();
        tick(1);
        // One tick later come one end-of-tracks text and one crash text, from ended and crashed.
        assertEquals(List.of("Caution. End of tracks. Train cannot proceed"), heard(r.player(), END_OF_TRACKS));
        assertEquals(List.of("Emergency. Train crash. Train derailed"), heard(r.player(), TRAIN_CRASH));
        tick(19);
        // After 20 ticks only detached's interruption is heard; none comes from the other two,
        // even 40 ticks later.
        assertEquals(List.of("Service interrupted"), heard(r.player(), TRANSIT_INTERRUPTED));
        tick(40);
        assertEquals(List.of(), heard(r.player(), TRANSIT_INTERRUPTED));
        // The detached train's crash waits max(first delay, detach confirm) = 3 s.
        assertEquals(List.of("Emergency. Train crash. Train derailed"), heard(r.player(), TRAIN_CRASH));
    }

    @Test
    void endOfTracksRepeatsUntilTrackOk() {
        set(TSAConfig.END_OF_TRACKS_REPEAT_INTERVAL_SECONDS, 15);
        TestRailway r = railway();
        String text = "Caution. End of tracks. Train cannot proceed";
        r.train().status.endOfTrack();
        // The first end-of-tracks text comes on the next tick.
        tick(1);
        assertEquals(List.of(text), heard(r.player(), END_OF_TRACKS));
        // A second endOfTrack call at tick 299 does not restart the 300-tick (15 s) repeat:
        // nothing at 299, the repeat at 300.
        tick(298);
        r.train().status.endOfTrack();
        tick(1);
        assertEquals(List.of(), heard(r.player(), END_OF_TRACKS));
        tick(1);
        assertEquals(List.of(text), heard(r.player(), END_OF_TRACKS));
        // trackOK ends the episode, so 400 ticks pass in silence.
        r.train().status.trackOK();
        tick(400);
        assertEquals(List.of(), heard(r.player(), END_OF_TRACKS));

        // A repeat interval of 0 announces once.
        set(TSAConfig.END_OF_TRACKS_REPEAT_INTERVAL_SECONDS, 0);
        r.train().status.endOfTrack();
        tick(400);
        assertEquals(List.of(text), heard(r.player(), END_OF_TRACKS));
    }

    @Test
    void crashRepeatsWhileDerailedIgnoresCallsInItsCooldownAndResolves() {
        set(TSAConfig.TRAIN_CRASH_REPEAT_INTERVAL_SECONDS, 15);
        TestRailway r = railway();
        String crash = "Emergency. Train crash. Train derailed";
        r.train().crash();
        // Heard one tick after crash().
        tick(1);
        assertEquals(List.of(crash), heard(r.player(), TRAIN_CRASH));
        // A second crash call within the 10 s cooldown does not restart the episode.
        tick(100);
        r.train().derailed = false;
        r.train().crash();
        tick(1);
        assertEquals(List.of(), heard(r.player(), TRAIN_CRASH));
        // The repeat lands 300 ticks (15 s) after the first text: 100 + 1 + 199.
        tick(199);
        assertEquals(List.of(crash), heard(r.player(), TRAIN_CRASH));
        // Clearing derailed gives the resolved text on the next tick.
        r.train().derailed = false;
        tick(1);
        assertEquals(List.of("Service restored. Train back on track"), heard(r.player(), TRAIN_CRASH_RESOLVED));

        // Derailed without a crash call, and a detach with a first delay of 1 s against 3 s to confirm.
        set(TSAConfig.TRAIN_CRASH_FIRST_DELAY_SECONDS, 1);
        r.train().derailed = true;
        // A 1 s first delay is 20 ticks: nothing at 19, the text at 20.
        tick(19);
        assertEquals(List.of(), heard(r.player(), TRAIN_CRASH));
        tick(1);
        assertEquals(List.of(crash), heard(r.player(), TRAIN_CRASH));
        r.train().derailed = false;
        tick(1);
        // Drains the resolved text so the detach below starts from an empty list.
        heard(r.player(), TRAIN_CRASH_RESOLVED);
        r.train().detachFromTracks();
        // The detach waits 60 ticks, the larger of the 1 s first delay and the 3 s confirmation.
        tick(59);
        assertEquals(List.of(), heard(r.player(), TRAIN_CRASH));
        tick(1);
        assertEquals(List.of(crash), heard(r.player(), TRAIN_CRASH));
        // Giving the train a graph again ends the detached episode.
        r.train().graph = r.graph();
        tick(1);
        assertEquals(List.of("Service restored. Train back on track"), heard(r.player(), TRAIN_CRASH_RESOLVED));
    }

    @Test
    void trackObserversAnnounceEnterAndExitWithTheirOwnSettings() {
        TestRailway r = railway();
        BlockPos pos = r.alpha().blockEntityPos.offset(20, 0, 0);
        // bridge gets a name, an enter template and its exit disabled; plain, 10 blocks further
        // on, has no config.
        ObserverAnnouncementsAttachments.set(r.host().place(pos, TrackObserverBlockEntity::new),
                ObserverAnnouncementConfig.normalize("Bridge", false, Map.of(
                        OBSERVER_ENTER, new AnnouncementEventConfig(true, "Entering {observer_name} at {observer_pos}"),
                        OBSERVER_EXIT, new AnnouncementEventConfig(false, ""))));
        TrackObserver bridge = new TrackObserver();
        bridge.blockEntityPos = pos;
        TrackObserver plain = new TrackObserver();
        plain.blockEntityPos = pos.offset(10, 0, 0);
        r.graph().addPoint(EdgePointType.OBSERVER, bridge);
        r.graph().addPoint(EdgePointType.OBSERVER, plain);

        // Each observer's own name, template and toggles; the other one has the defaults.
        List<List<String>> enters = List.of(List.of("Entering Bridge at " + pos.getX() + ", 64, 0"),
                List.of("Passing checkpoint"));
        List<List<String>> exits = List.of(List.of(), List.of("Cleared checkpoint"));
        for (int i = 0; i < 2; i++) {
            TrackObserver observer = i == 0 ? bridge : plain;
            // Enter is heard on the second tick after the observer is occupied, exit on the third
            // tick after it is freed; 200 idle ticks separate the two observers' runs.
            r.train().occupiedObservers.add(observer.id);
            tick(1);
            assertEquals(List.of(), heard(r.player(), OBSERVER_ENTER));
            tick(1);
            assertEquals(enters.get(i), heard(r.player(), OBSERVER_ENTER));
            tick(19);
            r.train().occupiedObservers.remove(observer.id);
            tick(2);
            assertEquals(List.of(), heard(r.player(), OBSERVER_EXIT));
            tick(1);
            assertEquals(exits.get(i), heard(r.player(), OBSERVER_EXIT));
            tick(200);
        }
    }

    @Test
    void waypointsAnnounceApproachAndPassButNoDeparture() {
        TestRailway r = railway();
        // Only beta gets a station config here, with a WAYPOINT_APPROACH template that names the
        // schedule's filter; alpha keeps the default.
        StationAnnouncementsAttachments.set((StationBlockEntity) r.host().level.getBlockEntity(r.beta().blockEntityPos),
                StationAnnouncementConfig.normalize(false, Map.of(WAYPOINT_APPROACH,
                        new AnnouncementEventConfig(true, "Approaching {waypoint_name} for {destination_filter}"))));
        Train train = r.train();
        // With waypointMode on, stations are passed rather than stopped at; the first entry's
        // filter Beta-* is what {destination_filter} shows.
        train.navigation.waypointMode = true;
        train.runtime.setSchedule(schedule(true, stop("Beta-*", 0), stop(r.alpha().name, 0)));
        var carriage = train.carriages.get(0).anyAvailableEntity();
        tick(1);
        // After the carriage entity moves 60 blocks east, one tick gives beta's approach text.
        carriage.setPos(carriage.position().x + 60, 65, 3);
        tick(1);
        assertEquals(List.of("Approaching " + r.beta().name + " for Beta-*"), heard(r.player(), WAYPOINT_APPROACH));
        // The pass is announced during the arriveAt call itself, with no tick in between.
        train.arriveAt(r.beta());
        assertEquals(List.of("Passing " + r.beta().name), heard(r.player(), WAYPOINT_PASS));
        tick(200);
        // After 200 ticks the navigation heads for alpha, the schedule's second entry.
        assertEquals(r.alpha(), train.navigation.destination);
        // Moved 40 blocks back west, the train approaches alpha, which has no config, so the
        // default waypoint approach text is used.
        carriage.setPos(carriage.position().x - 40, 65, 3);
        tick(1);
        assertEquals(List.of("Approaching waypoint " + r.alpha().name), heard(r.player(), WAYPOINT_APPROACH));
        train.arriveAt(r.alpha());
        assertEquals(List.of("Passing " + r.alpha().name), heard(r.player(), WAYPOINT_PASS));
        tick(2);
        // Passing waypoints gives none of the ordinary approach, arrive or depart texts.
        for (AnnouncementEventType type : List.of(APPROACH, ARRIVE, DEPART)) {
            assertEquals(List.of(), heard(r.player(), type));
        }
    }

    /** A Play message entry made as Create makes a schedule's entries: from its registered instruction type. */
    private static ScheduleEntry message(String text, int... delays) {
        // The instruction is made by the supplier registered under
        // trainstationannouncements:play_message, so orElseThrow fails the test if no such type is
        // registered.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "play_message");
        TextScheduleInstruction instruction = (TextScheduleInstruction) Schedule.INSTRUCTION_TYPES.stream()
                .filter(type -> type.getFirst().equals(id)).findFirst().orElseThrow().getSecond().get();
        instruction.setLabelText(text);
        ScheduleEntry entry = new ScheduleEntry(instruction);
        // All given delays form one condition group; with no delays the group is an empty list.
        entry.conditions.add(Arrays.stream(delays).<ScheduleWaitCondition>mapToObj(ScheduledDelay::new).toList());
        return entry;
    }

    @Test
    void playMessageIsAnnouncedInTransitAfterItsDelay() {
        TestRailway r = railway();
        // The text's spaces at both ends are dropped in the announcement; the entry has two
        // condition groups, one with delays 30 and 10, the other with 500.
        ScheduleEntry delayed = message("  Mind the gap ", 30, 10);
        delayed.conditions.add(List.of(new ScheduledDelay(500)));
        r.train().runtime.setSchedule(schedule(true, delayed, stop(r.beta().name, 0), message("Welcome"),
                stop(r.alpha().name, 0)));
        // Nothing after 40 ticks, the message on the 41st.
        tick(40);
        assertEquals(List.of(), heard(r.player(), SCHEDULE_MESSAGE));
        tick(1);
        assertEquals(List.of("Mind the gap"), heard(r.player(), SCHEDULE_MESSAGE));
        tick(200);
        // The second message follows the stop at beta and has no delays; it is heard on the third
        // tick after arrival.
        r.train().arriveAt(r.beta());
        tick(2);
        assertEquals(List.of(), heard(r.player(), SCHEDULE_MESSAGE));
        tick(1);
        assertEquals(List.of("Welcome"), heard(r.player(), SCHEDULE_MESSAGE));
    }

    @Test
    void playMessageWithoutARequiredSpeakerTellsTheRidersAtMostEvery200Ticks() {
        set(TSAConfig.REQUIRE_SPEAKER, true);
        TestRailway r = railway();
        // The player rides the first carriage, so the no-speaker notice reaches them on the action
        // bar.
        r.train().carriages.get(0).anyAvailableEntity().addPassenger(r.player());
        r.train().runtime.setSchedule(schedule(true, message("One"), stop(r.beta().name, 0), message("Two"),
                stop(r.alpha().name, 0)));
        tick(2);
        r.train().arriveAt(r.beta());
        tick(3);
        assertEquals(List.of("This train has no Announcement Speaker."),
                r.player().actionBarMessages.stream().map(Component::getString).toList());
        tick(200);
        r.train().arriveAt(r.alpha());
        tick(3);
        // Two messages more than 200 ticks apart give two notices, and no SCHEDULE_MESSAGE packet
        // is sent.
        assertEquals(2, r.player().actionBarMessages.size());
        assertEquals(List.of(), heard(r.player(), SCHEDULE_MESSAGE));
    }
}
