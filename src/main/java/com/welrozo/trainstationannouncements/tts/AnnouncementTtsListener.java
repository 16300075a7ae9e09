/*
 * Passes each announcement event to the playback queue when both the announcement and TTS settings
 * are on, logging its type and text; otherwise the event is ignored.
 */
package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.TrainAnnouncementEvent;

import net.neoforged.bus.api.SubscribeEvent;

public class AnnouncementTtsListener {

    @SubscribeEvent
    public void onTrainAnnouncement(TrainAnnouncementEvent event) {
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get() || !TSAConfig.TTS_ENABLED.get()) {
            return;
        }

        TrainStationAnnouncements.LOGGER.debug("[CLIENT/TTS] [{}] queued: '{}'", event.getType(), event.getResolvedText());
        AnnouncementPlaybackQueue.enqueue(event);
    }
}
