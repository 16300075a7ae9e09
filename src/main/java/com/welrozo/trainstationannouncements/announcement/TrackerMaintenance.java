/*
 * Once a minute, drops stored per-train state from each announcement tracker called here, keeping
 * entries only for trains Create's railway registry still holds and does not mark invalid. The
 * server-tick hook builds one set of live ids and hands the same set to every tracker's
 * retainOnly.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.entity.Train;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class TrackerMaintenance {

    private static final int INTERVAL_TICKS = 20 * 60;

    private TrackerMaintenance() {
    }

    public static void onServerTick(MinecraftServer server) {
        // Uses the server's tick counter, so pruning runs on ticks 0, 1200, 2400 and so on, which
        // is once a minute at the standard 20 ticks per second.
        if (server == null || server.getTickCount() % INTERVAL_TICKS != 0) {
            return;
        }

        // Null or invalid trains are left out of the set, so their state is dropped even while
        // Create still lists them.
        Set<UUID> live = new HashSet<>();
        for (Train train : Create.RAILWAYS.trains.values()) {
            if (train != null && !train.invalid) {
                live.add(train.id);
            }
        }

        CrashTracker.retainOnly(live);
        ScheduleLifecycleTracker.retainOnly(live);
        ScheduleWaitTracker.retainOnly(live);
        SignalWaitTracker.retainOnly(live);
        TrainAnnouncementTracker.retainOnly(live);
        EndOfTracksTracker.retainOnly(live);
        ObserverOccupancyTracker.retainOnly(live);
        WaypointVisitTracker.retainOnly(live);
        ScheduleMessageTracker.retainOnly(live);
        SpeakerSkipFeedback.retainOnly(live);
        TrainSpeakerDetector.retainOnly(live);
    }
}
