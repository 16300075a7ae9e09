// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: reads every
// data/<ns>/<directory>/**.json (the top pack's copy) and hands them to apply by id (path without ".json"); a file
// that cannot be read or parsed is logged and skipped.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager manager,
            ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> resources = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, List<Resource>> entry
                : manager.listResourceStacks(directory, id -> id.getPath().endsWith(".json")).entrySet()) {
            List<Resource> stack = entry.getValue();
            String path = entry.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = stack.get(stack.size() - 1).openAsReader()) {
                resources.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (IOException | JsonParseException e) {
                LogUtils.getLogger().error("Couldn't parse data file {} from {}", id, entry.getKey(), e);
            }
        }
        // apply always gets ProfilerFiller.EMPTY here, whereas in Minecraft it receives the
        // profiler of the reload's apply stage.
        apply(resources, manager, ProfilerFiller.EMPTY);
    }
}
