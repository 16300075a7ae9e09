// Stand-in for Create's com.simibubi.create.content.trains.schedule.destination.ScheduleInstruction: one step of a
// schedule; start() runs it and returns the path to travel, or null when there is none.
package com.simibubi.create.content.trains.schedule.destination;

import com.simibubi.create.content.trains.graph.DiscoveredPath;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;

import java.util.List;

import net.createmod.catnip.data.Pair;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ScheduleInstruction {
    public abstract ResourceLocation getId();

    public abstract boolean supportsConditions();

    public abstract Pair<ItemStack, Component> getSummary();

    public List<Component> getSecondLineTooltip(int slot) {
        throw new UnsupportedOperationException("stand-in: ScheduleInstruction.getSecondLineTooltip");
    }

    public abstract DiscoveredPath start(ScheduleRuntime runtime, Level level);
}
