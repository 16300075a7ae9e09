// Stand-in for Create's com.simibubi.create.content.trains.signal.SignalBlockEntity: the block entity of a train signal.
package com.simibubi.create.content.trains.signal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SignalBlockEntity extends BlockEntity {
    public SignalBlockEntity(BlockPos pos) {
        super(pos);
    }
}
