/*
 * Applies a client's per-observer announcement config on the server thread. The sender must be a
 * ServerPlayer that may build and stands near the target position. Only then is the block entity
 * looked up, and the config is stored only if that entity is a TrackObserverBlockEntity.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementsAttachments;
import com.simibubi.create.content.trains.observer.TrackObserverBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for observer announcement config updates.
 */
public final class ConfigureObserverAnnouncementsHandler {
    private ConfigureObserverAnnouncementsHandler() {}

    public static void handle(ConfigureObserverAnnouncementsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // Only players who may build and are within 8 blocks of the observer, checked before the lookup
            // so that a far position loads no chunk
            if (!player.mayBuild() || player.distanceToSqr(packet.pos().getX() + 0.5, packet.pos().getY() + 0.5, packet.pos().getZ() + 0.5) > 64.0F) {
                TrainStationAnnouncements.LOGGER.warn(
                        "Rejected observer announcement config from {} — out of range or no permission.",
                        player.getGameProfile().getName()
                );
                return;
            }

            // The lookup uses the sender's own level, so the position is read in whatever
            // dimension the player is currently in.
            BlockEntity blockEntity = player.level().getBlockEntity(packet.pos());
            if (!(blockEntity instanceof TrackObserverBlockEntity observer)) {
                TrainStationAnnouncements.LOGGER.warn(
                        "Rejected observer announcement config for missing block entity at {}",
                        packet.pos()
                );
                return;
            }

            // The config is set only after every check passes; unlike the global settings
            // handlers, no operator permission is required.
            ObserverAnnouncementsAttachments.set(observer, packet.config());
        });
    }
}
