// Stand-in for Create's com.simibubi.create.content.trains.schedule.Schedule: a train's list of entries (cyclic
// by default), plus the registry of instruction types (id, factory) that mods add to.
package com.simibubi.create.content.trains.schedule;

import com.simibubi.create.content.trains.schedule.destination.DestinationInstruction;
import com.simibubi.create.content.trains.schedule.destination.ScheduleInstruction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.createmod.catnip.data.Pair;
import net.minecraft.resources.ResourceLocation;

public class Schedule {
    public static final List<Pair<ResourceLocation, Supplier<? extends ScheduleInstruction>>> INSTRUCTION_TYPES =
            new ArrayList<>();

    static {
        INSTRUCTION_TYPES.add(Pair.of(ResourceLocation.fromNamespaceAndPath("create", "destination"),
                DestinationInstruction::new));
    }

    public List<ScheduleEntry> entries = new ArrayList<>();
    public boolean cyclic = true;
}
