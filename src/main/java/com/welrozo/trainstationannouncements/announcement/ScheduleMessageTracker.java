/*
 * Holds one schedule message per train and sends it through AnnouncementService once the train has
 * been in transit long enough. Three static maps keyed by train id hold the message, the last seen
 * runtime state and the transit count. enqueue resets the last two, onRuntimeTick drives them, and
 * clear or retainOnly purge all three.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

/**
 * Queues train schedule messages until the requested number of ticks has elapsed after
 * the train leaves a station (Create switches from PRE_TRANSIT to IN_TRANSIT).
 */
public final class ScheduleMessageTracker {
    private static final Map<UUID, PendingMessage> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, ScheduleRuntime.State> LAST_STATE = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRANSIT_TICKS = new ConcurrentHashMap<>();

    private ScheduleMessageTracker() {
    }

    /**
     * @param delayTicks whole game ticks to wait while in transit (0 = send immediately on leave)
     */
    public static void enqueue(UUID trainId, String message, int delayTicks) {
        if (trainId == null || message == null || message.isBlank()) {
            return;
        }
        // A later enqueue replaces any pending message. Dropping the stored state means a
        // departure must be seen from scratch.
        PENDING.put(trainId, new PendingMessage(message.trim(), Math.max(0, delayTicks)));
        LAST_STATE.remove(trainId);
        TRANSIT_TICKS.remove(trainId);
    }

    public static void onRuntimeTick(Train train, ScheduleRuntime runtime, ServerLevel level) {
        if (train == null || runtime == null || train.id == null) {
            return;
        }
        if (!hasPending(train.id)) {
            return;
        }

        ScheduleRuntime.State previous = LAST_STATE.get(train.id);
        ScheduleRuntime.State current = runtime.state;
        LAST_STATE.put(train.id, current);

        // With delay 3, the departure call resets the count to 0 and tickInTransit raises it to 1
        // on the same call, so the message goes out on the third IN_TRANSIT call. With delay 0,
        // the message is sent on the departure call itself.
        if (isTransitEntry(previous, current) && level != null) {
            PendingMessage pending = PENDING.get(train.id);
            if (pending != null && pending.delayTicks == 0) {
                tryDispatch(train, level);
                return;
            }
            TRANSIT_TICKS.put(train.id, 0);
        }

        // A message enqueued while already in transit with a positive delay starts counting at
        // once. With delay 0 it waits for the next departure, since tickInTransit ignores it.
        if (current == ScheduleRuntime.State.IN_TRANSIT) {
            tickInTransit(train, level);
        }
    }

    private static void tickInTransit(Train train, ServerLevel level) {
        PendingMessage pending = PENDING.get(train.id);
        if (pending == null || pending.delayTicks <= 0) {
            return;
        }
        int ticks = TRANSIT_TICKS.merge(train.id, 1, Integer::sum);
        // Without a level the count keeps growing, and the message is sent on the first later call
        // that has one.
        if (ticks >= pending.delayTicks && level != null) {
            tryDispatch(train, level);
        }
    }

    static boolean isTransitEntry(ScheduleRuntime.State previous, ScheduleRuntime.State current) {
        return current == ScheduleRuntime.State.IN_TRANSIT && previous == ScheduleRuntime.State.PRE_TRANSIT;
    }

    static boolean shouldDispatchAfterDelay(int delayTicks, int ticksInTransit) {
        return delayTicks <= 0 || ticksInTransit >= delayTicks;
    }

    static boolean tryDispatch(Train train, ServerLevel level) {
        // The message is removed before sending, so it is dropped even when the outcome is not
        // SENT.
        PendingMessage pending = PENDING.remove(train.id);
        TRANSIT_TICKS.remove(train.id);
        if (pending == null || pending.message.isBlank()) {
            return false;
        }
        DispatchOutcome outcome = AnnouncementService.dispatchScheduleMessage(train, level, pending.message);
        return outcome == DispatchOutcome.SENT;
    }

    public static void clear(UUID trainId) {
        if (trainId == null) {
            return;
        }
        PENDING.remove(trainId);
        LAST_STATE.remove(trainId);
        TRANSIT_TICKS.remove(trainId);
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        PENDING.keySet().removeIf(id -> !liveTrainIds.contains(id));
        LAST_STATE.keySet().removeIf(id -> !liveTrainIds.contains(id));
        TRANSIT_TICKS.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    static boolean hasPending(UUID trainId) {
        return trainId != null && PENDING.containsKey(trainId);
    }

    private record PendingMessage(String message, int delayTicks) {
    }
}
