/*
 * Gives every known announcement event type one view of enabled flag plus template, choosing the
 * source per type. Types registered in ExternalAnnouncementDefaults are checked first and read or
 * rewritten there, in memory only. Other types resolve through the BINDINGS table to live
 * ModConfigSpec values: station events have a template only, and the built-in global events have a
 * toggle and a template. apply and applyAll change only the in-memory spec, so a caller must
 * follow them with saveCommonConfig to write the file.
 */
package com.welrozo.trainstationannouncements.config;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.event.AnnouncementEventScope;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Adapts announcement configuration into a uniform {@link AnnouncementEventConfig} per
 * {@link AnnouncementEventType}. Built-in global events read/write {@link TSAConfig} values, station
 * events expose template-only bindings, and externally registered globals read
 * {@link ExternalAnnouncementDefaults}.
 */
public final class GlobalEventSettings {
    private GlobalEventSettings() {
    }

    public static boolean isEnabled(AnnouncementEventType type) {
        // External registration is checked before the binding table, so for a type present in
        // both, the external value wins.
        if (ExternalAnnouncementDefaults.supports(type)) {
            return ExternalAnnouncementDefaults.isEnabled(type);
        }
        Binding binding = binding(type).orElse(null);
        if (binding == null) {
            return false;
        }
        // Template-only bindings have no toggle and count as always enabled: isEnabled(ARRIVE) is
        // true, while isEnabled(SIGNAL_WAIT) returns whatever SIGNAL_WAIT_ENABLED holds.
        if (binding.enabled == null) {
            return true;
        }
        return binding.enabled.get();
    }

    public static String configTemplate(AnnouncementEventType type) {
        if (ExternalAnnouncementDefaults.supports(type)) {
            return ExternalAnnouncementDefaults.templateFor(type);
        }
        return binding(type).map(b -> b.template.get()).orElse("");
    }

    /** True when defaults are known for this event type. */
    public static boolean supports(AnnouncementEventType type) {
        if (type == null) {
            return false;
        }
        if (ExternalAnnouncementDefaults.supports(type)) {
            return true;
        }
        return binding(type).isPresent();
    }

    /**
     * Event types that should appear in the global editor, ordered for display.
     * External global events registered via {@link ExternalAnnouncementDefaults} follow built-in global rows.
     */
    public static List<AnnouncementEventType> editableTypes() {
        // A LinkedHashSet drops duplicates but keeps the first position, so the rows come out as
        // station events, then built-in global events, then external ones.
        Set<AnnouncementEventType> types = new LinkedHashSet<>();
        types.addAll(AnnouncementEventTypes.forScope(AnnouncementEventScope.STATION));
        types.addAll(AnnouncementEventTypes.forScope(AnnouncementEventScope.GLOBAL));
        types.addAll(ExternalAnnouncementDefaults.registeredTypes());
        // Removes any type that has neither a binding nor an external registration, so each type
        // returned here can be read by isEnabled and configTemplate.
        types.removeIf(type -> !supports(type));
        return List.copyOf(types);
    }

    /** Current config-backed values, keyed by editable event type. */
    public static Map<AnnouncementEventType, AnnouncementEventConfig> snapshot() {
        Map<AnnouncementEventType, AnnouncementEventConfig> result = new LinkedHashMap<>();
        for (AnnouncementEventType type : editableTypes()) {
            // Only types with a binding get an entry; external types are listed by editableTypes
            // but skipped here, and ExternalAnnouncementDefaults.snapshot holds their values. A
            // template-only binding is reported as enabled.
            binding(type).ifPresent(b -> result.put(type, new AnnouncementEventConfig(
                    b.enabled == null ? true : b.enabled.get(),
                    nullToEmpty(b.template.get()))));
        }
        return result;
    }

    /** Writes one event's values into the in-memory config spec (call {@link #saveCommonConfig()} to persist). */
    public static void apply(AnnouncementEventType type, boolean enabled, String template) {
        // For an external type the new values replace its registration. They live only in memory,
        // so saveCommonConfig does not cover them.
        if (ExternalAnnouncementDefaults.supports(type)) {
            ExternalAnnouncementDefaults.register(type, enabled, template == null ? "" : template);
            return;
        }
        binding(type).ifPresent(b -> {
            // Template-only bindings have no toggle, so the enabled argument is ignored for
            // station events.
            if (b.enabled != null) {
                b.enabled.set(enabled);
            }
            b.template.set(template == null ? "" : template);
        });
    }

    /**
     * A null map is ignored, and entries with a null config are skipped. The rest are applied in
     * the map's iteration order, through the same routing as apply.
     */
    public static void applyAll(Map<AnnouncementEventType, AnnouncementEventConfig> events) {
        if (events == null) {
            return;
        }
        for (Map.Entry<AnnouncementEventType, AnnouncementEventConfig> entry : events.entrySet()) {
            AnnouncementEventConfig config = entry.getValue();
            if (config == null) {
                continue;
            }
            apply(entry.getKey(), config.enabled(), config.template());
        }
    }

    /**
     * Returns false without throwing when the spec is not loaded yet or when save throws a
     * RuntimeException; each case is logged at a different level.
     */
    public static boolean saveCommonConfig() {
        try {
            if (!TSAConfig.SPEC.isLoaded()) {
                TrainStationAnnouncements.LOGGER.warn(
                        "Could not save global announcements — common config is not loaded.");
                return false;
            }
            TSAConfig.SPEC.save();
            return true;
        } catch (RuntimeException e) {
            TrainStationAnnouncements.LOGGER.error("Failed to save global announcements config.", e);
            return false;
        }
    }

    /** Maps an event type to its config binders. */
    private static Optional<Binding> binding(AnnouncementEventType type) {
        // Guards the map lookup: BINDINGS comes from Map.copyOf, and that map throws
        // NullPointerException when asked for a null key.
        if (type == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(BINDINGS.get(type));
    }

    /**
     * Built once, during class initialization. It holds references to the TSAConfig value objects
     * rather than their current values, so later reads and writes go to the live config.
     */
    private static final Map<AnnouncementEventType, Binding> BINDINGS = createBindings();

    private static Map<AnnouncementEventType, Binding> createBindings() {
        Map<AnnouncementEventType, Binding> map = new LinkedHashMap<>();
        // Station events expose templates without global toggles.
        putTemplateOnly(map, AnnouncementEventTypes.APPROACH, TSAConfig.DEFAULT_APPROACH);
        putTemplateOnly(map, AnnouncementEventTypes.ARRIVE, TSAConfig.DEFAULT_ARRIVAL);
        putTemplateOnly(map, AnnouncementEventTypes.DEPART, TSAConfig.DEFAULT_DEPARTURE);
        // Global events with their own toggle and template.
        put(map, AnnouncementEventTypes.SIGNAL_WAIT, TSAConfig.SIGNAL_WAIT_ENABLED, TSAConfig.DEFAULT_SIGNAL_WAIT);
        put(map, AnnouncementEventTypes.SCHEDULE_WAIT, TSAConfig.SCHEDULE_WAIT_ENABLED, TSAConfig.DEFAULT_SCHEDULE_WAIT);
        put(map, AnnouncementEventTypes.SCHEDULE_WAIT_REASON, TSAConfig.SCHEDULE_WAIT_REASON_ENABLED, TSAConfig.DEFAULT_SCHEDULE_WAIT_REASON);
        put(map, AnnouncementEventTypes.TRANSIT_INTERRUPTED, TSAConfig.TRANSIT_INTERRUPTED_ENABLED, TSAConfig.DEFAULT_TRANSIT_INTERRUPTED);
        put(map, AnnouncementEventTypes.TRANSIT_RESTORED, TSAConfig.TRANSIT_RESTORED_ENABLED, TSAConfig.DEFAULT_TRANSIT_RESTORED);
        put(map, AnnouncementEventTypes.SCHEDULE_COMPLETE, TSAConfig.SCHEDULE_COMPLETE_ENABLED, TSAConfig.DEFAULT_SCHEDULE_COMPLETE);
        put(map, AnnouncementEventTypes.SCHEDULE_MESSAGE, TSAConfig.SCHEDULE_MESSAGE_ENABLED, TSAConfig.DEFAULT_SCHEDULE_MESSAGE);
        put(map, AnnouncementEventTypes.END_OF_TRACKS, TSAConfig.END_OF_TRACKS_ENABLED, TSAConfig.DEFAULT_END_OF_TRACKS);
        put(map, AnnouncementEventTypes.TRAIN_CRASH, TSAConfig.TRAIN_CRASH_ENABLED, TSAConfig.DEFAULT_TRAIN_CRASH);
        put(map, AnnouncementEventTypes.TRAIN_CRASH_RESOLVED, TSAConfig.TRAIN_CRASH_RESOLVED_ENABLED, TSAConfig.DEFAULT_TRAIN_CRASH_RESOLVED);
        put(map, AnnouncementEventTypes.OBSERVER_ENTER, TSAConfig.OBSERVER_ENTER_ENABLED, TSAConfig.DEFAULT_OBSERVER_ENTER);
        put(map, AnnouncementEventTypes.OBSERVER_EXIT, TSAConfig.OBSERVER_EXIT_ENABLED, TSAConfig.DEFAULT_OBSERVER_EXIT);
        put(map, AnnouncementEventTypes.WAYPOINT_APPROACH, TSAConfig.WAYPOINT_APPROACH_ENABLED, TSAConfig.DEFAULT_WAYPOINT_APPROACH);
        put(map, AnnouncementEventTypes.WAYPOINT_PASS, TSAConfig.WAYPOINT_PASS_ENABLED, TSAConfig.DEFAULT_WAYPOINT_PASS);
        // Map.copyOf returns an immutable map and drops the LinkedHashMap order; display order
        // comes from editableTypes, not from this map.
        return Map.copyOf(map);
    }

    private static void put(Map<AnnouncementEventType, Binding> map, AnnouncementEventType type,
            ModConfigSpec.BooleanValue enabled, ModConfigSpec.ConfigValue<String> template) {
        map.put(type, new Binding(enabled, template));
    }

    private static void putTemplateOnly(Map<AnnouncementEventType, Binding> map,
            AnnouncementEventType type, ModConfigSpec.ConfigValue<String> template) {
        // A null toggle marks the binding as template-only; isEnabled, snapshot and apply each
        // check for it.
        map.put(type, new Binding(null, template));
    }

    /** Live references to one event's config values; {@code enabled} is null for template-only events. */
    private record Binding(ModConfigSpec.BooleanValue enabled, ModConfigSpec.ConfigValue<String> template) {
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
