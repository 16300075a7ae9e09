/*
 * Deprecated subtype that forwards every argument to the train dispatch event constructor, adds no
 * state, and so always gets the empty context.
 */
package com.welrozo.trainstationannouncements.event;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.station.GlobalStation;

@Deprecated
public class StationAnnouncementDispatchEvent extends TrainAnnouncementDispatchEvent {
    public StationAnnouncementDispatchEvent(Train train, GlobalStation station, AnnouncementEventType type, String template, String resolvedText) {
        super(train, station, type, template, resolvedText);
    }
}
