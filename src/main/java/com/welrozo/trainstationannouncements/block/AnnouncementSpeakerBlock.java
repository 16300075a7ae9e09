/*
 * Defines a block with strength 1.5 that drops only with the correct tool, does not occlude
 * neighbouring faces, and lets skylight pass through.
 */
package com.welrozo.trainstationannouncements.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AnnouncementSpeakerBlock extends Block {

    public AnnouncementSpeakerBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(1.5F)
                .requiresCorrectToolForDrops()
                .noOcclusion());
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Always true, so skylight below the block is never reduced, which suits the non-occluding
        // shape.
        return true;
    }
}
