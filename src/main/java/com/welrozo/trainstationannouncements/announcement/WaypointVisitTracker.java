/*
 * Tracks, per train, whether it has approached and then passed its current waypoint destination,
 * along with the last measured distance to it. A concurrent map holds one state per train id.
 * onDestinationChanged creates that state and resets it when the destination changes. The mark and
 * distance methods only touch trains that already have an entry.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WaypointVisitTracker {

    private static final Map<UUID, VisitState> STATES = new ConcurrentHashMap<>();

    private WaypointVisitTracker() {
    }

    public static void onDestinationChanged(UUID trainId, UUID destinationId) {
        // A null destination leaves the existing state untouched.
        if (destinationId == null) {
            return;
        }
        STATES.compute(trainId, (id, state) -> {
            if (state == null) {
                state = new VisitState();
            }
            // A repeated call with the same destination keeps the flags, so per-tick calls do not
            // undo a recorded approach or pass.
            if (!destinationId.equals(state.activeDestinationId)) {
                state.activeDestinationId = destinationId;
                state.approached = false;
                state.passed = false;
                // Double.MAX_VALUE stands for no distance yet; getLastDistance also returns it for
                // trains with no entry.
                state.lastDistance = Double.MAX_VALUE;
            }
            return state;
        });
    }

    /**
     * Does nothing for trains with no entry, so onDestinationChanged must run first.
     */
    public static void recordDistance(UUID trainId, double distance) {
        VisitState state = STATES.get(trainId);
        if (state != null) {
            state.lastDistance = distance;
        }
    }

    public static double getLastDistance(UUID trainId) {
        VisitState state = STATES.get(trainId);
        return state == null ? Double.MAX_VALUE : state.lastDistance;
    }

    public static boolean hasApproached(UUID trainId) {
        VisitState state = STATES.get(trainId);
        return state != null && state.approached;
    }

    public static boolean hasPassed(UUID trainId) {
        VisitState state = STATES.get(trainId);
        return state != null && state.passed;
    }

    public static void markApproached(UUID trainId) {
        STATES.computeIfPresent(trainId, (id, state) -> {
            state.approached = true;
            return state;
        });
    }

    /**
     * Passing a waypoint also counts as approaching it.
     */
    public static void markPassed(UUID trainId) {
        STATES.computeIfPresent(trainId, (id, state) -> {
            state.passed = true;
            state.approached = true;
            return state;
        });
    }

    public static void remove(UUID trainId) {
        STATES.remove(trainId);
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        // Removing through the keySet view deletes map entries for ids not in the live set.
        STATES.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    private static final class VisitState {
        private UUID activeDestinationId;
        private boolean approached;
        private boolean passed;
        private double lastDistance = Double.MAX_VALUE;
    }
}
