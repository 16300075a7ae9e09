// Stand-in for Create's com.simibubi.create.content.trains.observer.TrackObserverBlockEntity: the block entity of a
// track observer.
package com.simibubi.create.content.trains.observer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TrackObserverBlockEntity extends BlockEntity {
    public TrackObserverBlockEntity(BlockPos pos) {
        super(pos);
    }
}
