/*
 * Drives server-side train announcements. onTrainTick runs a fixed sequence of per-tick checks:
 * crash, end of track, queued transit interruption, track observers, waypoints, station approach,
 * signal waits and schedule events. Public hooks for crashes, detaches, navigation results, end of
 * track, arrival and departure either open tracker episodes for later ticks or dispatch at once.
 * Per-train state lives in tracker classes keyed by train id, and most checks mark an event done
 * only when dispatch reports SENT. Every dispatch helper picks a template and ends in send, which
 * fills placeholders, posts a cancellable bus event, broadcasts to nearby players and records the
 * time for throttling.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.compat.RailwaysHooks;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementDispatchContext;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.event.TrainAnnouncementDispatchEvent;
import com.welrozo.trainstationannouncements.network.AnnouncementNetworking;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementConfig;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementConfig;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.signal.SignalBlockResolver;
import com.welrozo.trainstationannouncements.station.StationAnnouncementConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.observer.TrackObserver;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.station.GlobalStation;

import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Has no fields of its own; every method is static, and the result of one tick carries to the next
 * only through the tracker classes it calls.
 */
public final class AnnouncementService {

    private AnnouncementService() {}

    /**
     * Runs once per train per server tick. The crash, end-of-track and queued-interrupt steps come
     * before the graph check, so they still run for a train that has left the track graph; the
     * remaining checks need train.graph.
     */
    public static void onTrainTick(Train train, ServerLevel level) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get()) {
            return;
        }

        // An invalid train drops its entry in every tracker and detector, so nothing left over can
        // fire for its id; no announcement is attempted.
        if (train.invalid) {
            TrainAnnouncementTracker.remove(train.id);
            SignalWaitTracker.remove(train.id);
            ScheduleWaitTracker.remove(train.id);
            ScheduleLifecycleTracker.remove(train.id);
            CrashTracker.remove(train.id);
            EndOfTracksTracker.remove(train.id);
            ObserverOccupancyTracker.remove(train.id);
            WaypointVisitTracker.remove(train.id);
            ScheduleMessageTracker.clear(train.id);
            SpeakerSkipFeedback.clear(train.id);
            TrainSpeakerDetector.invalidate(train.id);
            return;
        }

        // tickCrash may open a derail episode before flushPendingTransitInterrupted reads the
        // crash and end-of-track trackers to decide whether a queued interrupt is dropped.
        tickCrash(train, level);
        tickEndOfTracks(train, level);
        flushPendingTransitInterrupted(train, level);

        // Off the graph, the observer occupancy record is removed and the graph-dependent checks
        // below are skipped for this tick.
        if (train.graph == null) {
            ObserverOccupancyTracker.remove(train.id);
            return;
        }

        tickObservers(train, level);
        tickWaypoints(train, level);
        tickTransitRestored(train, level);
        tickApproach(train, level);
        tickSignalWait(train, level);
        tickScheduleEvents(train, level);

        // Schedule-supplied messages waiting in ScheduleMessageTracker are only driven while the
        // train has a runtime.
        if (train.runtime != null && ScheduleMessageTracker.hasPending(train.id)) {
            ScheduleMessageTracker.onRuntimeTick(train, train.runtime, level);
        }
    }

    /**
     * Diffs train.occupiedObservers against the previous tick through ObserverOccupancyTracker,
     * then dispatches an enter event for each newly occupied observer and an exit event for each
     * one left. The tracker is advanced before the shouldAnnounce gate, so transitions that arise
     * while announcing is blocked are not kept here for later dispatch.
     */
    private static void tickObservers(Train train, ServerLevel level) {
        // Without a graph, keep the occupancy tracker in sync but dispatch nothing.
        if (train.graph == null) {
            ObserverOccupancyTracker.tick(train.id, train.occupiedObservers);
            return;
        }
        ObserverOccupancyTracker.Transitions transitions =
                ObserverOccupancyTracker.tick(train.id, train.occupiedObservers);
        if (transitions.entered().isEmpty() && transitions.exited().isEmpty()) {
            return;
        }
        // Honour the global kill-switch even though observers have their own per-observer config.
        if (!shouldAnnounce(train)) {
            return;
        }
        for (UUID observerId : transitions.entered()) {
            dispatchObserver(train, level, observerId, AnnouncementEventTypes.OBSERVER_ENTER);
        }
        for (UUID observerId : transitions.exited()) {
            dispatchObserver(train, level, observerId, AnnouncementEventTypes.OBSERVER_EXIT);
        }
    }

    /**
     * Looks the observer up by id in the train's graph. A missing point, an event disabled in the
     * observer's config, a throttled event type or a blank template each end the dispatch without
     * sending. The station name placeholder uses the current station, else the navigation
     * destination.
     */
    private static void dispatchObserver(Train train, ServerLevel level, UUID observerId,
                                         AnnouncementEventType type) {
        TrackObserver observer =
                train.graph.getPoint(EdgePointType.OBSERVER, observerId);
        if (observer == null) {
            return;
        }
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }

        // Without a block-entity position, each coordinate renders as "?" and the combined
        // position as "unknown". The config also falls back to defaults, because observer configs
        // are looked up by position.
        BlockPos pos = observer.getBlockEntityPos();
        String x = pos == null ? "?" : Integer.toString(pos.getX());
        String y = pos == null ? "?" : Integer.toString(pos.getY());
        String z = pos == null ? "?" : Integer.toString(pos.getZ());
        String observerPos = pos == null ? "unknown" : x + ", " + y + ", " + z;
        ObserverAnnouncementConfig config = pos == null
                ? ObserverAnnouncementConfig.defaults()
                : ObserverAnnouncementsAttachments.get(pos, level);
        String observerName = config.displayName();
        if (observerName.isBlank()) {
            observerName = "Checkpoint";
        }
        // Map.of rejects null keys and values, which is why each coordinate is already turned into
        // a string above.
        AnnouncementDispatchContext context = new AnnouncementDispatchContext(Map.of(
                "observer_x",    x,
                "observer_y",    y,
                "observer_z",    z,
                "observer_pos",  observerPos,
                "observer_id",   observerId.toString(),
                "observer_name", observerName
        ));

        if (!config.enabledFor(type)) {
            return;
        }
        // The throttle is per train and per event type. A throttled observer event is dropped
        // here; nothing queues it for a later tick.
        if (!TrainAnnouncementTracker.canAnnounce(train.id, level.getGameTime(), type)) {
            TrainStationAnnouncements.LOGGER.debug(
                    "Skipping [{}] for train {} — minimum interval not elapsed for this event type.",
                    type, train.id);
            return;
        }
        String template = config.templateFor(type);
        if (template == null || template.isBlank()) {
            return;
        }
        send(train, station, type, template, level, context);
    }

    /**
     * Applies only when the Railways integration is loaded and the train runs in waypoint mode.
     * Distance is a straight line from a carriage entity to the centre of the destination's block.
     * WAYPOINT_APPROACH is sent once the distance is at or below APPROACH_DISTANCE.
     */
    private static void tickWaypoints(Train train, ServerLevel level) {
        if (!RailwaysHooks.isLoaded()) {
            return;
        }
        // Nothing to do when both waypoint events are globally disabled.
        boolean approachEnabled = GlobalEventSettings.isEnabled(AnnouncementEventTypes.WAYPOINT_APPROACH);
        boolean passEnabled = GlobalEventSettings.isEnabled(AnnouncementEventTypes.WAYPOINT_PASS);
        // passEnabled only affects this early return. WAYPOINT_PASS itself is dispatched from
        // onArrive, not here.
        if (!approachEnabled && !passEnabled) {
            return;
        }
        if (!RailwaysHooks.isWaypointMode(train)) {
            return;
        }
        GlobalStation destination = train.navigation == null ? null : train.navigation.destination;
        if (destination == null || destination.assembling) {
            return;
        }
        StationAnnouncementConfig stationConfig = StationAnnouncementsAttachments.get(destination, level);
        // Reports the current destination id each tick, before the approached flag is read, so the
        // tracker can tie that flag to this destination.
        WaypointVisitTracker.onDestinationChanged(train.id, destination.id);

        boolean stationApproachEnabled = stationConfig.enabledFor(AnnouncementEventTypes.WAYPOINT_APPROACH);
        if (!stationApproachEnabled || WaypointVisitTracker.hasApproached(train.id)) {
            return;
        }
        if (!shouldAnnounce(train)) {
            return;
        }
        // Worked example with a threshold of 100: a previous distance of 120 and a current one of
        // 95 sets crossedThreshold. A train first measured at 60 sets insideWithoutAnnounce
        // instead, so it still gets one approach announcement.
        double distance = waypointDistance(train, destination);
        if (distance < 0) {
            // No carriage entity or waypoint block position available this tick.
            return;
        }
        double previousDistance = WaypointVisitTracker.getLastDistance(train.id);
        int threshold = TSAConfig.APPROACH_DISTANCE.get();

        boolean crossedThreshold = previousDistance > threshold && distance <= threshold;
        boolean insideWithoutAnnounce = distance <= threshold
                && !WaypointVisitTracker.hasApproached(train.id);
        if (!crossedThreshold && !insideWithoutAnnounce) {
            WaypointVisitTracker.recordDistance(train.id, distance);
            return;
        }

        DispatchOutcome approach = dispatchWaypoint(
                train, destination, AnnouncementEventTypes.WAYPOINT_APPROACH, level);
        // Only a SENT outcome marks the approach. A throttled, cancelled or failed send is
        // therefore attempted again on later ticks while the train stays inside the threshold.
        if (approach == DispatchOutcome.SENT) {
            WaypointVisitTracker.markApproached(train.id);
        }
        // Stored on every path, so the next tick's crossing test compares against this tick's
        // distance.
        WaypointVisitTracker.recordDistance(train.id, distance);
    }

    /**
     * Returns -1 as a sentinel when the station has no block position or no carriage has an
     * available entity. Otherwise the first carriage in train order with an entity decides the
     * distance, even if a later carriage is nearer.
     */
    private static double waypointDistance(Train train, GlobalStation destination) {
        BlockPos stationPos = destination.getBlockEntityPos();
        if (stationPos == null) {
            return -1;
        }
        Vec3 stationCenter = Vec3.atCenterOf(stationPos);
        for (Carriage carriage : train.carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity == null) {
                continue;
            }
            return entity.position().distanceTo(stationCenter);
        }
        return -1;
    }

    /**
     * Fills waypoint_name and destination_filter. When the filter is blank, the waypoint name is
     * used for both, so a waypoint named "Yard" with no filter gives "Yard" twice. The enable
     * check and the template come from the waypoint's own station config. No per-type throttle
     * check runs on this path before send.
     */
    private static DispatchOutcome dispatchWaypoint(
            Train train, GlobalStation waypoint, AnnouncementEventType type, ServerLevel level) {
        String waypointName = waypoint != null && waypoint.name != null ? waypoint.name : "Waypoint";
        // The result is read with isBlank and no null check, so destinationFilter must return a
        // non-null string.
        String filter = RailwaysHooks.destinationFilter(train.runtime);
        AnnouncementDispatchContext context = new AnnouncementDispatchContext(Map.of(
                "waypoint_name", waypointName,
                "destination_filter", filter.isBlank() ? waypointName : filter
        ));
        // Prefer the station the train is currently at, falling back to the waypoint.
        GlobalStation station = train.getCurrentStation();
        if (station == null) {
            station = waypoint;
        }
        // The per-stop template comes from the waypoint's own config.
        StationAnnouncementConfig config = StationAnnouncementsAttachments.get(waypoint, level);
        if (!config.enabledFor(type)) {
            return DispatchOutcome.DISABLED;
        }
        String template = config.templateFor(type);
        if (template == null || template.isBlank()) {
            return DispatchOutcome.DISABLED;
        }
        return send(train, station, type, template, level, context);
    }

    /**
     * Non-waypoint trains use the navigation's distance to the destination along the track. The
     * approach is attempted once per destination and marked after any outcome except THROTTLED. A
     * disabled station event or a blank template therefore uses it up, while a throttled attempt
     * comes back on the next tick through insideWithoutAnnounce.
     */
    private static void tickApproach(Train train, ServerLevel level) {
        if (RailwaysHooks.isWaypointMode(train)) {
            return;
        }
        GlobalStation destination = train.navigation.destination;
        if (destination == null || destination.assembling) {
            return;
        }
        // Registered every tick before hasApproached is read, so the approached flag can be tied
        // to this destination id.
        TrainAnnouncementTracker.onDestinationChanged(train.id, destination.id);

        double distance     = train.navigation.distanceToDestination;
        double previousDistance = TrainAnnouncementTracker.getLastDistance(train.id);
        int threshold = TSAConfig.APPROACH_DISTANCE.get();

        boolean crossedThreshold = previousDistance > threshold && distance <= threshold;
        boolean insideWithoutAnnounce = distance <= threshold
                && !TrainAnnouncementTracker.hasApproached(train.id);
        if (!crossedThreshold && !insideWithoutAnnounce) {
            TrainAnnouncementTracker.recordDistance(train.id, distance);
            return;
        }

        // Reached when the threshold is crossed again after the approach was already handled. For
        // example, with a threshold of 100 a distance that rose to 110 and now falls to 90 on the
        // same destination; only the distance is updated.
        if (TrainAnnouncementTracker.hasApproached(train.id)) {
            TrainAnnouncementTracker.recordDistance(train.id, distance);
            return;
        }

        // A blocked gate does not mark the approach, so it can still fire later for this
        // destination if the gate opens while the train is inside the radius.
        if (!shouldAnnounce(train)) {
            TrainAnnouncementTracker.recordDistance(train.id, distance);
            return;
        }

        DispatchOutcome outcome = dispatchStation(train, destination, AnnouncementEventTypes.APPROACH, level);
        if (outcome != DispatchOutcome.THROTTLED) {
            // A throttled attempt is retried on a later tick; any other outcome
            // uses up the approach announcement.
            TrainAnnouncementTracker.markApproached(train.id);
        }
        TrainAnnouncementTracker.recordDistance(train.id, distance);
    }

    /**
     * While navigation reports a wait at a signal, finds that signal's config through its nearest
     * block. SignalWaitTracker then decides from the ticks waited whether the first delay or
     * another repeat is due. A train that is not waiting clears its signal-wait entry.
     */
    private static void tickSignalWait(Train train, ServerLevel level) {
        if (!shouldAnnounce(train)) {
            return;
        }
        // The pair holds the signal id and a flag; only the id is read here.
        Pair<UUID, Boolean> waiting = train.navigation.waitingForSignal;
        if (waiting == null || waiting.getFirst() == null) {
            SignalWaitTracker.clear(train.id);
            return;
        }

        UUID signalId            = waiting.getFirst();
        int  ticksWaiting        = train.navigation.ticksWaitingForSignal;
        SignalBoundary signal    = train.graph.getPoint(EdgePointType.SIGNAL, signalId);
        // nearestBlock gets the signal even when the graph lookup returned null. With no block
        // found, defaults are used, because signal configs are attached by position.
        BlockPos signalPos       = SignalBlockResolver.nearestBlock(signal, train, level);
        SignalAnnouncementConfig config = signalPos == null
                ? SignalAnnouncementConfig.defaults()
                : SignalAnnouncementsAttachments.get(signalPos, level);
        int  firstDelaySeconds   = config.resolvedFirstDelaySeconds();
        int  repeatSeconds       = config.resolvedRepeatIntervalSeconds();

        // The wait is given in ticks and the delays in seconds; relating the two is left to
        // SignalWaitTracker.
        if (!SignalWaitTracker.shouldAnnounce(train.id, signalId, ticksWaiting, firstDelaySeconds, repeatSeconds)) {
            return;
        }

        DispatchOutcome outcome = dispatchSignal(train, level, signalId, signal, signalPos, config, ticksWaiting);
        // Only a SENT outcome is recorded against this signal and wait length; any other outcome
        // leaves the tracker as it was.
        if (outcome == DispatchOutcome.SENT) {
            SignalWaitTracker.markAnnounced(train.id, signalId, ticksWaiting);
        }
    }

    /**
     * Checks run in order: the global signal-wait switch, a missing signal, the signal's own
     * toggle, the per-type throttle. Only then are placeholders built, so a disabled signal is
     * reported as DISABLED rather than THROTTLED.
     */
    private static DispatchOutcome dispatchSignal(Train train, ServerLevel level, UUID signalId,
                                                  SignalBoundary signal, BlockPos signalPos,
                                                  SignalAnnouncementConfig config, int ticksWaiting) {
        if (!TSAConfig.SIGNAL_WAIT_ENABLED.get()) {
            return DispatchOutcome.DISABLED;
        }
        if (signal == null) {
            return DispatchOutcome.DISABLED;
        }
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }
        AnnouncementEventType type = AnnouncementEventTypes.SIGNAL_WAIT;
        if (!config.enabledFor(type)) {
            return DispatchOutcome.DISABLED;
        }
        if (!TrainAnnouncementTracker.canAnnounce(train.id, level.getGameTime(), type)) {
            TrainStationAnnouncements.LOGGER.debug(
                    "Skipping [{}] for train {} — minimum interval not elapsed for this event type.",
                    type, train.id);
            return DispatchOutcome.THROTTLED;
        }
        String signalName = config.displayName();
        if (signalName.isBlank()) {
            signalName = "Signal";
        }
        String x = signalPos == null ? "?" : Integer.toString(signalPos.getX());
        String y = signalPos == null ? "?" : Integer.toString(signalPos.getY());
        String z = signalPos == null ? "?" : Integer.toString(signalPos.getZ());
        String signalPosStr = signalPos == null ? "unknown" : x + ", " + y + ", " + z;
        // Ticks run at 20 per second and the division truncates, so 130 ticks gives "6". Math.max
        // keeps a negative counter from showing below zero.
        AnnouncementDispatchContext context = new AnnouncementDispatchContext(Map.of(
                "signal_x", x,
                "signal_y", y,
                "signal_z", z,
                "signal_pos", signalPosStr,
                "signal_id", signalId.toString(),
                "signal_name", signalName,
                "wait_seconds", Integer.toString(Math.max(0, ticksWaiting / 20))
        ));
        String template = config.templateFor(type);
        if (template == null || template.isBlank()) {
            return DispatchOutcome.DISABLED;
        }
        return send(train, station, type, template, level, context);
    }

    /**
     * A train without a runtime or schedule clears its schedule-wait entry. A running schedule,
     * neither paused nor completed, is reported to ScheduleLifecycleTracker on every tick, before
     * the completion check reads that tracker.
     */
    private static void tickScheduleEvents(Train train, ServerLevel level) {
        ScheduleRuntime runtime = train.runtime;
        if (runtime == null || runtime.schedule == null) {
            ScheduleWaitTracker.clear(train.id);
            return;
        }
        if (!runtime.paused && !runtime.completed) {
            ScheduleLifecycleTracker.onScheduleReset(train.id);
        }
        tickScheduleComplete(train, runtime, level);
        tickScheduleWait(train, runtime, level);
    }

    /**
     * Gated by shouldAnnounceComplete, and markCompleteAnnounced is called only after SENT. A send
     * that does not go out is tried again on the next tick while runtime.completed stays true.
     */
    private static void tickScheduleComplete(Train train, ScheduleRuntime runtime, ServerLevel level) {
        if (!TSAConfig.SCHEDULE_COMPLETE_ENABLED.get()) {
            return;
        }
        if (!shouldAnnounce(train)) {
            return;
        }
        if (!runtime.completed) {
            return;
        }
        if (!ScheduleLifecycleTracker.shouldAnnounceComplete(train.id)) {
            return;
        }
        GlobalStation station = train.getCurrentStation();
        DispatchOutcome outcome = dispatchGlobal(train, station,
                AnnouncementEventTypes.SCHEDULE_COMPLETE, level, AnnouncementDispatchContext.EMPTY);
        if (outcome == DispatchOutcome.SENT) {
            ScheduleLifecycleTracker.markCompleteAnnounced(train.id);
        }
    }

    /**
     * Covers the wait at a stop whose schedule entry has conditions. While the feature is off or
     * the gate is blocked, an ongoing dwell keeps its counter but does not advance it; the counter
     * is cleared only once the dwell ends.
     */
    private static void tickScheduleWait(Train train, ScheduleRuntime runtime, ServerLevel level) {
        boolean waitEnabled = TSAConfig.SCHEDULE_WAIT_ENABLED.get()
                || TSAConfig.SCHEDULE_WAIT_REASON_ENABLED.get();
        if (!waitEnabled) {
            if (!isScheduleDwelling(runtime)) {
                ScheduleWaitTracker.clear(train.id);
            }
            return;
        }
        if (!shouldAnnounce(train)) {
            if (!isScheduleDwelling(runtime)) {
                ScheduleWaitTracker.clear(train.id);
            }
            return;
        }
        if (!isScheduleDwelling(runtime)) {
            ScheduleWaitTracker.clear(train.id);
            return;
        }

        // The current entry index is the episode key, so the tracker can tell a wait at one
        // schedule entry from a wait at the next.
        int episodeKey = runtime.currentEntry;
        int ticksWaiting = ScheduleWaitTracker.tickWaiting(train.id, episodeKey);
        int firstDelay = TSAConfig.SCHEDULE_WAIT_FIRST_DELAY_SECONDS.get();
        int repeat = TSAConfig.SCHEDULE_WAIT_REPEAT_INTERVAL_SECONDS.get();
        if (!ScheduleWaitTracker.shouldAnnounce(train.id, episodeKey, ticksWaiting, firstDelay, repeat)) {
            return;
        }

        GlobalStation station = train.getCurrentStation();
        // The reason is resolved before the type is chosen, because the choice depends on whether
        // the reason text is blank.
        String waitReason = resolveWaitReason(runtime, level);
        AnnouncementEventType type = selectScheduleWaitType(waitReason);
        // Null only when neither wait switch is on at the moment it is read.
        if (type == null) {
            return;
        }
        // resolveWaitReason returns an empty string rather than null, which keeps Map.of from
        // rejecting the wait_reason value.
        AnnouncementDispatchContext context = new AnnouncementDispatchContext(Map.of(
                "wait_seconds", Integer.toString(Math.max(0, ticksWaiting / 20)),
                "wait_reason", waitReason,
                "schedule_entry", Integer.toString(episodeKey)
        ));
        DispatchOutcome outcome = dispatchGlobal(train, station, type, level, context);
        if (outcome == DispatchOutcome.SENT) {
            ScheduleWaitTracker.markAnnounced(train.id, episodeKey, ticksWaiting);
        }
    }

    /**
     * True only for an active schedule in POST_TRANSIT whose current entry exists, supports
     * conditions and has at least one condition. An out-of-range currentEntry counts as not
     * dwelling instead of being indexed.
     */
    private static boolean isScheduleDwelling(ScheduleRuntime runtime) {
        if (runtime.paused || runtime.completed) {
            return false;
        }
        if (runtime.state != ScheduleRuntime.State.POST_TRANSIT) {
            return false;
        }
        if (runtime.currentEntry < 0 || runtime.currentEntry >= runtime.schedule.entries.size()) {
            return false;
        }
        var entry = runtime.schedule.entries.get(runtime.currentEntry);
        if (!entry.instruction.supportsConditions()) {
            return false;
        }
        var conditions = entry.conditions;
        return conditions != null && !conditions.isEmpty();
    }

    /**
     * Reads Create's waiting-status text for the runtime. A null status gives "", and any runtime
     * exception is logged at debug and also gives "", so a bad status does not abort the train's
     * tick.
     */
    private static String resolveWaitReason(ScheduleRuntime runtime, ServerLevel level) {
        try {
            var status = runtime.getWaitingStatus(level);
            return status == null ? "" : status.getString().trim();
        } catch (RuntimeException exception) {
            TrainStationAnnouncements.LOGGER.debug("Failed to resolve schedule wait status: {}", exception.toString());
            return "";
        }
    }

    /**
     * Prefers the reason event when it is enabled and there is text, then the plain wait event,
     * and uses the reason event with empty text only when the plain one is off. With both on and
     * an empty reason the result is SCHEDULE_WAIT; with only the reason event on it is
     * SCHEDULE_WAIT_REASON.
     */
    private static AnnouncementEventType selectScheduleWaitType(String waitReason) {
        boolean reasonEnabled = TSAConfig.SCHEDULE_WAIT_REASON_ENABLED.get();
        boolean waitEnabled = TSAConfig.SCHEDULE_WAIT_ENABLED.get();
        boolean hasReason = waitReason != null && !waitReason.isBlank();
        if (reasonEnabled && hasReason) {
            return AnnouncementEventTypes.SCHEDULE_WAIT_REASON;
        }
        if (waitEnabled) {
            return AnnouncementEventTypes.SCHEDULE_WAIT;
        }
        if (reasonEnabled) {
            return AnnouncementEventTypes.SCHEDULE_WAIT_REASON;
        }
        return null;
    }

    /**
     * Runs the crash episode timer. An episode opens here with cause DERAIL while the train is
     * derailed, or from onCrash or onDetachedFromTracks. Each tick it stays open, the counter
     * advances, and TRAIN_CRASH is sent when CrashTracker reports the first delay or a repeat as
     * due.
     */
    private static void tickCrash(Train train, ServerLevel level) {
        // Once the train is back on a graph and not derailed, close any open episode
        // and announce the resolution if the crash itself was announced.
        if (!train.derailed && train.graph != null) {
            if (CrashTracker.hasEpisode(train.id)) {
                // Read before clear, so the resolved message depends on the episode that just
                // closed.
                boolean announcedCrash = CrashTracker.hasAnnounced(train.id);
                CrashTracker.clear(train.id);
                if (announcedCrash) {
                    tryDispatchCrashResolved(train, level);
                }
            }
            return;
        }
        // With crash announcements off, no derail episode is opened and an open one is neither
        // advanced nor announced. It is still closed above once the train recovers.
        if (!TSAConfig.TRAIN_CRASH_ENABLED.get()) {
            return;
        }
        if (train.derailed) {
            CrashTracker.beginEpisodeIfAbsent(train.id, CrashTracker.Cause.DERAIL);
        }
        if (!CrashTracker.hasEpisode(train.id)) {
            return;
        }
        int ticksDerailed = CrashTracker.tickDerailed(train.id);
        // The first delay depends on how the episode began, while repeats use one shared interval.
        int firstDelay = firstDelayForCause(CrashTracker.getCause(train.id));
        int repeat = TSAConfig.TRAIN_CRASH_REPEAT_INTERVAL_SECONDS.get();
        if (!CrashTracker.shouldAnnounce(train.id, ticksDerailed, firstDelay, repeat)) {
            return;
        }
        if (!shouldAnnounce(train)) {
            return;
        }
        DispatchOutcome outcome = tryDispatchCrash(train, level, ticksDerailed);
        if (outcome == DispatchOutcome.SENT) {
            CrashTracker.markAnnounced(train.id, ticksDerailed);
        }
    }

    /**
     * A detach waits at least TRAIN_CRASH_DETACH_CONFIRM_SECONDS before its first announcement.
     * With a base of 3 and a confirm time of 10 it waits 10; with a base of 15 it stays 15. Crash
     * and derail episodes use the base.
     */
    private static int firstDelayForCause(CrashTracker.Cause cause) {
        int base = TSAConfig.TRAIN_CRASH_FIRST_DELAY_SECONDS.get();
        if (cause == CrashTracker.Cause.DETACH) {
            return Math.max(base, TSAConfig.TRAIN_CRASH_DETACH_CONFIRM_SECONDS.get());
        }
        return base;
    }

    /**
     * Hook for a collision; opens a CRASH episode that tickCrash announces on later ticks.
     */
    public static void onCrash(Train train, ServerLevel level) {
        startCrashEpisode(train, level, CrashTracker.Cause.CRASH);
    }

    /**
     * Hook for leaving the tracks; opens a DETACH episode, which waits for the longer confirm
     * delay.
     */
    public static void onDetachedFromTracks(Train train, ServerLevel level) {
        startCrashEpisode(train, level, CrashTracker.Cause.DETACH);
    }

    /**
     * Only opens the episode; announcing is left to tickCrash. A detach with a running schedule
     * may first queue a transit-interrupted message, even when crash announcements are off.
     * acceptCrashCall receives the game time and TRAIN_CRASH_COOLDOWN_SECONDS and can refuse the
     * call, in which case no new episode begins.
     */
    private static void startCrashEpisode(Train train, ServerLevel level, CrashTracker.Cause cause) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get() || train.invalid) {
            return;
        }
        // The interrupt is only queued. flushPendingTransitInterrupted decides on a later tick and
        // drops it while the train is derailed or a crash or end-of-track episode suppresses it.
        if (cause == CrashTracker.Cause.DETACH && TSAConfig.TRANSIT_INTERRUPTED_ENABLED.get()) {
            ScheduleRuntime runtime = train.runtime;
            if (runtime != null && runtime.schedule != null
                    && ScheduleLifecycleTracker.shouldAnnounceInterrupted(
                    train.id, level.getGameTime(), TSAConfig.MIN_INTERVAL_SECONDS.get())) {
                ScheduleLifecycleTracker.enqueuePendingInterrupt(train.id, level.getGameTime());
            }
        }
        if (!TSAConfig.TRAIN_CRASH_ENABLED.get()) {
            return;
        }
        if (!CrashTracker.acceptCrashCall(train.id, level.getGameTime(),
                TSAConfig.TRAIN_CRASH_COOLDOWN_SECONDS.get())) {
            return;
        }
        CrashTracker.beginEpisode(train.id, cause);
        // Crash causes clear any interrupt queued for this train; a detach keeps the one it may
        // have queued above.
        if (cause == CrashTracker.Cause.CRASH || cause == CrashTracker.Cause.DERAIL) {
            ScheduleLifecycleTracker.clearPendingInterrupt(train.id);
        }
    }

    /**
     * Uses the global TRAIN_CRASH template, with wait_seconds giving the episode's ticks in whole
     * seconds, for example 250 ticks as "12".
     */
    private static DispatchOutcome tryDispatchCrash(Train train, ServerLevel level, int ticksDerailed) {
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }
        AnnouncementDispatchContext context = new AnnouncementDispatchContext(Map.of(
                "wait_seconds", Integer.toString(Math.max(0, ticksDerailed / 20))
        ));
        return dispatchGlobal(train, station, AnnouncementEventTypes.TRAIN_CRASH, level, context);
    }

    /**
     * Attempted once when an announced episode closes. Its outcome is ignored, so a throttled or
     * failed resolution message is not tried again.
     */
    private static void tryDispatchCrashResolved(Train train, ServerLevel level) {
        if (!TSAConfig.TRAIN_CRASH_RESOLVED_ENABLED.get()) {
            return;
        }
        if (!shouldAnnounce(train)) {
            return;
        }
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }
        dispatchGlobal(train, station, AnnouncementEventTypes.TRAIN_CRASH_RESOLVED, level,
                AnnouncementDispatchContext.EMPTY);
    }

    /**
     * Queues, rather than sends, an interrupt for a scheduled train in or about to start transit.
     * A derailed train, a crash episode that suppresses it, or an end-of-track episode clears any
     * queued interrupt instead. MIN_INTERVAL_SECONDS goes to shouldAnnounceInterrupted, which can
     * refuse a new entry.
     */
    public static void onTransitInterrupted(Train train, ServerLevel level) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get()
                || !TSAConfig.TRANSIT_INTERRUPTED_ENABLED.get()) {
            return;
        }
        if (train.invalid) {
            return;
        }
        if (train.derailed || CrashTracker.suppressesTransitInterrupt(train.id)
                || EndOfTracksTracker.hasEpisode(train.id)) {
            ScheduleLifecycleTracker.clearPendingInterrupt(train.id);
            return;
        }
        ScheduleRuntime runtime = train.runtime;
        if (runtime == null || runtime.schedule == null) {
            return;
        }
        if (runtime.state != ScheduleRuntime.State.IN_TRANSIT
                && runtime.state != ScheduleRuntime.State.PRE_TRANSIT) {
            return;
        }
        if (!ScheduleLifecycleTracker.shouldAnnounceInterrupted(
                train.id, level.getGameTime(), TSAConfig.MIN_INTERVAL_SECONDS.get())) {
            return;
        }
        ScheduleLifecycleTracker.enqueuePendingInterrupt(train.id, level.getGameTime());
    }

    /**
     * Queues like onTransitInterrupted but has no runtime or state requirement. A suppressing
     * condition only returns here and does not clear an interrupt already queued.
     */
    public static void onFailedNavigation(Train train, ServerLevel level) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get()
                || !TSAConfig.TRANSIT_INTERRUPTED_ENABLED.get()) {
            return;
        }
        if (train.invalid) {
            return;
        }
        if (train.derailed || CrashTracker.suppressesTransitInterrupt(train.id)
                || EndOfTracksTracker.hasEpisode(train.id)) {
            return;
        }
        if (!ScheduleLifecycleTracker.shouldAnnounceInterrupted(
                train.id, level.getGameTime(), TSAConfig.MIN_INTERVAL_SECONDS.get())) {
            return;
        }
        ScheduleLifecycleTracker.enqueuePendingInterrupt(train.id, level.getGameTime());
    }

    /**
     * Sends TRANSIT_RESTORED at once if the lifecycle tracker is awaiting it; otherwise
     * tickTransitRestored keeps checking on each tick.
     */
    public static void onSuccessfulNavigation(Train train, ServerLevel level) {
        tryDispatchTransitRestored(train, level);
    }

    /**
     * Opens an end-of-track episode and drops any queued interrupt, since running out of track is
     * announced as END_OF_TRACKS instead.
     */
    public static void onEndOfTrack(Train train, ServerLevel level) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get() || !TSAConfig.END_OF_TRACKS_ENABLED.get()) {
            return;
        }
        if (train.invalid) {
            return;
        }
        ScheduleLifecycleTracker.clearPendingInterrupt(train.id);
        EndOfTracksTracker.beginEpisode(train.id);
    }

    /**
     * Closes the end-of-track episode. It accepts a null train and needs no level because it sends
     * nothing.
     */
    public static void onTrackOk(Train train) {
        if (train != null) {
            EndOfTracksTracker.clear(train.id);
        }
    }

    /**
     * Sends a queued TRANSIT_INTERRUPTED. The suppression test comes before
     * consumePendingInterrupt, so a derail, crash or end-of-track episode discards the queue
     * outright. consumePendingInterrupt gets the current game time and decides whether an entry is
     * released this tick. Once it returns true, a disabled switch, blocked gate or missing
     * schedule drops the message, since nothing re-queues it here.
     */
    private static void flushPendingTransitInterrupted(Train train, ServerLevel level) {
        if (train.derailed || CrashTracker.suppressesTransitInterrupt(train.id)
                || EndOfTracksTracker.hasEpisode(train.id)) {
            ScheduleLifecycleTracker.clearPendingInterrupt(train.id);
            return;
        }
        if (!ScheduleLifecycleTracker.consumePendingInterrupt(train.id, level.getGameTime())) {
            return;
        }
        if (!TSAConfig.TRANSIT_INTERRUPTED_ENABLED.get()) {
            return;
        }
        if (!shouldAnnounce(train)) {
            return;
        }
        ScheduleRuntime runtime = train.runtime;
        if (runtime == null || runtime.schedule == null) {
            return;
        }
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }
        DispatchOutcome outcome = dispatchGlobal(train, station,
                AnnouncementEventTypes.TRANSIT_INTERRUPTED, level, AnnouncementDispatchContext.EMPTY);
        // Only a SENT interrupt is recorded, together with the game time.
        if (outcome == DispatchOutcome.SENT) {
            ScheduleLifecycleTracker.markInterrupted(train.id, level.getGameTime());
        }
    }

    /**
     * Per-tick fallback for the restored message, tried only once the train has a navigation
     * destination again.
     */
    private static void tickTransitRestored(Train train, ServerLevel level) {
        if (!ScheduleLifecycleTracker.awaitingRestore(train.id)) {
            return;
        }
        if (train.navigation == null || train.navigation.destination == null) {
            return;
        }
        tryDispatchTransitRestored(train, level);
    }

    private static void tryDispatchTransitRestored(Train train, ServerLevel level) {
        if (!ScheduleLifecycleTracker.awaitingRestore(train.id)) {
            return;
        }
        if (!TSAConfig.TRANSIT_RESTORED_ENABLED.get()) {
            return;
        }
        if (!shouldAnnounce(train)) {
            return;
        }
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }
        DispatchOutcome outcome = dispatchGlobal(train, station,
                AnnouncementEventTypes.TRANSIT_RESTORED, level, AnnouncementDispatchContext.EMPTY);
        // markRestored runs only after SENT, so an unsent restore stays awaited and
        // tickTransitRestored tries again on the next tick.
        if (outcome == DispatchOutcome.SENT) {
            ScheduleLifecycleTracker.markRestored(train.id);
        }
    }

    /**
     * Repeats END_OF_TRACKS while the episode lasts. The first delay passed is 0, so the tracker
     * alone decides when the first one is due, and END_OF_TRACKS_REPEAT_INTERVAL_SECONDS spaces
     * the rest. For example, 400 blocked ticks gives wait_seconds "20".
     */
    private static void tickEndOfTracks(Train train, ServerLevel level) {
        if (!EndOfTracksTracker.hasEpisode(train.id)) {
            return;
        }
        if (!TSAConfig.END_OF_TRACKS_ENABLED.get()) {
            return;
        }
        int ticksBlocked = EndOfTracksTracker.tickBlocked(train.id);
        int repeat = TSAConfig.END_OF_TRACKS_REPEAT_INTERVAL_SECONDS.get();
        if (!EndOfTracksTracker.shouldAnnounce(train.id, ticksBlocked, 0, repeat)) {
            return;
        }
        if (!shouldAnnounce(train)) {
            return;
        }
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }
        AnnouncementDispatchContext context = new AnnouncementDispatchContext(Map.of(
                "wait_seconds", Integer.toString(Math.max(0, ticksBlocked / 20))
        ));
        DispatchOutcome outcome = dispatchGlobal(train, station,
                AnnouncementEventTypes.END_OF_TRACKS, level, context);
        if (outcome == DispatchOutcome.SENT) {
            EndOfTracksTracker.markAnnounced(train.id, ticksBlocked);
        }
    }

    /**
     * In waypoint mode, sends WAYPOINT_PASS once per waypoint and returns. Otherwise sends ARRIVE
     * once per stop, marked only on SENT, so a later call for the same stop can try again.
     */
    public static void onArrive(Train train, GlobalStation station, ServerLevel level) {
        if (!shouldAnnounce(train)) {
            return;
        }

        if (station == null || station.assembling) {
            return;
        }

        if (RailwaysHooks.isWaypointMode(train)) {
            // Waypoint mode: announce the pass once per destination.
            StationAnnouncementConfig config = StationAnnouncementsAttachments.get(station, level);
            if (!config.enabledFor(AnnouncementEventTypes.WAYPOINT_PASS)) {
                return;
            }
            // Called before hasPassed, so a flag left from the previous waypoint is cleared first.
            WaypointVisitTracker.onDestinationChanged(train.id, station.id);
            if (WaypointVisitTracker.hasPassed(train.id)) {
                return;
            }
            DispatchOutcome outcome = dispatchWaypoint(
                    train, station, AnnouncementEventTypes.WAYPOINT_PASS, level);
            if (outcome == DispatchOutcome.SENT) {
                WaypointVisitTracker.markPassed(train.id);
            }
            return;
        }

        // Announce arrival only once per stop.
        if (TrainAnnouncementTracker.hasArrived(train.id)) {
            return;
        }

        // dispatchStation applies the station toggle, then the per-type throttle, then the
        // station's template.
        DispatchOutcome outcome = dispatchStation(train, station, AnnouncementEventTypes.ARRIVE, level);
        if (outcome == DispatchOutcome.SENT) {
            TrainAnnouncementTracker.markArrived(train.id);
        }
        // The speaker detector is invalidated whatever the outcome of the dispatch, including when
        // it was throttled.
        TrainSpeakerDetector.invalidate(train.id);
    }

    /**
     * Departure counterpart of onArrive. Waypoint trains return before any tracker or detector is
     * touched.
     */
    public static void onDepart(Train train, GlobalStation station, ServerLevel level) {
        if (!shouldAnnounce(train)) {
            return;
        }

        if (station == null || station.assembling) {
            return;
        }

        if (RailwaysHooks.isWaypointMode(train)) {
            // Waypoint nodes do not emit depart announcements.
            return;
        }

        // Announce departure only once per stop.
        if (TrainAnnouncementTracker.hasDeparted(train.id)) {
            return;
        }

        DispatchOutcome outcome = dispatchStation(train, station, AnnouncementEventTypes.DEPART, level);
        if (outcome == DispatchOutcome.SENT) {
            TrainAnnouncementTracker.markDeparted(train.id);
        }
        // Invalidated after every attempt that gets past the waypoint and hasDeparted checks,
        // whatever the outcome.
        TrainSpeakerDetector.invalidate(train.id);
    }

    /**
     * The gate without player feedback, used by the per-tick checks and the hooks.
     */
    private static boolean shouldAnnounce(Train train) {
        return shouldAnnounce(train, null);
    }

    /**
     * Checks the global switch, train validity and, when REQUIRE_SPEAKER is on,
     * TrainSpeakerDetector.hasSpeaker. Only a caller passing a level, as dispatchScheduleMessage
     * does, triggers SpeakerSkipFeedback; with null, a missing speaker is only logged at debug.
     */
    private static boolean shouldAnnounce(Train train, ServerLevel notifyLevel) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get() || train.invalid) {
            return false;
        }
        if (TSAConfig.REQUIRE_SPEAKER.get() && !TrainSpeakerDetector.hasSpeaker(train)) {
            TrainStationAnnouncements.LOGGER.debug(
                    "Skipping announcement for train {} — no announcement speaker block installed.",
                    train.id);
            if (notifyLevel != null) {
                SpeakerSkipFeedback.notifyIfNeeded(train, notifyLevel);
            }
            return false;
        }
        return true;
    }

    /** Renders and broadcasts a schedule-supplied message template for the train. */
    public static DispatchOutcome dispatchScheduleMessage(
            Train train, ServerLevel level, String template) {
        // The gate runs first with the level, so a missing speaker can be reported. The throttle
        // is checked here and returns THROTTLED rather than dropping the message silently.
        if (!shouldAnnounce(train, level)) {
            return DispatchOutcome.DISABLED;
        }
        if (!GlobalEventSettings.isEnabled(AnnouncementEventTypes.SCHEDULE_MESSAGE)) {
            return DispatchOutcome.DISABLED;
        }
        if (template == null || template.isBlank()) {
            return DispatchOutcome.DISABLED;
        }
        GlobalStation station = train.getCurrentStation();
        if (station == null && train.navigation != null) {
            station = train.navigation.destination;
        }
        if (!TrainAnnouncementTracker.canAnnounce(train.id, level.getGameTime(),
                AnnouncementEventTypes.SCHEDULE_MESSAGE)) {
            return DispatchOutcome.THROTTLED;
        }
        return send(train, station, AnnouncementEventTypes.SCHEDULE_MESSAGE, template,
                level, AnnouncementDispatchContext.EMPTY);
    }

    /**
     * The enable check comes before the throttle, so a station with the event off returns
     * DISABLED, which tickApproach treats as handled, rather than THROTTLED.
     */
    private static DispatchOutcome dispatchStation(
            Train train, GlobalStation station, AnnouncementEventType type, ServerLevel level) {
        StationAnnouncementConfig config = StationAnnouncementsAttachments.get(station, level);

        if (!config.enabledFor(type)) {
            return DispatchOutcome.DISABLED;
        }
        if (!TrainAnnouncementTracker.canAnnounce(train.id, level.getGameTime(), type)) {
            TrainStationAnnouncements.LOGGER.debug(
                    "Skipping [{}] for train {} — minimum interval not elapsed for this event type.",
                    type, train.id);
            return DispatchOutcome.THROTTLED;
        }

        String template = config.templateFor(type);
        if (template == null || template.isBlank()) {
            return DispatchOutcome.DISABLED;
        }
        return send(train, station, type, template, level, AnnouncementDispatchContext.EMPTY);
    }

    /** Sends a global event using its default template, if the event is enabled. */
    private static DispatchOutcome dispatchGlobal(
            Train train, GlobalStation station, AnnouncementEventType type, ServerLevel level,
            AnnouncementDispatchContext context) {
        // The only gates are GlobalEventSettings and a non-blank default template. No per-type
        // throttle check runs here, though send still records the announcement time.
        if (!GlobalEventSettings.isEnabled(type)) {
            return DispatchOutcome.DISABLED;
        }
        String template = GlobalAnnouncementDefaults.templateFor(type);
        if (template == null || template.isBlank()) {
            return DispatchOutcome.DISABLED;
        }
        return send(train, station, type, template, level, context);
    }

    /** API-driven play — bypasses per-station toggles but still respects minInterval. */
    public static DispatchOutcome playFromApi(
            Train train, GlobalStation station, AnnouncementEventType type,
            String template, ServerLevel level, AnnouncementDispatchContext context) {
        // Skips per-station toggles and the blank-template check; the caller's template goes
        // straight to send.
        if (!shouldAnnounce(train)) {
            return DispatchOutcome.DISABLED;
        }
        if (!TrainAnnouncementTracker.canAnnounce(train.id, level.getGameTime(), type)) {
            return DispatchOutcome.THROTTLED;
        }
        return send(train, station, type, template, level, context);
    }

    /**
     * Resolves the template, fires {@link net.neoforged.neoforge.common.NeoForge#EVENT_BUS} post
     * so other mods can intercept/rewrite, then packet-broadcasts to nearby players.
     * Updates the train's last-announce time on success only.
     */
    private static DispatchOutcome send(
            Train train, GlobalStation station, AnnouncementEventType type, String template,
            ServerLevel level, AnnouncementDispatchContext context) {
        // A null station gives an empty station name. wait_seconds and wait_reason from the
        // context feed the built-in placeholders, defaulting to "0" and "". The context map is
        // then laid over them with putAll, so a context key with the same name wins. placeholders
        // must return a mutable map for putAll.
        String stationName = station != null ? station.name : "";
        String nextStation = ScheduleNextStationResolver.resolve(train, station);
        String waitSeconds = context.get("wait_seconds").orElse("0");
        String waitReason = context.get("wait_reason").orElse("");
        Map<String, String> placeholders = AnnouncementTemplateEngine.placeholders(
                stationName, train.name.getString(), nextStation, waitSeconds, waitReason);
        placeholders.putAll(context.values());
        String resolved = AnnouncementTemplateEngine.resolve(template, placeholders);

        // Listeners receive both the raw template and the resolved text and may replace the text.
        // A cancelled event returns CANCELLED before anything is sent or recorded.
        TrainAnnouncementDispatchEvent event =
                new TrainAnnouncementDispatchEvent(train, station, type, template, resolved, context);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            TrainStationAnnouncements.LOGGER.debug(
                    "Announcement [{}] for train {} cancelled by another mod.", type, train.id);
            return DispatchOutcome.CANCELLED;
        }
        resolved = event.getResolvedText();
        // A null or blank station name goes to clients as "Track"; the placeholders above still
        // used the raw name.
        String networkStationName = stationName != null && !stationName.isBlank() ? stationName : "Track";

        // Record the announcement against the throttle only after the message actually went out.
        if (!AnnouncementNetworking.sendToNearbyPlayers(
                train, level, station, type, networkStationName, resolved)) {
            return DispatchOutcome.NETWORK_FAILED;
        }
        TrainAnnouncementTracker.recordAnnouncement(train.id, level.getGameTime(), type);
        TrainStationAnnouncements.LOGGER.info(
                "[SERVER] [{}] train={} station='{}' — {}",
                type, train.id, networkStationName, resolved);
        return DispatchOutcome.SENT;
    }
}
