/*
 * Encodes the server-wide map from event type to enabled flag and template. Decoding routes every
 * received map through normalize, so a handler only ever sees supported event types with non-null
 * configs, held in an unmodifiable map.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S packet that replaces the server-wide global announcement settings in one edit.
 */
public record ConfigureGlobalAnnouncementsPacket(Map<AnnouncementEventType, AnnouncementEventConfig> events) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConfigureGlobalAnnouncementsPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "configure_global_announcements")
    );

    /**
     * Each config travels as a boolean followed by a UTF-8 template string and is rebuilt through
     * the AnnouncementEventConfig constructor.
     */
    private static final StreamCodec<ByteBuf, AnnouncementEventConfig> EVENT_CONFIG_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, AnnouncementEventConfig::enabled,
            ByteBufCodecs.STRING_UTF8, AnnouncementEventConfig::template,
            AnnouncementEventConfig::new
    );

    /**
     * The map codec writes the entry count followed by each key and value, and decodes into a
     * fresh HashMap.
     */
    private static final StreamCodec<ByteBuf, Map<AnnouncementEventType, AnnouncementEventConfig>> EVENTS_CODEC = ByteBufCodecs.map(
            HashMap::new,
            AnnouncementEventTypes.STREAM_CODEC,
            EVENT_CONFIG_CODEC
    );

    /**
     * normalize serves as the decode constructor, so filtering happens as soon as the packet is
     * read.
     */
    public static final StreamCodec<ByteBuf, ConfigureGlobalAnnouncementsPacket> STREAM_CODEC = StreamCodec.composite(
            EVENTS_CODEC,
            ConfigureGlobalAnnouncementsPacket::events,
            ConfigureGlobalAnnouncementsPacket::normalize
    );

    public static ConfigureGlobalAnnouncementsPacket normalize(Map<AnnouncementEventType, AnnouncementEventConfig> events) {
        Map<AnnouncementEventType, AnnouncementEventConfig> filtered = new LinkedHashMap<>();
        if (events != null) {
            for (Map.Entry<AnnouncementEventType, AnnouncementEventConfig> entry : events.entrySet()) {
                AnnouncementEventType type = entry.getKey();
                AnnouncementEventConfig config = entry.getValue();
                // Unsupported or null entries are skipped rather than rejected, so one bad entry
                // does not discard the rest of the edit.
                if (type == null || !GlobalEventSettings.supports(type) || config == null) {
                    continue;
                }
                filtered.put(type, config);
            }
        }
        // Map.copyOf makes the result unmodifiable and would throw on a null key or value, which
        // the checks above exclude.
        return new ConfigureGlobalAnnouncementsPacket(Map.copyOf(filtered));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
