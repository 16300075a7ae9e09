// Stand-in for Create's com.simibubi.create.content.trains.signal.SingleBlockEntityEdgePoint: an edge point backed by
// one block entity, whose position and dimension it records.
package com.simibubi.create.content.trains.signal;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class SingleBlockEntityEdgePoint extends TrackEdgePoint {
    public BlockPos blockEntityPos;
    public ResourceKey<Level> blockEntityDimension;

    public BlockPos getBlockEntityPos() {
        return blockEntityPos;
    }
}
