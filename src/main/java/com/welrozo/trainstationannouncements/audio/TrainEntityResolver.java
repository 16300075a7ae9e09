package com.welrozo.trainstationannouncements.audio;

import com.simibubi.create.CreateClient;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/**
 * Resolves a Create {@link Train} UUID to one of its carriage entities for
 * spatial audio playback.
 */
public final class TrainEntityResolver {
    private TrainEntityResolver() {
    }

    /**
     * @return the first alive carriage entity of the train, or empty if
     * the train is invalid or has no loaded entities.
     */
    public static Optional<Entity> resolve(UUID trainId) {
        // Railway data may be missing on the client, and that is treated as no train.
        if (CreateClient.RAILWAYS == null || CreateClient.RAILWAYS.trains == null) {
            return Optional.empty();
        }

        Train train = CreateClient.RAILWAYS.trains.get(trainId);
        // An invalid train counts as gone, which also ends its active playback.
        if (train == null || train.invalid) {
            return Optional.empty();
        }

        // Carriages are checked in order, so the sound comes from the first carriage with a live
        // loaded entity, not necessarily the leading one.
        for (Carriage carriage : train.carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity != null && entity.isAlive()) {
                return Optional.of(entity);
            }
        }

        return Optional.empty();
    }
}
