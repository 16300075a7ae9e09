// Stand-in for Create's com.simibubi.create.content.contraptions.Contraption: the blocks a moving structure carries,
// keyed by their position relative to the structure.
package com.simibubi.create.content.contraptions;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class Contraption {
    private final Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }
}
