/*
 * Encodes a block position plus an observer's announcement config: its name, whether it uses
 * global defaults, and its per-event map of enabled flags and templates. On decode the config is
 * rebuilt through ObserverAnnouncementConfig.normalize rather than a constructor, and the packet
 * itself is then assembled directly.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementConfig;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S packet sent by the observer config screen to save per-observer overrides.
 */
public record ConfigureObserverAnnouncementsPacket(BlockPos pos, ObserverAnnouncementConfig config) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConfigureObserverAnnouncementsPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "configure_observer_announcements")
    );

    /**
     * Same layout as the global settings packet: a boolean, then a UTF-8 template.
     */
    private static final StreamCodec<ByteBuf, AnnouncementEventConfig> EVENT_CONFIG_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, AnnouncementEventConfig::enabled,
            ByteBufCodecs.STRING_UTF8, AnnouncementEventConfig::template,
            AnnouncementEventConfig::new
    );

    /**
     * Event map entries are keyed by the event type codec and decode into a HashMap, with no
     * filtering at this level.
     */
    private static final StreamCodec<ByteBuf, Map<AnnouncementEventType, AnnouncementEventConfig>> EVENTS_CODEC = ByteBufCodecs.map(
            HashMap::new,
            AnnouncementEventTypes.STREAM_CODEC,
            EVENT_CONFIG_CODEC
    );

    /**
     * Wire order is name, then useGlobalDefaults, then the event map, and normalize receives them
     * in that order.
     */
    private static final StreamCodec<ByteBuf, ObserverAnnouncementConfig> CONFIG_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ObserverAnnouncementConfig::name,
        ByteBufCodecs.BOOL, ObserverAnnouncementConfig::useGlobalDefaults,
            EVENTS_CODEC, ObserverAnnouncementConfig::events,
            ObserverAnnouncementConfig::normalize
    );

    /**
     * The position precedes the config, so changing either order changes the format that client
     * and server must agree on.
     */
    public static final StreamCodec<ByteBuf, ConfigureObserverAnnouncementsPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ConfigureObserverAnnouncementsPacket::pos,
            CONFIG_CODEC, ConfigureObserverAnnouncementsPacket::config,
            ConfigureObserverAnnouncementsPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
