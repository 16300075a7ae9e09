/*
 * Broadcasts an AnnouncementPacket from the server to players close enough to hear it.
 * sendToNearbyPlayers first resolves an origin: the position of the first available carriage
 * entity, or else the centre of the station block in the station's own dimension. If it finds
 * neither, it logs and gives up. It then builds the packet with a station id picked by a fallback
 * chain, and sends it to each player in the origin's level whose squared distance is within the
 * squared configured range.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.station.GlobalStation;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side helper for broadcasting announcement packets to nearby players.
 */
public final class AnnouncementNetworking {

    private AnnouncementNetworking() {}

    /**
     * Sends an {@link AnnouncementPacket} to all players within the configured
     * audible range of the train, or of the station if no train carriage entity
     * is available.
     *
     * @return {@code true} if the packet was sent, {@code false} if it was skipped
     *         because neither the train nor the station could be located
     */
    public static boolean sendToNearbyPlayers(Train train, ServerLevel level, GlobalStation station, AnnouncementEventType type,
                                              String stationName, String resolvedText) {
        // A null origin means no carriage entity was found and the station, its position, its
        // dimension or its level was unavailable.
        BroadcastOrigin origin = resolveBroadcastOrigin(train, level, station);
        if (origin == null) {
            TrainStationAnnouncements.LOGGER.warn(
                    "Could not locate train {} or station for announcement [{}], skipping network send.",
                    train.id, type);
            return false;
        }

        AnnouncementPacket packet = AnnouncementPacket.create(
                train.id,
                resolveStationId(train, station, type),
                stationName,
                train.name.getString(),
                type,
                resolvedText
        );

        // Comparing squared distances avoids a square root per player. With a range of 32 the
        // bound is 1024, so a player 30 blocks away (900) receives the packet and one 33 blocks
        // away (1089) does not.
        double range = TSAConfig.AUDIBLE_RANGE.get();
        double rangeSq = range * range;
        int sent = 0;

        for (ServerPlayer player : origin.level().players()) {
            if (player.distanceToSqr(origin.position()) <= rangeSq) {
                PacketDistributor.sendToPlayer(player, packet);
                sent++;
            }
        }

        TrainStationAnnouncements.LOGGER.debug(
                "Sent [{}] announcement to {} player(s) within {} blocks: '{}'",
                type, sent, range, resolvedText
        );
        // True is returned once an origin exists, even if no player was in range and nothing was
        // sent.
        return true;
    }

    /**
     * Picks the first non-null id among the given station, the navigation destination and the
     * train's current station, and falls back to the train's own id when none of these is known.
     */
    private static UUID resolveStationId(Train train, GlobalStation station, AnnouncementEventType type) {
        if (station != null) {
            return station.id;
        }

        if (train.navigation.destination != null) {
            return train.navigation.destination.id;
        }

        if (train.getCurrentStation() != null) {
            return train.getCurrentStation().id;
        }

        return train.id;
    }

    /**
     * The train's position is paired with the level passed in, while a station origin looks up the
     * level of the station's recorded dimension.
     */
    private static BroadcastOrigin resolveBroadcastOrigin(Train train, ServerLevel level, GlobalStation station) {
        Optional<Vec3> trainPosition = getTrainPosition(train);
        if (trainPosition.isPresent()) {
            return new BroadcastOrigin(level, trainPosition.get());
        }

        return resolveStationOrigin(station, level);
    }

    private static BroadcastOrigin resolveStationOrigin(GlobalStation station, ServerLevel level) {
        if (station == null || station.blockEntityPos == null || station.blockEntityDimension == null) {
            return null;
        }

        ServerLevel stationLevel = resolveServerLevel(level, station.blockEntityDimension);
        if (stationLevel == null) {
            return null;
        }

        return new BroadcastOrigin(stationLevel, Vec3.atCenterOf(station.blockEntityPos));
    }

    /**
     * Returns null when the server is absent or has no level for the dimension key.
     */
    private static ServerLevel resolveServerLevel(ServerLevel level, ResourceKey<Level> dimension) {
        MinecraftServer server = level.getServer();
        if (server == null) {
            return null;
        }

        return server.getLevel(dimension);
    }

    /**
     * Walks carriages in list order and returns the position of the first one with an available
     * contraption entity, or empty when no carriage has one.
     */
    public static Optional<Vec3> getTrainPosition(Train train) {
        for (Carriage carriage : train.carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity != null) {
                return Optional.of(entity.position());
            }
        }
        return Optional.empty();
    }

    private record BroadcastOrigin(ServerLevel level, Vec3 position) {}
}
