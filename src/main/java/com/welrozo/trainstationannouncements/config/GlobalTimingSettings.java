package com.welrozo.trainstationannouncements.config;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for taking and applying snapshots of the global timing settings and
 * for saving them to the common config.
 */
public final class GlobalTimingSettings {

    /**
     * Static helpers only; never instantiated.
     */
    private GlobalTimingSettings() {
    }

    public static Map<String, Integer> snapshot() {
        Map<String, Integer> values = new LinkedHashMap<>();
        for (GlobalTimingField field : GlobalTimingField.all()) {
            values.put(field.id(), field.get());
        }
        // Map.copyOf makes the snapshot unmodifiable. Its iteration order is unspecified, so the
        // field order collected above is not kept.
        return Map.copyOf(values);
    }

    /**
     * A null map does nothing. Entries whose id matches no field, or whose value is null, are
     * skipped, so an older or partial snapshot applies only what still matches.
     */
    public static void apply(Map<String, Integer> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            GlobalTimingField field = GlobalTimingField.byId(entry.getKey());
            if (field != null && entry.getValue() != null) {
                field.set(entry.getValue());
            }
        }
    }

    /**
     * Writes the in-memory common config to disk. Returns false if the config
     * is not loaded or saving fails.
     */
    public static boolean saveCommonConfig() {
        try {
            if (!TSAConfig.SPEC.isLoaded()) {
                TrainStationAnnouncements.LOGGER.warn("Could not save global timing — common config is not loaded.");
                return false;
            }
            TSAConfig.SPEC.save();
            return true;
        } catch (RuntimeException e) {
            TrainStationAnnouncements.LOGGER.error("Failed to save global timing config.", e);
            return false;
        }
    }
}
