package com.welrozo.trainstationannouncements.signal;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.signal.SignalBoundary;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Resolves which signal block entity of a {@link SignalBoundary}'s {@code blockEntities}
 * is closest to a given train.
 */
public final class SignalBlockResolver {
    private SignalBlockResolver() {
    }

    /**
     * Returns the signal block entity position closest to the train, by squared distance
     * to {@link Vec3#atCenterOf} of each candidate position.
     *
     * <p>Returns {@code null} when any argument is null or the boundary has no recorded
     * block entities. If the train has no position in the given level, distances are
     * measured from the origin.
     */
    public static BlockPos nearestBlock(SignalBoundary signal, Train train, ServerLevel level) {
        if (signal == null || signal.blockEntities == null || train == null || level == null) {
            return null;
        }
        Vec3 reference = trainReference(train, level);
        BlockPos nearest = null;
        // The strict less-than keeps the first candidate on a tie. The iteration order of sides
        // and map keys then decides between equal distances.
        double bestDistance = Double.MAX_VALUE;
        // Each side map is keyed by block position. Null sides and null keys are skipped, and the
        // Boolean values are never read.
        for (Map<BlockPos, Boolean> side : signal.blockEntities) {
            if (side == null) {
                continue;
            }
            for (BlockPos pos : side.keySet()) {
                if (pos == null) {
                    continue;
                }
                // Squared distances are compared directly; the ordering is the same as for true
                // distances.
                double distance = reference.distanceToSqr(Vec3.atCenterOf(pos));
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = pos;
                }
            }
        }
        return nearest;
    }

    /**
     * With no position in this dimension the origin is used. The result then favours candidates
     * nearest (0,0,0) rather than being null.
     */
    private static Vec3 trainReference(Train train, ServerLevel level) {
        return train.getPositionInDimension(level.dimension())
                .map(Vec3::atCenterOf)
                .orElse(Vec3.ZERO);
    }
}
