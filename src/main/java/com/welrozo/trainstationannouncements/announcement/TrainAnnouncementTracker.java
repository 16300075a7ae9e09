/*
 * Keeps per-train announcement progress in a concurrent map keyed by train id. A new destination
 * resets the approach, arrival and departure flags and the last distance. The mark methods only
 * change entries that already exist, so onDestinationChanged or recordAnnouncement must create the
 * entry first. The canAnnounce overloads throttle repeats of the same event type per train, and
 * recordAnnouncement stores the tick and type they compare against.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TrainAnnouncementTracker {

    private static final Map<UUID, TrainState> STATES = new ConcurrentHashMap<>();

    private TrainAnnouncementTracker() {
    }

    /**
     * A null destination is ignored and the current progress is kept. Repeating the same
     * destination changes nothing, so calling this every tick is harmless.
     */
    public static void onDestinationChanged(UUID trainId, UUID destinationId) {
        if (destinationId == null) {
            return;
        }
        STATES.compute(trainId, (id, state) -> {
            if (state == null) {
                state = new TrainState();
            }
            if (!destinationId.equals(state.activeDestinationId)) {
                state.activeDestinationId = destinationId;
                state.approached = false;
                state.arrived = false;
                state.departed = false;
                // Double.MAX_VALUE means no distance has been recorded yet, which is also what
                // getLastDistance returns for an unknown train.
                state.lastDistance = Double.MAX_VALUE;
            }
            return state;
        });
    }

    /**
     * Never creates an entry, so a distance recorded before any destination is set is silently
     * dropped.
     */
    public static void recordDistance(UUID trainId, double distance) {
        TrainState state = STATES.get(trainId);
        if (state != null) {
            state.lastDistance = distance;
        }
    }

    public static double getLastDistance(UUID trainId) {
        TrainState state = STATES.get(trainId);
        return state == null ? Double.MAX_VALUE : state.lastDistance;
    }

    public static boolean hasApproached(UUID trainId) {
        TrainState state = STATES.get(trainId);
        return state != null && state.approached;
    }

    public static boolean hasArrived(UUID trainId) {
        TrainState state = STATES.get(trainId);
        return state != null && state.arrived;
    }

    public static boolean hasDeparted(UUID trainId) {
        TrainState state = STATES.get(trainId);
        return state != null && state.departed;
    }

    public static void markApproached(UUID trainId) {
        // computeIfPresent makes this a no-op for trains with no entry, and hasApproached then
        // stays false.
        STATES.computeIfPresent(trainId, (id, state) -> {
            state.approached = true;
            return state;
        });
    }

    public static void markArrived(UUID trainId) {
        STATES.computeIfPresent(trainId, (id, state) -> {
            state.arrived = true;
            // Arrival also implies approach, so the approach flag is set even if markApproached
            // was never called.
            state.approached = true;
            return state;
        });
    }

    public static void markDeparted(UUID trainId) {
        STATES.computeIfPresent(trainId, (id, state) -> {
            state.departed = true;
            return state;
        });
    }

    /**
     * A non-positive interval turns throttling off, and lastAnnouncementTick of -1 means nothing
     * has been announced yet. Only the last type is remembered, so a different type always passes.
     * With a 30-second interval and a previous announcement of the same type at tick 1000, the
     * minimum is 600 ticks: tick 1599 is refused and tick 1600 is allowed.
     */
    static boolean canAnnounce(UUID trainId, long gameTime, String eventTypeId, int intervalSeconds) {
        if (intervalSeconds <= 0) {
            return true;
        }
        TrainState state = STATES.get(trainId);
        if (state == null || state.lastAnnouncementTick < 0) {
            return true;
        }
        if (!eventTypeId.equals(state.lastAnnouncementTypeId)) {
            return true;
        }
        // The 20L literal makes the multiplication long, so large interval values cannot overflow
        // int.
        long minTicks = intervalSeconds * 20L;
        return gameTime - state.lastAnnouncementTick >= minTicks;
    }

    /**
     * Event types are compared by the string form of their id.
     */
    static boolean canAnnounce(UUID trainId, long gameTime, AnnouncementEventType type, int intervalSeconds) {
        return canAnnounce(trainId, gameTime, type.id().toString(), intervalSeconds);
    }

    public static boolean canAnnounce(UUID trainId, long gameTime, AnnouncementEventType type) {
        return canAnnounce(trainId, gameTime, type, TSAConfig.MIN_INTERVAL_SECONDS.get());
    }

    public static void recordAnnouncement(UUID trainId, long gameTime, AnnouncementEventType type) {
        recordAnnouncement(trainId, gameTime, type.id().toString());
    }

    /**
     * Creates the entry if it is missing, so throttling also works for trains that have no
     * destination. It leaves the progress flags untouched.
     */
    static void recordAnnouncement(UUID trainId, long gameTime, String eventTypeId) {
        STATES.compute(trainId, (id, state) -> {
            if (state == null) {
                state = new TrainState();
            }
            state.lastAnnouncementTick = gameTime;
            state.lastAnnouncementTypeId = eventTypeId;
            return state;
        });
    }

    public static void remove(UUID trainId) {
        STATES.remove(trainId);
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        // Removing through the keySet view deletes the matching map entries.
        STATES.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    private static final class TrainState {
        private UUID activeDestinationId;
        private boolean approached;
        private boolean arrived;
        private boolean departed;
        private double lastDistance = Double.MAX_VALUE;
        private long lastAnnouncementTick = -1L;
        private String lastAnnouncementTypeId;
    }
}
