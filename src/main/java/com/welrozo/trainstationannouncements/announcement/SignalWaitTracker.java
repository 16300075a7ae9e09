/*
 * Throttles announcements for a train held at a signal, with one state per train tied to the
 * signal it waits on. shouldAnnounce applies the first delay and the repeat interval, in seconds
 * times 20 ticks, to the caller's wait count. markAnnounced records the count at the announcement.
 * A new signal id starts fresh state, so the first delay applies again.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignalWaitTracker {
    private static final Map<UUID, SignalWaitState> STATES = new ConcurrentHashMap<>();

    private SignalWaitTracker() {
    }

    public static boolean shouldAnnounce(UUID trainId, UUID signalId, int ticksWaiting, int firstDelaySeconds, int repeatIntervalSeconds) {
        // A null signal discards the train's state and never announces.
        if (signalId == null) {
            clear(trainId);
            return false;
        }

        SignalWaitState state = STATES.compute(trainId, (id, existing) -> {
            if (existing == null || !signalId.equals(existing.signalId)) {
                return new SignalWaitState(signalId);
            }
            return existing;
        });

        int firstDelayTicks = Math.max(0, firstDelaySeconds) * 20;
        if (!state.firstAnnounced) {
            return ticksWaiting >= firstDelayTicks;
        }
        if (repeatIntervalSeconds <= 0) {
            return false;
        }
        int repeatTicks = repeatIntervalSeconds * 20;
        // Announced at 300 with a 15-second repeat, the next is due once the count reaches 600.
        return ticksWaiting - state.lastAnnouncedAtTicks >= repeatTicks;
    }

    public static void markAnnounced(UUID trainId, UUID signalId, int ticksWaiting) {
        // A null signal records nothing; shouldAnnounce has already cleared the state in that
        // case.
        if (signalId == null) {
            return;
        }
        STATES.compute(trainId, (id, existing) -> {
            SignalWaitState state = existing == null || !signalId.equals(existing.signalId)
                ? new SignalWaitState(signalId)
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

    private static final class SignalWaitState {
        private final UUID signalId;
        private boolean firstAnnounced;
        private int lastAnnouncedAtTicks = -1;

        private SignalWaitState(UUID signalId) {
            this.signalId = signalId;
        }
    }
}
