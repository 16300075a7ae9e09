/*
 * Keeps, in a ConcurrentHashMap, the enabled flag and template that outside callers register for
 * GLOBAL-scope announcement event types, and answers lookups from it. register checks the type and
 * stores one AnnouncementEventConfig per type, replacing any earlier entry. isEnabled and
 * templateFor fall back to false and an empty string for unregistered types. snapshot and
 * registeredTypes return copies taken at the moment of the call.
 */
package com.welrozo.trainstationannouncements.config;

import com.welrozo.trainstationannouncements.event.AnnouncementEventScope;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime-only defaults for global announcement events registered by external mods.
 *
 * <p>These defaults are kept in memory for the current JVM session only.
 */
public final class ExternalAnnouncementDefaults {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why register refuses a null type
     * and turns a null template into "". It keeps no insertion order, so snapshot and
     * registeredTypes do not list types in registration order.
     */
    private static final Map<AnnouncementEventType, AnnouncementEventConfig> REGISTERED = new ConcurrentHashMap<>();

    private ExternalAnnouncementDefaults() {
    }

    public static void register(AnnouncementEventType type, boolean enabledDefault, String templateDefault) {
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null");
        }
        if (type.scope() != AnnouncementEventScope.GLOBAL) {
            throw new IllegalArgumentException(
                    "Only GLOBAL scope announcement events can register external defaults: " + type.id());
        }
        // Registering the same type again overwrites its entry; GlobalEventSettings.apply uses
        // this to change an external event's values.
        REGISTERED.put(type, new AnnouncementEventConfig(enabledDefault, templateDefault == null ? "" : templateDefault));
    }

    public static boolean supports(AnnouncementEventType type) {
        return type != null && REGISTERED.containsKey(type);
    }

    public static boolean isEnabled(AnnouncementEventType type) {
        // ConcurrentHashMap.get throws NullPointerException on a null key, so unlike supports,
        // this lookup and templateFor need a non-null type.
        AnnouncementEventConfig config = REGISTERED.get(type);
        return config != null && config.enabled();
    }

    public static String templateFor(AnnouncementEventType type) {
        AnnouncementEventConfig config = REGISTERED.get(type);
        return config == null ? "" : config.template();
    }

    public static Map<AnnouncementEventType, AnnouncementEventConfig> snapshot() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(REGISTERED));
    }

    public static List<AnnouncementEventType> registeredTypes() {
        return List.copyOf(REGISTERED.keySet());
    }
}
