package com.welrozo.trainstationannouncements.event;

import java.util.UUID;

import net.neoforged.bus.api.Event;

/**
 * Posted on the NeoForge event bus whenever a train announcement fires.
 *
 * <h3>Fields</h3>
 * <ul>
 *   <li>{@link #trainId}      — UUID of the train</li>
 *   <li>{@link #stationId}    — UUID of the station</li>
 *   <li>{@link #stationName}  — display name of the station</li>
 *   <li>{@link #trainName}    — display name of the train</li>
 *   <li>{@link #type}         — the announcement event type</li>
 *   <li>{@link #resolvedText} — the resolved announcement text</li>
 * </ul>
 */
public class TrainAnnouncementEvent extends Event {

    /**
     * All fields are final, there are no setters and the event is not cancellable. Listeners can
     * observe an announcement but cannot change or stop it.
     */
    private final UUID trainId;
    private final UUID stationId;
    private final String stationName;
    private final String trainName;
    private final AnnouncementEventType type;
    private final String resolvedText;

    /**
     * Every value is stored as given, with no null checks. Names or ids passed as null reach
     * listeners as null.
     */
    public TrainAnnouncementEvent(
            UUID trainId,
            UUID stationId,
            String stationName,
            String trainName,
            AnnouncementEventType type,
            String resolvedText) {

        this.trainId = trainId;
        this.stationId = stationId;
        this.stationName = stationName;
        this.trainName = trainName;
        this.type = type;
        this.resolvedText = resolvedText;
    }

    public UUID getTrainId() { return trainId; }
    public UUID getStationId() { return stationId; }
    public String getStationName() { return stationName; }
    public String getTrainName() { return trainName; }
    public AnnouncementEventType getType() { return type; }
    public String getResolvedText() { return resolvedText; }
}
