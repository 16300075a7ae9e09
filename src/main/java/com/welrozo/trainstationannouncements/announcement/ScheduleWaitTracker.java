/*
 * Decides when to announce that a train is waiting at a schedule step, with one wait episode per
 * train marked by an int key. tickWaiting counts calls within the episode. shouldAnnounce compares
 * a caller-supplied wait count with the first delay and the repeat interval, and markAnnounced
 * records when an announcement went out. shouldAnnounce changes no flags, so without markAnnounced
 * it keeps returning true.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ScheduleWaitTracker {
    private static final Map<UUID, ScheduleWaitState> STATES = new ConcurrentHashMap<>();

    private ScheduleWaitTracker() {
    }

    // A different episode key starts a fresh wait state for the train.
    public static int tickWaiting(UUID trainId, int episodeKey) {
        ScheduleWaitState state = STATES.compute(trainId, (id, existing) -> {
            if (existing == null || existing.episodeKey != episodeKey) {
                return new ScheduleWaitState(episodeKey);
            }
            return existing;
        });
        // The count returned is 1 on the first call of an episode.
        state.ticksWaiting++;
        return state.ticksWaiting;
    }

    public static boolean shouldAnnounce(UUID trainId, int episodeKey, int ticksWaiting, int firstDelaySeconds, int repeatIntervalSeconds) {
        ScheduleWaitState state = STATES.compute(trainId, (id, existing) -> {
            if (existing == null || existing.episodeKey != episodeKey) {
                return new ScheduleWaitState(episodeKey);
            }
            return existing;
        });

        // A first delay of 10 s and a repeat of 30 s give a first announcement at 200 ticks. After
        // markAnnounced at 200, the next is due at 800. A repeat interval of 0 or less announces
        // only once.
        int firstDelayTicks = Math.max(0, firstDelaySeconds) * 20;
        if (!state.firstAnnounced) {
            return ticksWaiting >= firstDelayTicks;
        }
        if (repeatIntervalSeconds <= 0) {
            return false;
        }
        int repeatTicks = repeatIntervalSeconds * 20;
        return ticksWaiting - state.lastAnnouncedAtTicks >= repeatTicks;
    }

    public static void markAnnounced(UUID trainId, int episodeKey, int ticksWaiting) {
        // A different key here starts a new episode that is already marked announced.
        STATES.compute(trainId, (id, existing) -> {
            ScheduleWaitState state = existing == null || existing.episodeKey != episodeKey
                ? new ScheduleWaitState(episodeKey)
                : existing;
            state.firstAnnounced = true;
            state.lastAnnouncedAtTicks = ticksWaiting;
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
        STATES.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    private static final class ScheduleWaitState {
        private final int episodeKey;
        private int ticksWaiting;
        private boolean firstAnnounced;
        private int lastAnnouncedAtTicks = -1;

        private ScheduleWaitState(int episodeKey) {
            this.episodeKey = episodeKey;
        }
    }
}
