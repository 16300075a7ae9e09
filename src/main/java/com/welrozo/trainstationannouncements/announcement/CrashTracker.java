/*
 * Keeps crash episode state per train in a concurrent map keyed by train id. A caller starts an
 * episode with a cause, counts derailed ticks with tickDerailed, asks shouldAnnounce with that
 * count and records the announcement with markAnnounced. acceptCrashCall limits how often crash
 * calls are accepted during an active episode. State is dropped by clear or remove, or in bulk by
 * retainOnly with the set of trains still present.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CrashTracker {
    public enum Cause {
        CRASH,
        DETACH,
        DERAIL
    }

    private static final Map<UUID, CrashState> STATES = new ConcurrentHashMap<>();

    private CrashTracker() {
    }

    /**
     * Returns true and stamps the game time unless an active episode saw an accepted call less
     * than the cooldown ago; with 5 seconds, or 100 ticks, a call at tick 1000 blocks one at 1050
     * but accepts one at 1100. Without an active episode every call is accepted, and a new state
     * is stored inactive.
     */
    public static boolean acceptCrashCall(UUID trainId, long gameTime, int cooldownSeconds) {
        CrashState state = STATES.get(trainId);
        if (state != null && state.active && state.lastCrashCallTick >= 0) {
            long cooldownTicks = Math.max(0, cooldownSeconds) * 20L;
            if (gameTime - state.lastCrashCallTick < cooldownTicks) {
                return false;
            }
        }
        // Rejected calls leave the stamp alone, so the cooldown counts from the last accepted
        // call.
        CrashState next = state == null ? new CrashState() : state;
        next.lastCrashCallTick = gameTime;
        if (state == null) {
            STATES.put(trainId, next);
        }
        return true;
    }

    public static void beginEpisode(UUID trainId, Cause cause) {
        // Resets counters and cause even when an episode is already active, and a null cause
        // becomes CRASH; the last crash-call tick is kept, so the cooldown carries into the new
        // episode.
        STATES.compute(trainId, (id, existing) -> {
            CrashState state = existing == null ? new CrashState() : existing;
            state.ticksDerailed = 0;
            state.firstAnnounced = false;
            state.lastAnnouncedAtTicks = -1;
            state.active = true;
            state.cause = cause == null ? Cause.CRASH : cause;
            return state;
        });
    }

    public static boolean hasEpisode(UUID trainId) {
        CrashState state = STATES.get(trainId);
        return state != null && state.active;
    }

    public static Cause getCause(UUID trainId) {
        CrashState state = STATES.get(trainId);
        return state != null && state.active ? state.cause : null;
    }

    /**
     * DETACH episodes, and trains with no active episode, do not suppress.
     */
    public static boolean suppressesTransitInterrupt(UUID trainId) {
        Cause cause = getCause(trainId);
        return cause == Cause.CRASH || cause == Cause.DERAIL;
    }

    public static boolean hasAnnounced(UUID trainId) {
        CrashState state = STATES.get(trainId);
        return state != null && state.active && state.firstAnnounced;
    }

    public static int tickDerailed(UUID trainId) {
        // Activates the state without resetting counters, so ticks keep adding up within an
        // episode that is already running.
        CrashState state = STATES.compute(trainId, (id, existing) -> {
            CrashState next = existing == null ? new CrashState() : existing;
            next.active = true;
            return next;
        });
        state.ticksDerailed++;
        return state.ticksDerailed;
    }

    /** Starts an episode only if none is active; returns whether a new episode was started. */
    public static boolean beginEpisodeIfAbsent(UUID trainId, Cause cause) {
        if (hasEpisode(trainId)) {
            return false;
        }
        beginEpisode(trainId, cause);
        return true;
    }

    public static boolean beginEpisodeIfAbsent(UUID trainId) {
        return beginEpisodeIfAbsent(trainId, Cause.DERAIL);
    }

    /**
     * The first announcement is due once the count reaches the first delay (3 seconds gives tick
     * 60), then each repeat interval after the last marked tick (10 seconds after a mark at 60
     * gives 260); an interval of zero or less means announce only once.
     */
    public static boolean shouldAnnounce(UUID trainId, int ticksDerailed, int firstDelaySeconds,
            int repeatIntervalSeconds) {
        CrashState state = STATES.get(trainId);
        if (state == null || !state.active) {
            return false;
        }

        int firstDelayTicks = Math.max(0, firstDelaySeconds) * 20;
        if (!state.firstAnnounced) {
            return ticksDerailed >= firstDelayTicks;
        }

        if (repeatIntervalSeconds <= 0) {
            return false;
        }

        int repeatTicks = repeatIntervalSeconds * 20;
        return ticksDerailed - state.lastAnnouncedAtTicks >= repeatTicks;
    }

    public static void markAnnounced(UUID trainId, int ticksDerailed) {
        STATES.compute(trainId, (id, existing) -> {
            CrashState state = existing == null ? new CrashState() : existing;
            state.active = true;
            state.firstAnnounced = true;
            state.lastAnnouncedAtTicks = ticksDerailed;
            return state;
        });
    }

    public static void clear(UUID trainId) {
        STATES.remove(trainId);
    }

    public static void remove(UUID trainId) {
        clear(trainId);
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        // Drops state for every train id not in the given set.
        STATES.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    private static final class CrashState {
        private boolean active;
        private boolean firstAnnounced;
        private int ticksDerailed;
        private int lastAnnouncedAtTicks = -1;
        private long lastCrashCallTick = -1L;
        private Cause cause = Cause.CRASH;
    }
}
