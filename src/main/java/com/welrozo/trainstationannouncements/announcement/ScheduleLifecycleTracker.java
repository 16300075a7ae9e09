/*
 * Keeps per-train flags that let schedule-complete announcements fire once and interrupt
 * announcements fire at most once per cooldown, plus a delayed pending-interrupt slot. Callers ask
 * a should or awaiting method, announce, then record it with the matching mark method. State lives
 * in a static concurrent map until remove or retainOnly drops it, and the query methods that use
 * computeIfAbsent also create an entry for an unseen train.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks one-shot schedule lifecycle announcements and interrupts per train.
 */
public final class ScheduleLifecycleTracker {
    private static final Map<UUID, LifecycleState> STATES = new ConcurrentHashMap<>();
    public static final int INTERRUPT_FLUSH_DELAY_TICKS = 20;

    private ScheduleLifecycleTracker() {
    }

    /**
     * Stays true until markCompleteAnnounced; onScheduleReset arms it again.
     */
    public static boolean shouldAnnounceComplete(UUID trainId) {
        LifecycleState state = STATES.computeIfAbsent(trainId, id -> new LifecycleState());
        return !state.completeAnnounced;
    }

    public static void markCompleteAnnounced(UUID trainId) {
        STATES.computeIfAbsent(trainId, id -> new LifecycleState()).completeAnnounced = true;
    }

    public static void onScheduleReset(UUID trainId) {
        STATES.compute(trainId, (id, existing) -> {
            LifecycleState state = existing == null ? new LifecycleState() : existing;
            state.completeAnnounced = false;
            return state;
        });
    }

    /**
     * A train never interrupted always passes. With a 5-second cooldown and the last interrupt at
     * tick 1000, this returns true from tick 1100 on. A negative cooldown counts as zero, so it
     * always passes.
     */
    public static boolean shouldAnnounceInterrupted(UUID trainId, long gameTime, int cooldownSeconds) {
        LifecycleState state = STATES.computeIfAbsent(trainId, id -> new LifecycleState());
        if (state.lastInterruptedTick < 0) {
            return true;
        }
        long cooldownTicks = Math.max(0, cooldownSeconds) * 20L;
        return gameTime - state.lastInterruptedTick >= cooldownTicks;
    }

    /**
     * Starts a new restore cycle: awaitingRestore reports true until markRestored or
     * clearAwaitingRestore.
     */
    public static void markInterrupted(UUID trainId, long gameTime) {
        LifecycleState state = STATES.computeIfAbsent(trainId, id -> new LifecycleState());
        state.lastInterruptedTick = gameTime;
        state.awaitingRestore = true;
        state.restoreAnnounced = false;
    }

    public static boolean awaitingRestore(UUID trainId) {
        // Reads without creating state, so an unknown train is never awaiting restore.
        LifecycleState state = STATES.get(trainId);
        return state != null && state.awaitingRestore && !state.restoreAnnounced;
    }

    public static void markRestored(UUID trainId) {
        STATES.compute(trainId, (id, existing) -> {
            LifecycleState state = existing == null ? new LifecycleState() : existing;
            state.awaitingRestore = false;
            state.restoreAnnounced = true;
            return state;
        });
    }

    /**
     * Drops the wait but leaves restoreAnnounced as it is, unlike markRestored.
     */
    public static void clearAwaitingRestore(UUID trainId) {
        LifecycleState state = STATES.get(trainId);
        if (state != null) {
            state.awaitingRestore = false;
        }
    }

    /**
     * Repeated calls keep the earliest ready tick. If enqueued at 100 and again at 110, the
     * interrupt is ready at 120, not 130.
     */
    public static void enqueuePendingInterrupt(UUID trainId, long gameTime) {
        LifecycleState state = STATES.computeIfAbsent(trainId, id -> new LifecycleState());
        state.pendingInterrupt = true;
        long readyAt = gameTime + INTERRUPT_FLUSH_DELAY_TICKS;
        if (state.pendingInterruptReadyAt < 0L || readyAt < state.pendingInterruptReadyAt) {
            state.pendingInterruptReadyAt = readyAt;
        }
    }

    /**
     * Returns true at most once per queued interrupt, on the first call at or after the ready
     * tick, and empties the slot.
     */
    public static boolean consumePendingInterrupt(UUID trainId, long gameTime) {
        LifecycleState state = STATES.get(trainId);
        if (state == null || !state.pendingInterrupt) {
            return false;
        }
        if (gameTime < state.pendingInterruptReadyAt) {
            return false;
        }
        state.pendingInterrupt = false;
        state.pendingInterruptReadyAt = -1L;
        return true;
    }

    public static void clearPendingInterrupt(UUID trainId) {
        LifecycleState state = STATES.get(trainId);
        if (state != null) {
            state.pendingInterrupt = false;
            state.pendingInterruptReadyAt = -1L;
        }
    }

    public static void remove(UUID trainId) {
        STATES.remove(trainId);
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        STATES.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    private static final class LifecycleState {
        private boolean completeAnnounced;
        /**
         * -1 means never for both tick fields.
         */
        private long lastInterruptedTick = -1L;
        private boolean pendingInterrupt;
        private long pendingInterruptReadyAt = -1L;
        private boolean awaitingRestore;
        private boolean restoreAnnounced;
    }
}
