// Stand-in for Create's com.simibubi.create.content.trains.schedule.condition.ScheduleWaitCondition: something a
// train waits for at a stop; ticked by the runtime with the ticks spent waiting on it.
package com.simibubi.create.content.trains.schedule.condition;

import com.simibubi.create.content.trains.entity.Train;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class ScheduleWaitCondition {
    /** True once the condition is met. */
    public abstract boolean tickCompletion(Level level, Train train, int ticksWaited);

    public abstract Component getWaitingStatus(Level level, Train train, int ticksWaited);
}
