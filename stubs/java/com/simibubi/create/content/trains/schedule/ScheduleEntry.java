// Stand-in for Create's com.simibubi.create.content.trains.schedule.ScheduleEntry: one instruction and its wait
// conditions (columns are alternatives; the conditions in a column are met one after another).
package com.simibubi.create.content.trains.schedule;

import com.simibubi.create.content.trains.schedule.condition.ScheduleWaitCondition;
import com.simibubi.create.content.trains.schedule.destination.ScheduleInstruction;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEntry {
    public ScheduleInstruction instruction;
    public List<List<ScheduleWaitCondition>> conditions = new ArrayList<>();

    public ScheduleEntry() {
    }

    public ScheduleEntry(ScheduleInstruction instruction) {
        this.instruction = instruction;
    }
}
