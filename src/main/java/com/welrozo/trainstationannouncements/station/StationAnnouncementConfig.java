/*
 * Holds one station's per-event announcement settings and keeps them limited to the station GUI
 * event types through normalize. It decodes either the current events map or an older flat format
 * with three fixed events. The public CODEC tries the events form first and falls back to the flat
 * form, which is converted through fromLegacy and normalize, so both kinds of saved data yield the
 * same record shape. enabledFor combines the per-station flag with the global toggle for station
 * waypoint types, and templateFor chooses between the per-station template and the global one.
 */
package com.welrozo.trainstationannouncements.station;

import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Station-owned announcement settings stored directly on Create's {@code StationBlockEntity}
 * via the attachments API (see {@link StationAnnouncementsAttachments}).
 */
public record StationAnnouncementConfig(
        boolean useGlobalDefaults,
        Map<AnnouncementEventType, AnnouncementEventConfig> events
) {
    private static final Codec<Map<AnnouncementEventType, AnnouncementEventConfig>> EVENTS_CODEC =
            Codec.unboundedMap(AnnouncementEventTypes.CODEC, AnnouncementEventConfig.CODEC);

    /**
     * Here "events" is required, unlike in the signal codec, so data lacking it fails this codec
     * and falls through to LEGACY_CODEC.
     */
    private static final Codec<StationAnnouncementConfig> MODERN_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("useGlobalDefaults", false).forGetter(StationAnnouncementConfig::useGlobalDefaults),
            EVENTS_CODEC.fieldOf("events").forGetter(StationAnnouncementConfig::events)
    ).apply(instance, StationAnnouncementConfig::normalize));

    /**
     * Decode-only: the reverse mapping throws, and it is reached only if this codec itself is used
     * to encode.
     */
    private static final Codec<StationAnnouncementConfig> LEGACY_CODEC = LegacyStationAnnouncementConfig.CODEC
            .xmap(LegacyStationAnnouncementConfig::toModern, ignored -> {
                throw new UnsupportedOperationException("Legacy station announcement config encoding is decode-only");
            });

    /**
     * Decodes with MODERN_CODEC and, if that fails, with LEGACY_CODEC; encoding uses MODERN_CODEC,
     * so saves are written in the events form.
     */
    public static final Codec<StationAnnouncementConfig> CODEC = Codec.withAlternative(
            MODERN_CODEC,
            LEGACY_CODEC,
            Function.identity()
    );

    public static StationAnnouncementConfig defaults() {
        return normalize(false, Map.of());
    }

    public static StationAnnouncementConfig normalize(boolean useGlobalDefaults, Map<AnnouncementEventType, AnnouncementEventConfig> events) {
        // Same merge rule as for signals, but keyed on the station GUI type list.
        Map<AnnouncementEventType, AnnouncementEventConfig> merged = new LinkedHashMap<>();
        for (AnnouncementEventType type : AnnouncementEventTypes.forStationGui()) {
            merged.put(type, events.getOrDefault(type, AnnouncementEventConfig.DEFAULT));
        }
        return new StationAnnouncementConfig(useGlobalDefaults, Map.copyOf(merged));
    }

    /**
     * Maps the three flat legacy pairs onto APPROACH, ARRIVE and DEPART; for example,
     * arrivalEnabled=false with an empty arrival template becomes a disabled ARRIVE entry with a
     * blank template. normalize then drops any of these types that are not in the station GUI list
     * and adds DEFAULT for the rest.
     */
    private static StationAnnouncementConfig fromLegacy(
            boolean approachEnabled,
            boolean arrivalEnabled,
            boolean departureEnabled,
            boolean useGlobalDefaults,
            String approachTemplate,
            String arrivalTemplate,
            String departureTemplate
    ) {
        Map<AnnouncementEventType, AnnouncementEventConfig> events = new LinkedHashMap<>();
        events.put(AnnouncementEventTypes.APPROACH, new AnnouncementEventConfig(approachEnabled, approachTemplate));
        events.put(AnnouncementEventTypes.ARRIVE, new AnnouncementEventConfig(arrivalEnabled, arrivalTemplate));
        events.put(AnnouncementEventTypes.DEPART, new AnnouncementEventConfig(departureEnabled, departureTemplate));
        return normalize(useGlobalDefaults, events);
    }

    public AnnouncementEventConfig eventFor(AnnouncementEventType type) {
        return events.getOrDefault(type, AnnouncementEventConfig.DEFAULT);
    }

    /**
     * Unlike for signals, useGlobalDefaults plays no part here: a disabled per-station event is
     * off, and an enabled one is on unless it is a station waypoint type whose global toggle is
     * off.
     */
    public boolean enabledFor(AnnouncementEventType type) {
        if (!eventFor(type).enabled()) {
            return false;
        }
        if (AnnouncementEventTypes.isStationWaypointType(type)) {
            // Station waypoint event types also need the matching global event toggle to be on.
            return GlobalEventSettings.isEnabled(type);
        }
        return true;
    }

    /**
     * useGlobalDefaults forces the global template, and a blank per-station template also falls
     * back to it.
     */
    public String templateFor(AnnouncementEventType type) {
        if (useGlobalDefaults) {
            return GlobalAnnouncementDefaults.templateFor(type);
        }
        String template = eventFor(type).template();
        if (template == null || template.isBlank()) {
            return GlobalAnnouncementDefaults.templateFor(type);
        }
        return template;
    }

    private record LegacyStationAnnouncementConfig(
            boolean approachEnabled,
            boolean arrivalEnabled,
            boolean departureEnabled,
            boolean useGlobalDefaults,
            String approachTemplate,
            String arrivalTemplate,
            String departureTemplate
    ) {
        /**
         * Every field is optional, so this codec accepts input with none of these keys and yields
         * all three events enabled with empty templates.
         */
        private static final Codec<LegacyStationAnnouncementConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("approachEnabled", true).forGetter(LegacyStationAnnouncementConfig::approachEnabled),
                Codec.BOOL.optionalFieldOf("arrivalEnabled", true).forGetter(LegacyStationAnnouncementConfig::arrivalEnabled),
                Codec.BOOL.optionalFieldOf("departureEnabled", true).forGetter(LegacyStationAnnouncementConfig::departureEnabled),
                Codec.BOOL.optionalFieldOf("useGlobalDefaults", false).forGetter(LegacyStationAnnouncementConfig::useGlobalDefaults),
                Codec.STRING.optionalFieldOf("approach", "").forGetter(LegacyStationAnnouncementConfig::approachTemplate),
                Codec.STRING.optionalFieldOf("arrival", "").forGetter(LegacyStationAnnouncementConfig::arrivalTemplate),
                Codec.STRING.optionalFieldOf("departure", "").forGetter(LegacyStationAnnouncementConfig::departureTemplate)
        ).apply(instance, LegacyStationAnnouncementConfig::new));

        private StationAnnouncementConfig toModern() {
            return StationAnnouncementConfig.fromLegacy(
                    approachEnabled,
                    arrivalEnabled,
                    departureEnabled,
                    useGlobalDefaults,
                    approachTemplate,
                    arrivalTemplate,
                    departureTemplate
            );
        }
    }
}
