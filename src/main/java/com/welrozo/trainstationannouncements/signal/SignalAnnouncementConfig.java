/*
 * Holds one signal's announcement settings and decides, per event type, whether a signal
 * announcement is on, which template it uses and how long to wait before the first announcement
 * and between repeats. Both CODEC and defaults() build instances through normalize, so every
 * decoded or default value carries exactly the signal GUI event types, a trimmed name and clamped
 * timings. When useGlobalDefaults is set, enabledFor, templateFor and the resolved timing getters
 * ignore the per-signal values and read the global event settings, global templates and TSAConfig
 * instead.
 */
package com.welrozo.trainstationannouncements.signal;

import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-signal announcement settings stored directly on Create's {@code SignalBlockEntity}
 * via the attachments API in {@link SignalAnnouncementsAttachments}.
 */
public record SignalAnnouncementConfig(
        String name,
        boolean useGlobalDefaults,
        int firstDelaySeconds,
        int repeatIntervalSeconds,
        Map<AnnouncementEventType, AnnouncementEventConfig> events
) {
    /**
     * Upper bounds in seconds, applied by normalize and by the TSAConfig fallbacks; the lower
     * bound is 0 in every case.
     */
    private static final int MAX_FIRST_DELAY = 300;
    private static final int MAX_REPEAT_INTERVAL = 3600;
    /**
     * Used both as the codec's values for missing fields and as the timings returned before
     * TSAConfig.SPEC has loaded.
     */
    private static final int DEFAULT_FIRST_DELAY_SECONDS = 3;
    private static final int DEFAULT_REPEAT_INTERVAL_SECONDS = 60;

    private static final Codec<Map<AnnouncementEventType, AnnouncementEventConfig>> EVENTS_CODEC =
            Codec.unboundedMap(AnnouncementEventTypes.CODEC, AnnouncementEventConfig.CODEC);

    /**
     * Decoding ends in normalize rather than the constructor, so saved data with out-of-range
     * timings or with unknown or missing event types is repaired on load; for example, a stored
     * firstDelaySeconds of 900 decodes as 300.
     */
    public static final Codec<SignalAnnouncementConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("name", "").forGetter(SignalAnnouncementConfig::name),
            Codec.BOOL.optionalFieldOf("useGlobalDefaults", false).forGetter(SignalAnnouncementConfig::useGlobalDefaults),
            Codec.INT.optionalFieldOf("firstDelaySeconds", DEFAULT_FIRST_DELAY_SECONDS).forGetter(SignalAnnouncementConfig::firstDelaySeconds),
            Codec.INT.optionalFieldOf("repeatIntervalSeconds", DEFAULT_REPEAT_INTERVAL_SECONDS).forGetter(SignalAnnouncementConfig::repeatIntervalSeconds),
            EVENTS_CODEC.optionalFieldOf("events", Map.of()).forGetter(SignalAnnouncementConfig::events)
    ).apply(instance, SignalAnnouncementConfig::normalize));

    public static SignalAnnouncementConfig defaults() {
        return normalize("", false, DEFAULT_FIRST_DELAY_SECONDS, DEFAULT_REPEAT_INTERVAL_SECONDS, Map.of());
    }

    public static SignalAnnouncementConfig normalize(
            String name,
            boolean useGlobalDefaults,
            int firstDelaySeconds,
            int repeatIntervalSeconds,
            Map<AnnouncementEventType, AnnouncementEventConfig> events
    ) {
        // Only the types listed for the signal GUI are kept. Input entries for
        // other types are dropped, and missing types get DEFAULT. The stored map is an immutable
        // copy.
        Map<AnnouncementEventType, AnnouncementEventConfig> merged = new LinkedHashMap<>();
        for (AnnouncementEventType type : AnnouncementEventTypes.forSignalGui()) {
            merged.put(type, events.getOrDefault(type, AnnouncementEventConfig.DEFAULT));
        }
        // A null name becomes empty and surrounding spaces are dropped, so "  Platform 2 " is
        // stored as "Platform 2".
        String normalizedName = name == null ? "" : name.trim();
        return new SignalAnnouncementConfig(
                normalizedName,
                useGlobalDefaults,
                clamp(firstDelaySeconds, 0, MAX_FIRST_DELAY),
                clamp(repeatIntervalSeconds, 0, MAX_REPEAT_INTERVAL),
                Map.copyOf(merged)
        );
    }

    /**
     * Types outside the signal GUI list are never put in the map by normalize, so they resolve to
     * DEFAULT.
     */
    public AnnouncementEventConfig eventFor(AnnouncementEventType type) {
        return events.getOrDefault(type, AnnouncementEventConfig.DEFAULT);
    }

    /**
     * When useGlobalDefaults is on, the global toggle replaces the per-signal flag entirely, so an
     * event disabled on this signal can still announce.
     */
    public boolean enabledFor(AnnouncementEventType type) {
        if (useGlobalDefaults) {
            return GlobalEventSettings.isEnabled(type);
        }
        return eventFor(type).enabled();
    }

    public String templateFor(AnnouncementEventType type) {
        if (useGlobalDefaults) {
            return GlobalAnnouncementDefaults.templateFor(type);
        }
        String template = eventFor(type).template();
        // An empty or whitespace-only template, as in DEFAULT, falls back to the global template
        // for the type.
        if (template == null || template.isBlank()) {
            return GlobalAnnouncementDefaults.templateFor(type);
        }
        return template;
    }

    /**
     * With useGlobalDefaults, the stored firstDelaySeconds is ignored in favour of the configured
     * global delay.
     */
    public int resolvedFirstDelaySeconds() {
        if (useGlobalDefaults) {
            return defaultFirstDelay();
        }
        return firstDelaySeconds;
    }

    public int resolvedRepeatIntervalSeconds() {
        if (useGlobalDefaults) {
            return defaultRepeatInterval();
        }
        return repeatIntervalSeconds;
    }

    public String displayName() {
        return name == null ? "" : name.trim();
    }

    private static int defaultFirstDelay() {
        // Before the config spec is loaded, the built-in constant is returned instead of reading
        // the config; a configured value is clamped like stored ones, so 400 becomes 300.
        if (!TSAConfig.SPEC.isLoaded()) {
            return DEFAULT_FIRST_DELAY_SECONDS;
        }
        return clamp(TSAConfig.SIGNAL_WAIT_FIRST_DELAY_SECONDS.get(), 0, MAX_FIRST_DELAY);
    }

    private static int defaultRepeatInterval() {
        if (!TSAConfig.SPEC.isLoaded()) {
            return DEFAULT_REPEAT_INTERVAL_SECONDS;
        }
        return clamp(TSAConfig.SIGNAL_WAIT_REPEAT_INTERVAL_SECONDS.get(), 0, MAX_REPEAT_INTERVAL);
    }

    /**
     * Clamps into the range [min, max]; with bounds 0 and 3600, -10 gives 0 and 5000 gives 3600.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
