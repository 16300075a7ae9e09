// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: something block entities can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);
}
