/*
 * Carries a station's announcement settings, which are a global-defaults flag and a per-event map,
 * together with the station's block position as one custom payload. Its stream codec writes the
 * position, then the flag, then the map. Each map entry is written as an event type followed by an
 * enabled flag and a template string. Decoding builds the config with
 * StationAnnouncementConfig.normalize, and ConfigureStationAnnouncementsHandler stores that result
 * unchanged.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementConfig;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ConfigureStationAnnouncementsPacket(BlockPos pos, StationAnnouncementConfig config) implements CustomPacketPayload {
    /**
     * TSANetwork ties ConfigureStationAnnouncementsHandler to this id, so client and server must
     * use the same namespace and path.
     */
    public static final CustomPacketPayload.Type<ConfigureStationAnnouncementsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "configure_station_announcements"));

    private static final StreamCodec<ByteBuf, AnnouncementEventConfig> EVENT_CONFIG_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            AnnouncementEventConfig::enabled,
            ByteBufCodecs.STRING_UTF8,
            AnnouncementEventConfig::template,
            AnnouncementEventConfig::new);

    /**
     * The map is decoded into a HashMap, so the order of entries from the wire is lost, and an
     * event type that is repeated keeps the last value read.
     */
    private static final StreamCodec<ByteBuf, Map<AnnouncementEventType, AnnouncementEventConfig>> EVENTS_CODEC =
            ByteBufCodecs.map(HashMap::new, AnnouncementEventTypes.STREAM_CODEC, EVENT_CONFIG_CODEC);

    /**
     * The flag is written before the map. The final step is normalize rather than the constructor,
     * so a decoded map is adjusted by normalize before the handler sees it.
     */
    private static final StreamCodec<ByteBuf, StationAnnouncementConfig> CONFIG_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            StationAnnouncementConfig::useGlobalDefaults,
            EVENTS_CODEC,
            StationAnnouncementConfig::events,
            StationAnnouncementConfig::normalize);

    public static final StreamCodec<ByteBuf, ConfigureStationAnnouncementsPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ConfigureStationAnnouncementsPacket::pos,
            CONFIG_CODEC,
            ConfigureStationAnnouncementsPacket::config,
            ConfigureStationAnnouncementsPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
