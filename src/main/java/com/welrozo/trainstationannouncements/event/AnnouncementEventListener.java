/*
 * Listens for train announcement events and, only while announcements are enabled in the config,
 * logs each event's type, train, station and resolved text at info level.
 */
package com.welrozo.trainstationannouncements.event;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;

import net.neoforged.bus.api.SubscribeEvent;

public class AnnouncementEventListener {

    /**
     * Instance method, so an object of this class must be registered on the bus.
     */
    @SubscribeEvent
    public void onTrainAnnouncement(TrainAnnouncementEvent event) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get()) return;
        TrainStationAnnouncements.LOGGER.info("[CLIENT] [{}] train={} station='{}' — {}",
                event.getType(),
                event.getTrainId(),
                event.getStationName(),
                event.getResolvedText());
    }
}
