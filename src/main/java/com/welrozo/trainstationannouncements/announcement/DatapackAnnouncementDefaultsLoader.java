/*
 * Reload listener for JSON files under tsa_announcement_defaults in data packs, which publishes
 * their merged templates as global defaults. On apply it reads the files again through the
 * resource manager, parses each with the defaults codec, lays each result over the running merge
 * and hands the final set to GlobalAnnouncementDefaults.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class DatapackAnnouncementDefaultsLoader extends SimpleJsonResourceReloadListener {
    public DatapackAnnouncementDefaultsLoader() {
        super(new com.google.gson.Gson(), "tsa_announcement_defaults");
    }

    public static DatapackAnnouncementDefaults loadMerged(ResourceManager manager) {
        DatapackAnnouncementDefaults merged = DatapackAnnouncementDefaults.empty();

        // Files are merged in the map's iteration order, and a later file's non-blank templates
        // replace earlier ones.
        Map<ResourceLocation, JsonElement> resources = loadResources(manager);
        for (Map.Entry<ResourceLocation, JsonElement> entry : resources.entrySet()) {
            // A parse failure throws and stops the merge, unlike read failures in loadResources,
            // which are logged and skipped.
            DatapackAnnouncementDefaults defaults = DatapackAnnouncementDefaults.CODEC
                    .parse(JsonOps.INSTANCE, entry.getValue())
                    .getOrThrow(error -> new IllegalStateException(
                            "Failed to parse announcement defaults at " + entry.getKey() + ": " + error));
            merged = defaults.mergeOver(merged);
            TrainStationAnnouncements.LOGGER.debug("Loaded announcement defaults from datapack: {}", entry.getKey());
        }
        return merged;
    }

    private static Map<ResourceLocation, JsonElement> loadResources(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> result = new java.util.LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, List<Resource>> entry : manager.listResourceStacks(
                "tsa_announcement_defaults",
                location -> location.getPath().endsWith(".json"))
                .entrySet()) {
            ResourceLocation id = entry.getKey();
            // A stack holds one resource per pack that supplies the id; since result is keyed by
            // id, the last one read replaces earlier copies.
            for (Resource resource : entry.getValue()) {
                try (java.io.BufferedReader reader = resource.openAsReader()) {
                    JsonElement element = new com.google.gson.Gson().fromJson(reader, JsonElement.class);
                    result.put(id, element);
                } catch (Exception e) {
                    TrainStationAnnouncements.LOGGER.error("Failed to read announcement defaults at {}", id, e);
                }
            }
        }
        return result;
    }

    /**
     * Uses the superclass's pre-parsed map only for the logged count and reads the files again
     * through loadMerged.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager manager, ProfilerFiller profiler) {
        DatapackAnnouncementDefaults merged = loadMerged(manager);
        GlobalAnnouncementDefaults.setDatapackDefaults(merged);
        TrainStationAnnouncements.LOGGER.info("Announcement datapack defaults applied ({} file(s)).", resources.size());
    }
}
