/*
 * resolve returns a station name, or "Unknown" when nothing fits; resolveDestinationName turns a
 * destination filter into a name.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.schedule.Schedule;
import com.simibubi.create.content.trains.schedule.ScheduleEntry;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;
import com.simibubi.create.content.trains.schedule.destination.DestinationInstruction;
import com.simibubi.create.content.trains.station.GlobalStation;

import net.createmod.catnip.data.Glob;

/**
 * Resolves where a train is driving next.
 *
 * <p>Prefers the live navigation destination ({@code train.navigation.destination}) when it differs from the current
 * station, and otherwise falls back to scanning upcoming schedule entries for a {@link DestinationInstruction}
 * filter.</p>
 */
public final class ScheduleNextStationResolver {
    private static final String UNKNOWN = "Unknown";

    private ScheduleNextStationResolver() {
    }

    public static String resolve(Train train, GlobalStation currentStation) {
        if (train == null) {
            return UNKNOWN;
        }

        GlobalStation navigationTarget = train.navigation.destination;
        // A null current station lets any navigation target win. A target equal to the current
        // station falls through to the schedule.
        if (navigationTarget != null && (currentStation == null || !navigationTarget.id.equals(currentStation.id))) {
            return navigationTarget.name;
        }

        ScheduleRuntime runtime = train.runtime;
        if (runtime == null || runtime.schedule == null) {
            return UNKNOWN;
        }

        Schedule schedule = runtime.schedule;
        if (schedule.entries.isEmpty()) {
            return UNKNOWN;
        }

        int entryCount = schedule.entries.size();
        int startEntry = runtime.currentEntry;
        // Scans forward from the entry after currentEntry and wraps around. With 4 entries and
        // currentEntry 2, it checks 3, then index 0, where a non-cyclic schedule stops; a cyclic
        // one goes on through 0, 1 and finally 2 itself.
        for (int offset = 1; offset <= entryCount; offset++) {
            int index = (startEntry + offset) % entryCount;
            if (index == 0 && !schedule.cyclic) {
                break;
            }

            ScheduleEntry entry = schedule.entries.get(index);
            // The first destination instruction ends the scan, even if its filter matches no
            // station.
            if (entry.instruction instanceof DestinationInstruction destination) {
                return resolveDestinationName(train, destination.getFilter());
            }
        }

        return UNKNOWN;
    }

    private static String resolveDestinationName(Train train, String filter) {
        if (filter == null || filter.isBlank()) {
            return UNKNOWN;
        }

        if (train.graph != null) {
            // The first station, in graph iteration order, whose whole name matches the glob wins.
            String regex = Glob.toRegexPattern(filter, "");
            for (GlobalStation station : train.graph.getPoints(EdgePointType.STATION)) {
                if (station.name.matches(regex)) {
                    return station.name;
                }
            }
        }

        // Without a match, asterisks are stripped, so "Central*" gives "Central". A filter of only
        // asterisks such as "*" is returned trimmed but otherwise unchanged.
        String cleaned = filter.replaceAll("\\*", "").trim();
        return cleaned.isBlank() ? filter.trim() : cleaned;
    }
}
