// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, with NeoForge's data attachments
// (getData/setData/hasData, written and read through each type's codec when the host saves and loads it).
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class BlockEntity {
    private final BlockPos pos;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Level level;
    private boolean changed;

    protected BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    public <T> void setData(AttachmentType<T> type, T value) {
        attachments.put(type, value);
    }

    public <T> void setData(Supplier<AttachmentType<T>> type, T value) {
        setData(type.get(), value);
    }

    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }
}
