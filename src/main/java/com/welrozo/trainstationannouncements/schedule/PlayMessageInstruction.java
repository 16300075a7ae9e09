/*
 * A Create schedule instruction that queues a text message for the train's announcements and then
 * moves the schedule straight on to the next entry without choosing a path. The message is the
 * instruction's label text. Its delay is the sum of the fixed-delay conditions in the first
 * condition column of the current entry.
 */
package com.welrozo.trainstationannouncements.schedule;

import com.welrozo.trainstationannouncements.announcement.ScheduleMessageTracker;
import com.welrozo.trainstationannouncements.registry.TSAItems;
import com.google.common.collect.ImmutableList;
import com.simibubi.create.content.trains.graph.DiscoveredPath;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;
import com.simibubi.create.content.trains.schedule.destination.TextScheduleInstruction;

import java.util.List;

import net.createmod.catnip.data.Pair;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Play Message schedule instruction for station announcements. */
public class PlayMessageInstruction extends TextScheduleInstruction {

  @Override
  public ResourceLocation getId() {
    // The same id that ScheduleInstructions registers together with this class's constructor.
    return ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "play_message");
  }

  @Override
  public Pair<ItemStack, Component> getSummary() {
    return Pair.of(
        icon(),
        Component.translatable(
            "trainstationannouncements.schedule.instruction.play_message"));
  }

  @Override
  public boolean supportsConditions() {
    return true;
  }

  @Override
  public List<Component> getSecondLineTooltip(int slot) {
    return ImmutableList.of(
        Component.translatable("trainstationannouncements.schedule.instruction.play_message.tooltip")
            .withStyle(ChatFormatting.GRAY),
        Component.translatable(
                "trainstationannouncements.schedule.instruction.play_message.tooltip_transit")
            .withStyle(ChatFormatting.DARK_GRAY),
        Component.translatable(
                "trainstationannouncements.schedule.instruction.play_message.tooltip_conditions")
            .withStyle(ChatFormatting.DARK_GRAY));
  }

  @Override
  @Nullable
  public DiscoveredPath start(ScheduleRuntime runtime, Level level) {
    if (runtime.train != null && runtime.train.id != null) {
      String message = getLabelText();
      if (message != null && !message.isBlank()) {
        int delayTicks = 0;
        // This bounds check guards the get below. An out-of-range currentEntry or a missing
        // schedule leaves the delay at 0.
        if (runtime.schedule != null
            && runtime.currentEntry >= 0
            && runtime.currentEntry < runtime.schedule.entries.size()) {
          delayTicks = PlayMessageConditions.delayTicks(
              runtime.schedule.entries.get(runtime.currentEntry));
        }
        // The message is trimmed before it is queued. A blank label, or a train with no id, queues
        // nothing, but the entry still advances.
        ScheduleMessageTracker.enqueue(runtime.train.id, message.trim(), delayTicks);
      }
    }

    // Ends the entry at once: the state returns to PRE_TRANSIT and currentEntry moves on by one.
    // The train therefore does not wait on this entry's conditions; their delay is only handed to
    // the tracker.
    runtime.state = ScheduleRuntime.State.PRE_TRANSIT;
    runtime.currentEntry++;
    return null;
  }

  private static ItemStack icon() {
    return new ItemStack(TSAItems.ANNOUNCEMENT_SPEAKER.get());
  }
}
