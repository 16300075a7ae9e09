/*
 * Encodes timing values as a map of UTF-8 field ids to variable-length integers. Decoding passes
 * the map through normalize before any handler sees it.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.config.GlobalTimingField;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S packet that replaces the server-wide TTS timing config in one edit.
 * Values are sent as a map keyed by the field's id; unknown ids are dropped and
 * values are clamped to the field's range.
 */
public record ConfigureGlobalTimingPacket(Map<String, Integer> values) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConfigureGlobalTimingPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("trainstationannouncements", "configure_global_timing")
    );

    /**
     * VAR_INT uses fewer bytes for small values; the decoded map is a HashMap until normalize
     * copies it.
     */
    private static final StreamCodec<ByteBuf, Map<String, Integer>> VALUES_CODEC = ByteBufCodecs.map(
            HashMap::new,
            ByteBufCodecs.STRING_UTF8,
            ByteBufCodecs.VAR_INT
    );

    public static final StreamCodec<ByteBuf, ConfigureGlobalTimingPacket> STREAM_CODEC = StreamCodec.composite(
            VALUES_CODEC,
            ConfigureGlobalTimingPacket::values,
            ConfigureGlobalTimingPacket::normalize
    );

    public static ConfigureGlobalTimingPacket normalize(Map<String, Integer> values) {
        Map<String, Integer> filtered = new LinkedHashMap<>();
        if (values != null) {
            for (Map.Entry<String, Integer> entry : values.entrySet()) {
                GlobalTimingField field = GlobalTimingField.byId(entry.getKey());
                Integer value = entry.getValue();
                if (field == null || value == null) {
                    continue;
                }
                // The clamp applies min, then max. For a field with min 0 and max 200, a value of
                // 350 becomes 200 and -5 becomes 0. The key stored is the field's own id, not the
                // received key.
                filtered.put(field.id(), Math.max(field.min(), Math.min(field.max(), value)));
            }
        }
        // The resulting map is unmodifiable and holds no nulls.
        return new ConfigureGlobalTimingPacket(Map.copyOf(filtered));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
