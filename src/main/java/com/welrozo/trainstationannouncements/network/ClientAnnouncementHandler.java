package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.event.AnnouncementEvents;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handler executed when an {@link AnnouncementPacket} arrives.
 * Delegates to {@link AnnouncementEvents#post} on the main thread.
 */
public final class ClientAnnouncementHandler {
    private ClientAnnouncementHandler() {}

    /**
     * Payload handlers run off the main thread. enqueueWork defers posting the event to the main
     * client thread.
     */
    public static void handle(AnnouncementPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            AnnouncementEvents.post(
                    packet.trainId(),
                packet.stationId(),
                packet.stationName(),
                    packet.trainName(),
                    packet.eventType(),
                    packet.resolvedText()
            );
        });
    }
}
