/*
 * Holds datapack-supplied announcement templates keyed by event type. CODEC first tries the
 * current shape with an "events" map and, failing that, reads the older shape with approach,
 * arrival and departure strings, turning it into the same map. mergeOver lays one set over
 * another, and templateFor returns an empty string for a type without a template.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public record DatapackAnnouncementDefaults(Map<AnnouncementEventType, String> templates) {
    private static final Codec<Map<AnnouncementEventType, String>> TEMPLATES_CODEC =
            Codec.unboundedMap(AnnouncementEventTypes.CODEC, Codec.STRING);

    private static final Codec<DatapackAnnouncementDefaults> MODERN_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        TEMPLATES_CODEC.fieldOf("events").forGetter(DatapackAnnouncementDefaults::templates)
    ).apply(instance, DatapackAnnouncementDefaults::new));

    /**
     * Decode-only: the reverse mapping throws, and withAlternative encodes with the current codec.
     */
    private static final Codec<DatapackAnnouncementDefaults> LEGACY_CODEC = LegacyDatapackAnnouncementDefaults.CODEC
            .xmap(
                    LegacyDatapackAnnouncementDefaults::toModern,
                    ignored -> {
                        throw new UnsupportedOperationException(
                                "Legacy datapack announcement defaults encoding is decode-only");
                    });

    public static final Codec<DatapackAnnouncementDefaults> CODEC =
            Codec.withAlternative(MODERN_CODEC, LEGACY_CODEC, Function.identity());

    public String templateFor(AnnouncementEventType type) {
        return templates.getOrDefault(type, "");
    }

    /**
     * Templates here win over base's, except null or blank ones, which leave base's value in
     * place; base ARRIVE "A" with this ARRIVE "" and DEPART "D" gives ARRIVE "A" and DEPART "D",
     * returned as an immutable copy.
     */
    public DatapackAnnouncementDefaults mergeOver(DatapackAnnouncementDefaults base) {
        Map<AnnouncementEventType, String> merged = new HashMap<>(base.templates);
        for (Map.Entry<AnnouncementEventType, String> entry : templates.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isBlank()) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        return new DatapackAnnouncementDefaults(Map.copyOf(merged));
    }

    public static DatapackAnnouncementDefaults empty() {
        return new DatapackAnnouncementDefaults(Map.of());
    }

    /**
     * Blank legacy strings add no entry, so after a merge they leave any earlier template for that
     * event in place.
     */
    private static DatapackAnnouncementDefaults fromLegacy(String approach, String arrival, String departure) {
        Map<AnnouncementEventType, String> events = new HashMap<>();
        if (!approach.isBlank()) {
            events.put(AnnouncementEventTypes.APPROACH, approach);
        }
        if (!arrival.isBlank()) {
            events.put(AnnouncementEventTypes.ARRIVE, arrival);
        }
        if (!departure.isBlank()) {
            events.put(AnnouncementEventTypes.DEPART, departure);
        }
        return new DatapackAnnouncementDefaults(Map.copyOf(events));
    }

    private record LegacyDatapackAnnouncementDefaults(String approach, String arrival, String departure) {
        /**
         * Each field is optional with an empty default, so a legacy object may name any subset of
         * the three events.
         */
        private static final Codec<LegacyDatapackAnnouncementDefaults> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("approach", "").forGetter(LegacyDatapackAnnouncementDefaults::approach),
                Codec.STRING.optionalFieldOf("arrival", "").forGetter(LegacyDatapackAnnouncementDefaults::arrival),
                Codec.STRING.optionalFieldOf("departure", "").forGetter(LegacyDatapackAnnouncementDefaults::departure)
        ).apply(instance, LegacyDatapackAnnouncementDefaults::new));

        private DatapackAnnouncementDefaults toModern() {
            return DatapackAnnouncementDefaults.fromLegacy(approach, arrival, departure);
        }
    }
}
