// Stand-in for Create's com.simibubi.create.content.trains.schedule.ScheduleRuntime: runs a train's schedule.
// PRE_TRANSIT starts the current instruction (a path found means IN_TRANSIT); arrival (Train.arriveAt) gives
// POST_TRANSIT, where the wait conditions are ticked until one column is met and the next entry follows.
package com.simibubi.create.content.trains.schedule;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.DiscoveredPath;
import com.simibubi.create.content.trains.schedule.condition.ScheduleWaitCondition;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class ScheduleRuntime {
    public enum State {
        PRE_TRANSIT, IN_TRANSIT, POST_TRANSIT
    }

    public Train train;
    public Schedule schedule;
    public int currentEntry;
    public State state = State.PRE_TRANSIT;
    public boolean paused;
    public boolean completed;
    // Per condition column: index of the condition being waited on, and ticks spent on it.
    private int[] conditionProgress = new int[0];
    private int[] conditionTicks = new int[0];

    public ScheduleRuntime(Train train) {
        this.train = train;
    }

    /** Starts a schedule from its first entry. */
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        currentEntry = 0;
        state = State.PRE_TRANSIT;
        paused = false;
        completed = false;
        resetConditions();
    }

    public void tick(Level level) {
        if (schedule == null || paused || completed) {
            return;
        }
        if (currentEntry >= schedule.entries.size()) {
            currentEntry = 0;
            if (!schedule.cyclic || schedule.entries.isEmpty()) {
                completed = true;
                return;
            }
        }
        switch (state) {
            case PRE_TRANSIT -> {
                DiscoveredPath path = schedule.entries.get(currentEntry).instruction.start(this, level);
                if (path != null) {
                    state = State.IN_TRANSIT;
                    train.navigation.startNavigation(path);
                }
            }
            case POST_TRANSIT -> tickConditions(level);
            case IN_TRANSIT -> {
                // Arrival comes from Train.arriveAt.
            }
        }
    }

    /** The train reached the destination of the current entry: start waiting there. */
    public void destinationReached() {
        if (schedule == null || state != State.IN_TRANSIT) {
            return;
        }
        state = State.POST_TRANSIT;
        resetConditions();
    }

    /** The current transit was cut short: the instruction is started again. */
    public void transitInterrupted() {
        if (state == State.IN_TRANSIT) {
            state = State.PRE_TRANSIT;
        }
    }

    /** What the train waits for at the current stop, or an empty component when it is not waiting. */
    public Component getWaitingStatus(Level level) {
        List<List<ScheduleWaitCondition>> columns = currentConditions();
        if (state != State.POST_TRANSIT || columns == null || columns.isEmpty()) {
            return Component.empty();
        }
        syncConditionArrays(columns.size());
        List<ScheduleWaitCondition> column = columns.get(0);
        if (column == null || conditionProgress[0] >= column.size()) {
            return Component.empty();
        }
        return column.get(conditionProgress[0]).getWaitingStatus(level, train, conditionTicks[0]);
    }

    private void tickConditions(Level level) {
        ScheduleEntry entry = schedule.entries.get(currentEntry);
        List<List<ScheduleWaitCondition>> columns = entry.conditions;
        if (!entry.instruction.supportsConditions() || columns == null || columns.isEmpty()) {
            nextEntry();
            return;
        }
        syncConditionArrays(columns.size());
        for (int i = 0; i < columns.size(); i++) {
            List<ScheduleWaitCondition> column = columns.get(i);
            if (column == null || column.isEmpty()) {
                continue;
            }
            conditionTicks[i]++;
            if (column.get(conditionProgress[i]).tickCompletion(level, train, conditionTicks[i])) {
                conditionProgress[i]++;
                conditionTicks[i] = 0;
                if (conditionProgress[i] >= column.size()) {
                    nextEntry();
                    return;
                }
            }
        }
    }

    private void nextEntry() {
        currentEntry++;
        state = State.PRE_TRANSIT;
        resetConditions();
    }

    private List<List<ScheduleWaitCondition>> currentConditions() {
        if (schedule == null || currentEntry < 0 || currentEntry >= schedule.entries.size()) {
            return null;
        }
        return schedule.entries.get(currentEntry).conditions;
    }

    private void resetConditions() {
        conditionProgress = new int[0];
        conditionTicks = new int[0];
    }

    private void syncConditionArrays(int columns) {
        if (conditionProgress.length != columns) {
            conditionProgress = new int[columns];
            conditionTicks = new int[columns];
        }
    }
}
