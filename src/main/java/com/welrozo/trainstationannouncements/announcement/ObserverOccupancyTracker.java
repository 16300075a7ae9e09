/*
 * Debounces, per train, which observers are occupied and reports confirmed enters and exits. tick
 * takes the ids occupied right now, and each call counts as one tick for every counter. The
 * per-observer counters live in a static concurrent map keyed by train, and each call returns only
 * the transitions decided on that call. Train entries stay until remove or retainOnly drops them,
 * while observer entries prune themselves once clear and out of cooldown.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ObserverOccupancyTracker {
    public static final int CONFIRM_OCCUPIED_TICKS = 2;
    public static final int CONFIRM_CLEAR_TICKS = 3;
    public static final int MIN_DWELL_TICKS_FOR_EXIT = 20;
    public static final int REENTER_COOLDOWN_TICKS = 60;

    private static final Map<UUID, OccupancyState> STATES = new ConcurrentHashMap<>();

    private ObserverOccupancyTracker() {
    }

    public record Transitions(Set<UUID> entered, Set<UUID> exited) {
    }

    /**
     * Debounces observer occupancy per train: an enter needs a few consecutive occupied ticks, an exit needs a few
     * consecutive clear ticks and a minimum dwell time, and a cooldown blocks immediate re-entry.
     */
    public static Transitions tick(UUID trainId, Set<UUID> occupiedObservers) {
        Set<UUID> current = occupiedObservers == null ? Set.of() : occupiedObservers;
        OccupancyState state = STATES.computeIfAbsent(trainId, id -> new OccupancyState());
        Set<UUID> entered = new HashSet<>();
        Set<UUID> exited = new HashSet<>();

        // First pass covers the present observers. An observer present on two consecutive calls
        // gets occupiedTicks 1 then 2 and is reported as entered on the second call, with its
        // dwell count already at 1 on that call.
        for (UUID observerId : current) {
            ObserverStickiness stick = state.observers.computeIfAbsent(observerId, id -> new ObserverStickiness());
            stick.clearTicks = 0;
            stick.occupiedTicks++;
            // occupiedTicks keeps climbing during a cooldown, so a still-present observer enters
            // on the first call that sees the cooldown at zero.
            if (!stick.enterAnnounced && stick.occupiedTicks >= CONFIRM_OCCUPIED_TICKS && stick.cooldownTicksRemaining <= 0) {
                stick.enterAnnounced = true;
                stick.dwellTicksAfterEnter = 0;
                entered.add(observerId);
            }
            if (stick.enterAnnounced) {
                stick.dwellTicksAfterEnter++;
            }
        }

        // Second pass covers every known observer: present ones only tick down their cooldown,
        // while absent ones count consecutive clear calls.
        Iterator<Map.Entry<UUID, ObserverStickiness>> it = state.observers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ObserverStickiness> entry = it.next();
            UUID observerId = entry.getKey();
            ObserverStickiness stick = entry.getValue();
            if (current.contains(observerId)) {
                if (stick.cooldownTicksRemaining > 0) {
                    stick.cooldownTicksRemaining--;
                }
                continue;
            }

            stick.occupiedTicks = 0;
            stick.clearTicks++;
            // After three clear calls the enter ends. It is reported as an exit only if the
            // observer was present on at least 20 calls since entering, counting the enter call.
            // The 60-tick cooldown starts either way and drops to 59 below on this same call.
            if (stick.enterAnnounced && stick.clearTicks >= CONFIRM_CLEAR_TICKS) {
                if (stick.dwellTicksAfterEnter >= MIN_DWELL_TICKS_FOR_EXIT) {
                    exited.add(observerId);
                }
                stick.enterAnnounced = false;
                stick.dwellTicksAfterEnter = 0;
                stick.clearTicks = 0;
                stick.cooldownTicksRemaining = REENTER_COOLDOWN_TICKS;
            } else if (!stick.enterAnnounced && stick.clearTicks > CONFIRM_CLEAR_TICKS && stick.cooldownTicksRemaining <= 0) {
                it.remove();
                continue;
            }

            if (stick.cooldownTicksRemaining > 0) {
                stick.cooldownTicksRemaining--;
            }
        }

        return new Transitions(Set.copyOf(entered), Set.copyOf(exited));
    }

    public static void remove(UUID trainId) {
        STATES.remove(trainId);
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        STATES.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    private static final class OccupancyState {
        private final Map<UUID, ObserverStickiness> observers = new HashMap<>();
    }

    /**
     * Counters for one observer on one train; occupiedTicks and clearTicks reset each other, so
     * each counts an unbroken run.
     */
    private static final class ObserverStickiness {
        private int occupiedTicks;
        private int clearTicks;
        private int dwellTicksAfterEnter;
        private int cooldownTicksRemaining;
        private boolean enterAnnounced;
    }
}
