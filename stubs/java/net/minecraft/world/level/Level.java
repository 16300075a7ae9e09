// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension with game time and block entities by position.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Only a map lookup; Minecraft also gives null outside the build height or off the server
        // thread.
        return blockEntities.get(pos);
    }

    /** Places a block entity at its own position (the host's way of building a world). */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        // Minecraft skips an entity outside the build height, but this stub always stores it.
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }
}
