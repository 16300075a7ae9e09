// Stand-in for Create's com.simibubi.create.content.trains.schedule.condition.ScheduledDelay: wait a fixed number
// of ticks; its status reads "Departs in N seconds" (lang key in assets/create/lang/en_us.json).
package com.simibubi.create.content.trains.schedule.condition;

import com.simibubi.create.content.trains.entity.Train;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class ScheduledDelay extends ScheduleWaitCondition {
    private final int ticks;

    public ScheduledDelay(int ticks) {
        this.ticks = ticks;
    }

    public int totalWaitTicks() {
        return ticks;
    }

    @Override
    public boolean tickCompletion(Level level, Train train, int ticksWaited) {
        return ticksWaited >= ticks;
    }

    @Override
    public Component getWaitingStatus(Level level, Train train, int ticksWaited) {
        int seconds = Math.max(0, (ticks - ticksWaited + 19) / 20);
        return Component.translatable("create.schedule.condition.delay.status",
                seconds == 1 ? "1 second" : seconds + " seconds");
    }
}
