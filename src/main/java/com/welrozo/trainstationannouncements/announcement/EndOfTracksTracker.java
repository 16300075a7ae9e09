/*
 * Tracks end-of-tracks episodes per train in a concurrent map keyed by train id. Callers begin an
 * episode, count blocked ticks with tickBlocked, ask shouldAnnounce with that count and record
 * announcements with markAnnounced. State is dropped by clear, remove or retainOnly.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EndOfTracksTracker {
    private static final Map<UUID, EndOfTracksState> STATES = new ConcurrentHashMap<>();

    private EndOfTracksTracker() {
    }

    /**
     * An episode that is already active is left untouched, so repeated calls while a train stays
     * blocked keep its count and announcement history.
     */
    public static void beginEpisode(UUID trainId) {
        STATES.compute(trainId, (id, existing) -> {
            EndOfTracksState state = existing == null ? new EndOfTracksState() : existing;
            if (!state.active) {
                state.active = true;
                state.ticksBlocked = 0;
                state.firstAnnounced = false;
                state.lastAnnouncedAtTicks = -1;
            }
            return state;
        });
    }

    public static boolean hasEpisode(UUID trainId) {
        EndOfTracksState state = STATES.get(trainId);
        return state != null && state.active;
    }

    /**
     * Activates the state without resetting it and returns the count after adding one, so the
     * first call in a fresh episode returns 1.
     */
    public static int tickBlocked(UUID trainId) {
        EndOfTracksState state = STATES.compute(trainId, (id, existing) -> {
            EndOfTracksState next = existing == null ? new EndOfTracksState() : existing;
            next.active = true;
            return next;
        });
        state.ticksBlocked++;
        return state.ticksBlocked;
    }

    /**
     * A 2 second first delay means announcing from tick 40, then with a 5 second interval again
     * 100 ticks after the last mark; an interval of zero or less means announce once.
     */
    public static boolean shouldAnnounce(UUID trainId, int ticksBlocked, int firstDelaySeconds,
            int repeatIntervalSeconds) {
        EndOfTracksState state = STATES.get(trainId);
        if (state == null || !state.active) {
            return false;
        }

        int firstDelayTicks = Math.max(0, firstDelaySeconds) * 20;
        if (!state.firstAnnounced) {
            return ticksBlocked >= firstDelayTicks;
        }

        if (repeatIntervalSeconds <= 0) {
            return false;
        }
        return ticksBlocked - state.lastAnnouncedAtTicks >= repeatIntervalSeconds * 20;
    }

    public static void markAnnounced(UUID trainId, int ticksBlocked) {
        STATES.compute(trainId, (id, existing) -> {
            EndOfTracksState state = existing == null ? new EndOfTracksState() : existing;
            state.active = true;
            state.firstAnnounced = true;
            state.lastAnnouncedAtTicks = ticksBlocked;
            return state;
        });
    }

    public static void clear(UUID trainId) {
        STATES.remove(trainId);
    }

    public static void remove(UUID trainId) {
        clear(trainId);
    }

    /**
     * Drops state for every train id absent from the given set.
     */
    public static void retainOnly(Set<UUID> liveTrainIds) {
        STATES.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    private static final class EndOfTracksState {
        private boolean active;
        private boolean firstAnnounced;
        private int ticksBlocked;
        private int lastAnnouncedAtTicks = -1;
    }
}
