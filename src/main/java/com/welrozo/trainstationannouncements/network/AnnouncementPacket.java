/*
 * Carries one announcement from server to client: the train and station ids and names, the event
 * type and the already resolved text. STREAM_CODEC encodes these in a fixed field order, and TYPE
 * identifies the payload on the wire.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.tts.TtsCacheKeys;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C packet that tells a nearby client to deliver a TTS announcement.
 */
public record AnnouncementPacket(
        UUID trainId,
        UUID stationId,
        String stationName,
        String trainName,
        AnnouncementEventType eventType,
        String resolvedText
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AnnouncementPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "announcement")
    );

    // UUIDs travel as their string form
    private static final StreamCodec<ByteBuf, UUID> UUID_CODEC =
            ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString);

    /**
     * Fields are written and read in exactly this order, so reordering or inserting an entry
     * changes the wire format both sides must share. A malformed id string fails decoding because
     * UUID.fromString throws IllegalArgumentException.
     */
    public static final StreamCodec<ByteBuf, AnnouncementPacket> STREAM_CODEC = StreamCodec.composite(
            UUID_CODEC, AnnouncementPacket::trainId,
            UUID_CODEC, AnnouncementPacket::stationId,
            ByteBufCodecs.STRING_UTF8, AnnouncementPacket::stationName,
            ByteBufCodecs.STRING_UTF8, AnnouncementPacket::trainName,
            AnnouncementEventTypes.STREAM_CODEC, AnnouncementPacket::eventType,
            ByteBufCodecs.STRING_UTF8, AnnouncementPacket::resolvedText,
            AnnouncementPacket::new
    );

    /**
     * Plain factory taking arguments in the same order as the record constructor.
     */
    public static AnnouncementPacket create(UUID trainId, UUID stationId, String stationName,
                                             String trainName, AnnouncementEventType eventType, String resolvedText) {
        return new AnnouncementPacket(trainId, stationId, stationName, trainName, eventType, resolvedText);
    }

    /**
     * The key depends only on resolvedText, so two announcements with identical text from
     * different trains or stations map to the same cache key.
     */
    public String cacheKey() {
        return TtsCacheKeys.forText(resolvedText);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
