/*
 * Registers a serialized data attachment that stores a SignalAnnouncementConfig on Create signal
 * block entities, and offers typed read and write helpers for it. register must be given the mod
 * event bus so that SIGNAL_CONFIG exists before any get or set call resolves it.
 */
package com.welrozo.trainstationannouncements.signal;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * NeoForge attachment for signal-owned announcement settings, mirroring
 * {@link com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments}
 * so per-signal config lives on Create's {@code SignalBlockEntity}.
 */
public final class SignalAnnouncementsAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "trainstationannouncements");

    /**
     * Entities without saved data get defaults(), and the record is written and read through
     * SignalAnnouncementConfig.CODEC, which normalizes on load.
     */
    public static final Supplier<AttachmentType<SignalAnnouncementConfig>> SIGNAL_CONFIG =
            ATTACHMENT_TYPES.register(
                    "signal_announcements",
                    () -> AttachmentType.builder(SignalAnnouncementConfig::defaults)
                            .serialize(SignalAnnouncementConfig.CODEC)
                            .build()
            );

    private SignalAnnouncementsAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    public static SignalAnnouncementConfig get(SignalBlockEntity blockEntity) {
        return blockEntity.getData(SIGNAL_CONFIG);
    }

    public static void set(SignalBlockEntity blockEntity, SignalAnnouncementConfig config) {
        blockEntity.setData(SIGNAL_CONFIG, config);
        // Marks the block entity dirty so the new attachment value is included when the chunk is
        // next saved.
        blockEntity.setChanged();
    }

    /**
     * Any position that does not hold a signal block entity yields a fresh defaults() value that
     * is not attached anywhere.
     */
    public static SignalAnnouncementConfig get(BlockPos pos, ServerLevel level) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof SignalBlockEntity signalBlockEntity) {
            return get(signalBlockEntity);
        }
        return SignalAnnouncementConfig.defaults();
    }
}
