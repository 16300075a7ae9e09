/*
 * Carries a signal's announcement settings and the signal's block position as one custom payload.
 * The stream codec writes the position, then the name, the global-defaults flag, the first delay,
 * the repeat interval and the event map, in that order. Each event is written as a type followed
 * by its enabled flag and its template. Decoding passes the fields through
 * SignalAnnouncementConfig.normalize instead of the record constructor, so the handler receives a
 * config that has already been through it.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementConfig;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ConfigureSignalAnnouncementsPacket(BlockPos pos, SignalAnnouncementConfig config) implements CustomPacketPayload {
    /**
     * TSANetwork registers this payload's handler under this id, so the sender and the receiver
     * must use the same namespace and path.
     */
    public static final CustomPacketPayload.Type<ConfigureSignalAnnouncementsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "configure_signal_announcements"));

    /**
     * The enabled flag is written first, then the template string; decoding reads them in the same
     * order and rebuilds the entry with the record constructor.
     */
    private static final StreamCodec<ByteBuf, AnnouncementEventConfig> EVENT_CONFIG_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            AnnouncementEventConfig::enabled,
            ByteBufCodecs.STRING_UTF8,
            AnnouncementEventConfig::template,
            AnnouncementEventConfig::new);

    /**
     * The map is decoded into a HashMap, so the order of entries on the wire is not kept, and an
     * event type that appears twice keeps the last value read.
     */
    private static final StreamCodec<ByteBuf, Map<AnnouncementEventType, AnnouncementEventConfig>> EVENTS_CODEC =
            ByteBufCodecs.map(HashMap::new, AnnouncementEventTypes.STREAM_CODEC, EVENT_CONFIG_CODEC);

    /**
     * The delays are VAR_INT, so a small value of seconds takes a single byte. The last argument
     * is normalize, so every decoded config is built through it.
     */
    private static final StreamCodec<ByteBuf, SignalAnnouncementConfig> CONFIG_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            SignalAnnouncementConfig::name,
            ByteBufCodecs.BOOL,
            SignalAnnouncementConfig::useGlobalDefaults,
            ByteBufCodecs.VAR_INT,
            SignalAnnouncementConfig::firstDelaySeconds,
            ByteBufCodecs.VAR_INT,
            SignalAnnouncementConfig::repeatIntervalSeconds,
            EVENTS_CODEC,
            SignalAnnouncementConfig::events,
            SignalAnnouncementConfig::normalize);

    /**
     * The position is written before the config; encoder and decoder depend on this order.
     */
    public static final StreamCodec<ByteBuf, ConfigureSignalAnnouncementsPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ConfigureSignalAnnouncementsPacket::pos,
            CONFIG_CODEC,
            ConfigureSignalAnnouncementsPacket::config,
            ConfigureSignalAnnouncementsPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
