/*
 * Cancellable bus event carrying a train, its station, the announcement type, the raw template,
 * the resolved text and optional context values. The resolved text is the only field that can
 * change after construction, so a listener can replace it before the poster reads it back;
 * cancelling comes from ICancellableEvent.
 */
package com.welrozo.trainstationannouncements.event;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.station.GlobalStation;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class TrainAnnouncementDispatchEvent extends Event implements ICancellableEvent {
    private final Train train;
    private final GlobalStation station;
    private final AnnouncementEventType type;
    private final String template;
    private String resolvedText;
    private final AnnouncementDispatchContext context;

    /**
     * Shorthand for callers with no context, who get the shared empty instance.
     */
    public TrainAnnouncementDispatchEvent(Train train, GlobalStation station, AnnouncementEventType type, String template, String resolvedText) {
        this(train, station, type, template, resolvedText, AnnouncementDispatchContext.EMPTY);
    }

    public TrainAnnouncementDispatchEvent(Train train, GlobalStation station, AnnouncementEventType type, String template, String resolvedText, AnnouncementDispatchContext context) {
        this.train = train;
        this.station = station;
        this.type = type;
        this.template = template;
        this.resolvedText = resolvedText;
        // A null context is swapped for EMPTY, so getContext never returns null.
        this.context = context == null ? AnnouncementDispatchContext.EMPTY : context;
    }

    public Train getTrain() {
        return train;
    }

    public GlobalStation getStation() {
        return station;
    }

    public AnnouncementEventType getType() {
        return type;
    }

    public String getTemplate() {
        return template;
    }

    public String getResolvedText() {
        return resolvedText;
    }

    /**
     * Each later listener and the poster see the replaced value.
     */
    public void setResolvedText(String resolvedText) {
        this.resolvedText = resolvedText;
    }

    public AnnouncementDispatchContext getContext() {
        return context;
    }
}
