/*
 * Registers a NeoForge data attachment that stores an ObserverAnnouncementConfig on Create track
 * observer block entities, and provides typed access to it. register must be called with the mod
 * event bus so that the deferred attachment type exists before get or set is used. The attachment
 * is saved with ObserverAnnouncementConfig.CODEC. A block entity with no stored data gets
 * ObserverAnnouncementConfig.defaults().
 */
package com.welrozo.trainstationannouncements.observer;

import com.simibubi.create.content.trains.observer.TrackObserverBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ObserverAnnouncementsAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "trainstationannouncements");

    /**
     * The defaults supplier runs on the first getData for a block entity that has no data, so a
     * read also attaches a default config.
     */
    public static final Supplier<AttachmentType<ObserverAnnouncementConfig>> OBSERVER_CONFIG =
            ATTACHMENT_TYPES.register("observer_announcements", () -> AttachmentType.builder(ObserverAnnouncementConfig::defaults)
                    .serialize(ObserverAnnouncementConfig.CODEC)
                    .build());

    private ObserverAnnouncementsAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    public static ObserverAnnouncementConfig get(TrackObserverBlockEntity blockEntity) {
        return blockEntity.getData(OBSERVER_CONFIG);
    }

    public static void set(TrackObserverBlockEntity blockEntity, ObserverAnnouncementConfig config) {
        blockEntity.setData(OBSERVER_CONFIG, config);
        // setChanged marks the block entity as modified, so the new attachment is written out with
        // the next save.
        blockEntity.setChanged();
    }

    /**
     * Any other block entity, or none at all, yields a fresh default config that is not attached
     * to anything.
     */
    public static ObserverAnnouncementConfig get(BlockPos pos, ServerLevel level) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof TrackObserverBlockEntity observerBlockEntity) {
            return get(observerBlockEntity);
        }
        return ObserverAnnouncementConfig.defaults();
    }
}
