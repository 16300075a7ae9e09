/*
 * Static entry point that builds a TrainAnnouncementEvent from its parts, posts it on the main
 * NeoForge bus, then writes a debug log line.
 */
package com.welrozo.trainstationannouncements.event;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;

import java.util.UUID;

import net.neoforged.neoforge.common.NeoForge;

public final class AnnouncementEvents {

    private AnnouncementEvents() {}

    public static void post(
            UUID trainId,
            UUID stationId,
            String stationName,
            String trainName,
            AnnouncementEventType type,
            String resolvedText) {

        TrainAnnouncementEvent event = new TrainAnnouncementEvent(
                trainId, stationId, stationName, trainName, type, resolvedText);

        // Posting runs the listeners synchronously, so every listener has handled the event before
        // the debug line is written.
        NeoForge.EVENT_BUS.post(event);

        TrainStationAnnouncements.LOGGER.debug(
                "Announcement event [{}] train={} station='{}' text='{}'",
                type, trainId, stationName, resolvedText);
    }
}
