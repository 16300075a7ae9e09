// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, with NeoForge's data attachments
// (getData/setData/hasData; save/load write and read them through each type's codec, as a chunk save and load does).
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class BlockEntity {
    private final BlockPos pos;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Level level;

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

    /** Minecraft marks the chunk for saving here; the host saves a block entity when asked (Host.reload). */
    public void setChanged() {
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

    /** Saves the block entity: each attachment whose type has a codec, under "neoforge:attachments" by type id. */
    public JsonObject save() {
        JsonObject saved = new JsonObject();
        for (ResourceLocation id : NeoForgeRegistries.ATTACHMENT_TYPES.keySet()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type.codec() != null && attachments.containsKey(type)) {
                saved.add(id.toString(), encode(type));
            }
        }
        JsonObject tag = new JsonObject();
        tag.add("neoforge:attachments", saved);
        return tag;
    }

    private <T> JsonElement encode(AttachmentType<T> type) {
        return type.codec().encodeStart(JsonOps.INSTANCE, getData(type)).getOrThrow(IllegalStateException::new);
    }

    /** Loads what save() wrote: each saved attachment is read back through its type's codec. */
    public void load(JsonObject tag) {
        JsonObject saved = tag.has("neoforge:attachments") ? tag.getAsJsonObject("neoforge:attachments") : new JsonObject();
        for (String id : saved.keySet()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(id));
            if (type != null && type.codec() != null) {
                decode(type, saved.get(id));
            }
        }
    }

    private <T> void decode(AttachmentType<T> type, JsonElement json) {
        setData(type, type.codec().parse(JsonOps.INSTANCE, json).getOrThrow(IllegalStateException::new));
    }
}
