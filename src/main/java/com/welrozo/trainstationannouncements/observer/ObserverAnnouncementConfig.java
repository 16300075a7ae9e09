/*
 * Holds a track observer's announcement settings: a name, a flag that passes enabled state and
 * templates to the global settings, and a per-event map. Configs from the codec and from
 * defaults() are built by normalize. Normalize keeps exactly the event types from
 * AnnouncementEventTypes.forObserverGui, fills missing ones with AnnouncementEventConfig.DEFAULT
 * and trims the name. enabledFor and templateFor decide what is announced. With useGlobalDefaults
 * set they consult GlobalEventSettings and GlobalAnnouncementDefaults. Otherwise they use the
 * stored entry, and a blank template falls back to the global one.
 */
package com.welrozo.trainstationannouncements.observer;

import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public record ObserverAnnouncementConfig(
        String name,
        boolean useGlobalDefaults,
        Map<AnnouncementEventType, AnnouncementEventConfig> events) {

    private static final Codec<Map<AnnouncementEventType, AnnouncementEventConfig>> EVENTS_CODEC =
            Codec.unboundedMap(AnnouncementEventTypes.CODEC, AnnouncementEventConfig.CODEC);

    /**
     * Every field is optional. Saved data that lacks one decodes to an empty name, false or an
     * empty map, and normalize then fills in an entry for each observer event type.
     */
    public static final Codec<ObserverAnnouncementConfig> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.optionalFieldOf("name", "").forGetter(ObserverAnnouncementConfig::name),
                    Codec.BOOL.optionalFieldOf("useGlobalDefaults", false).forGetter(ObserverAnnouncementConfig::useGlobalDefaults),
                    EVENTS_CODEC.optionalFieldOf("events", Map.of()).forGetter(ObserverAnnouncementConfig::events))
                    .apply(instance, ObserverAnnouncementConfig::normalize));

    public static ObserverAnnouncementConfig defaults() {
        return normalize("", false, Map.of());
    }

    public static ObserverAnnouncementConfig normalize(
            String name,
            boolean useGlobalDefaults,
            Map<AnnouncementEventType, AnnouncementEventConfig> events) {
        // Types outside forObserverGui are dropped. For example, an input holding one GUI type and
        // one other type comes out with an entry for every GUI type and without the other type.
        Map<AnnouncementEventType, AnnouncementEventConfig> merged = new LinkedHashMap<>();
        for (AnnouncementEventType type : AnnouncementEventTypes.forObserverGui()) {
            merged.put(type, events.getOrDefault(type, AnnouncementEventConfig.DEFAULT));
        }
        String normalizedName = name == null ? "" : name.trim();
        // Map.copyOf returns an unmodifiable map and throws on a null value, so an input entry
        // that is explicitly mapped to null is not accepted.
        return new ObserverAnnouncementConfig(normalizedName, useGlobalDefaults, Map.copyOf(merged));
    }

    /**
     * Returns DEFAULT for a type outside the observer GUI list, because normalize stores only
     * those types.
     */
    public AnnouncementEventConfig eventFor(AnnouncementEventType type) {
        return events.getOrDefault(type, AnnouncementEventConfig.DEFAULT);
    }

    public boolean enabledFor(AnnouncementEventType type) {
        if (useGlobalDefaults) {
            return GlobalEventSettings.isEnabled(type);
        }
        return eventFor(type).enabled();
    }

    /**
     * Blank means empty or only whitespace. For example, a template of "  " with global defaults
     * off still returns the global template for that type.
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

    /**
     * The name is trimmed and null-checked here as well, because the record's canonical
     * constructor can be called without normalize.
     */
    public String displayName() {
        return name == null ? "" : name.trim();
    }
}
