/*
 * Adds the play_message instruction to Create's list of instruction types, pairing its id with a
 * constructor. Each call appends another entry.
 */
package com.welrozo.trainstationannouncements.schedule;

import com.simibubi.create.content.trains.schedule.Schedule;

import net.createmod.catnip.data.Pair;
import net.minecraft.resources.ResourceLocation;

/** Registration for custom schedule instructions. */
public final class ScheduleInstructions {

  private ScheduleInstructions() {}

  public static void register() {
    Schedule.INSTRUCTION_TYPES.add(
        Pair.of(
            ResourceLocation.fromNamespaceAndPath(
                "trainstationannouncements", "play_message"),
            PlayMessageInstruction::new));
  }
}
