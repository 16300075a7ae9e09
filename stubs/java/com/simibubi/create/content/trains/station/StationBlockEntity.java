// Stand-in for Create's com.simibubi.create.content.trains.station.StationBlockEntity: the block entity of a station.
package com.simibubi.create.content.trains.station;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class StationBlockEntity extends BlockEntity {
    public StationBlockEntity(BlockPos pos) {
        super(pos);
    }
}
