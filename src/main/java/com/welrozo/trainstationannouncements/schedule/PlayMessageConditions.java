package com.welrozo.trainstationannouncements.schedule;

import com.simibubi.create.content.trains.schedule.ScheduleEntry;
import com.simibubi.create.content.trains.schedule.condition.ScheduleWaitCondition;
import com.simibubi.create.content.trains.schedule.condition.ScheduledDelay;

import java.util.List;

/** Reads Create schedule conditions on Play Message instructions (e.g. fixed delay). */
final class PlayMessageConditions {

  private PlayMessageConditions() {}

  /**
   * Total ticks of the scheduled delays in the first condition column; other conditions are ignored.
   */
  static int delayTicks(ScheduleEntry entry) {
    if (entry == null || entry.conditions == null || entry.conditions.isEmpty()) {
      return 0;
    }
    // Only the first condition column is read.
    List<ScheduleWaitCondition> column = entry.conditions.get(0);
    if (column == null || column.isEmpty()) {
      return 0;
    }
    // Every ScheduledDelay in that column is added, e.g. delays of 100 and 40 ticks give 140.
    int total = 0;
    for (ScheduleWaitCondition condition : column) {
      if (condition instanceof ScheduledDelay delay) {
        total += delay.totalWaitTicks();
      }
    }
    // A negative sum, including one from int overflow, is clamped to 0.
    return Math.max(0, total);
  }
}
