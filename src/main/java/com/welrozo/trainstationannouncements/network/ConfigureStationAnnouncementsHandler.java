/*
 * Applies a station announcement config that a player sent to the Create station block at the
 * packet's position. The work is queued with enqueueWork. It then checks the sender's build
 * permission and distance before it looks up the block entity. Only a StationBlockEntity gets the
 * config, which is stored through StationAnnouncementsAttachments. Every rejection logs and
 * returns without changing anything.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ConfigureStationAnnouncementsHandler {
    private ConfigureStationAnnouncementsHandler() {
    }

    public static void handle(ConfigureStationAnnouncementsPacket packet, IPayloadContext context) {
        // The block entity and its attachment are read and written here, so this runs on the
        // server's main thread rather than the network thread.
        context.enqueueWork(() -> {
            // Only a server-side player can be checked for permission and distance; any other
            // sender is dropped without a log entry.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // 64.0 is a squared distance to the block centre, so the sender must be within 8
            // blocks and also be allowed to build. Checked before the lookup, so that a far position
            // loads no chunk.
            if (!player.mayBuild()
                    || player.distanceToSqr(packet.pos().getX() + 0.5D, packet.pos().getY() + 0.5D, packet.pos().getZ() + 0.5D) > 64.0D) {
                TrainStationAnnouncements.LOGGER.warn("Rejected station announcement config from {} — out of range or no permission.", player.getGameProfile().getName());
                return;
            }

            // A position that holds another block entity, or none at all, is rejected by the check
            // below.
            BlockEntity blockEntity = player.level().getBlockEntity(packet.pos());
            if (!(blockEntity instanceof StationBlockEntity station)) {
                TrainStationAnnouncements.LOGGER.warn("Rejected station announcement config for missing block entity at {}", packet.pos());
                return;
            }

            // The config was already built through normalize when the packet was decoded, so it is
            // stored as received.
            StationAnnouncementsAttachments.set(station, packet.config());
            TrainStationAnnouncements.LOGGER.debug("Updated announcement config for station at {} (useGlobalDefaults={}, events={})",
                    packet.pos(), packet.config().useGlobalDefaults(), packet.config().events().size());
        });
    }
}
