/*
 * Registers a serialized data attachment that stores a StationAnnouncementConfig on Create station
 * block entities, with typed getters and a setter. The lookups by GlobalStation or by position go
 * through the level's block entity and fall back to defaults() when no station block entity is
 * found there. register must be given the mod event bus before STATION_CONFIG is resolved.
 */
package com.welrozo.trainstationannouncements.station;

import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * NeoForge attachment for station-owned announcement settings, so that per-station
 * config is stored directly on Create's {@code StationBlockEntity}.
 */
public final class StationAnnouncementsAttachments {
    /**
     * This is a separate register under the same namespace as the signal attachment, so each one
     * needs its own register call.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "trainstationannouncements");

    public static final Supplier<AttachmentType<StationAnnouncementConfig>> STATION_CONFIG =
            ATTACHMENT_TYPES.register(
                    "station_announcements",
                    () -> AttachmentType.builder(StationAnnouncementConfig::defaults)
                            .serialize(StationAnnouncementConfig.CODEC)
                            .build()
            );

    private StationAnnouncementsAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    public static StationAnnouncementConfig get(StationBlockEntity blockEntity) {
        return blockEntity.getData(STATION_CONFIG);
    }

    public static void set(StationBlockEntity blockEntity, StationAnnouncementConfig config) {
        blockEntity.setData(STATION_CONFIG, config);
        // Marks the entity dirty so the changed attachment is saved with its chunk.
        blockEntity.setChanged();
    }

    public static StationAnnouncementConfig get(GlobalStation station, ServerLevel level) {
        // A station with no recorded block entity position gets defaults() without the level being
        // queried.
        if (station == null || station.blockEntityPos == null) {
            return StationAnnouncementConfig.defaults();
        }
        BlockEntity blockEntity = level.getBlockEntity(station.blockEntityPos);
        if (blockEntity instanceof StationBlockEntity stationBlockEntity) {
            return get(stationBlockEntity);
        }
        return StationAnnouncementConfig.defaults();
    }

    /**
     * Position-based variant: a missing or non-station block entity also yields an unattached
     * defaults() value.
     */
    public static StationAnnouncementConfig get(BlockPos pos, ServerLevel level) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof StationBlockEntity stationBlockEntity) {
            return get(stationBlockEntity);
        }
        return StationAnnouncementConfig.defaults();
    }
}
