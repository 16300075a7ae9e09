/*
 * Maps announcement event types to their display assets for the event list: a Create schedule
 * strip texture and a translated label. Both helpers are static and hold no state.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.minecraft.network.chat.Component;

final class AnnouncementEventGui {

    private AnnouncementEventGui() {
    }

    /**
     * Checks the type against the registered constants with equals, group by group, and the first
     * matching group decides the strip. Approach and recovery events get the travel strip. Stops
     * and holds get the wait strip. Departures, messages, observer events and waypoint passes get
     * the action strip.
     */
    static AllGuiTextures stripFor(AnnouncementEventType type) {
        if (type.equals(AnnouncementEventTypes.APPROACH)
                || type.equals(AnnouncementEventTypes.TRANSIT_RESTORED)
                || type.equals(AnnouncementEventTypes.TRAIN_CRASH_RESOLVED)) {
            return AllGuiTextures.SCHEDULE_STRIP_TRAVEL;
        }
        if (type.equals(AnnouncementEventTypes.ARRIVE)
                || type.equals(AnnouncementEventTypes.SIGNAL_WAIT)
                || type.equals(AnnouncementEventTypes.SCHEDULE_WAIT)
                || type.equals(AnnouncementEventTypes.SCHEDULE_WAIT_REASON)
                || type.equals(AnnouncementEventTypes.END_OF_TRACKS)) {
            return AllGuiTextures.SCHEDULE_STRIP_WAIT;
        }
        if (type.equals(AnnouncementEventTypes.DEPART)
                || type.equals(AnnouncementEventTypes.SCHEDULE_COMPLETE)
                || type.equals(AnnouncementEventTypes.SCHEDULE_MESSAGE)
                || type.equals(AnnouncementEventTypes.OBSERVER_ENTER)
                || type.equals(AnnouncementEventTypes.OBSERVER_EXIT)
                || type.equals(AnnouncementEventTypes.WAYPOINT_PASS)) {
            return AllGuiTextures.SCHEDULE_STRIP_ACTION;
        }
        // This check comes after the action group but returns the travel strip, the same result as
        // the first group.
        if (type.equals(AnnouncementEventTypes.WAYPOINT_APPROACH)) {
            return AllGuiTextures.SCHEDULE_STRIP_TRAVEL;
        }
        // Interruptions and crashes share the action strip with the departure group.
        if (type.equals(AnnouncementEventTypes.TRANSIT_INTERRUPTED)
                || type.equals(AnnouncementEventTypes.TRAIN_CRASH)) {
            return AllGuiTextures.SCHEDULE_STRIP_ACTION;
        }
        // Any type not listed above falls through to the travel strip.
        return AllGuiTextures.SCHEDULE_STRIP_TRAVEL;
    }

    /**
     * Builds a translatable component from the type's key, so the text follows the client's
     * current language.
     */
    static Component labelFor(AnnouncementEventType type) {
        return Component.translatable(type.translationKey());
    }
}
