/*
 * Picks the message template for an announcement event type from a fixed order of sources. Config
 * values come first, then the datapack defaults installed through setDatapackDefaults, and an
 * empty string when neither yields non-blank text. The datapack defaults sit in one volatile
 * static field, so later lookups on any thread see a replacement.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.welrozo.trainstationannouncements.config.ExternalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;

public final class GlobalAnnouncementDefaults {
    private static volatile DatapackAnnouncementDefaults datapack = DatapackAnnouncementDefaults.empty();

    private GlobalAnnouncementDefaults() {
    }

    public static void setDatapackDefaults(DatapackAnnouncementDefaults defaults) {
        // Null falls back to the empty defaults, so templateFor can call datapack.templateFor
        // without a null check.
        datapack = defaults == null ? DatapackAnnouncementDefaults.empty() : defaults;
    }

    public static String templateFor(AnnouncementEventType type) {
        String configValue = configFallback(type);
        if (configValue != null && !configValue.isBlank()) {
            return configValue;
        }
        String datapackValue = datapack.templateFor(type);
        if (datapackValue != null && !datapackValue.isBlank()) {
            return datapackValue;
        }
        return "";
    }

    private static String configFallback(AnnouncementEventType type) {
        // The three core types read only their own config entry. If that entry is blank, the
        // global event and external sources are not consulted, and templateFor goes straight to
        // the datapack.
        if (type.equals(AnnouncementEventTypes.APPROACH)) {
            return TSAConfig.DEFAULT_APPROACH.get();
        }
        if (type.equals(AnnouncementEventTypes.ARRIVE)) {
            return TSAConfig.DEFAULT_ARRIVAL.get();
        }
        if (type.equals(AnnouncementEventTypes.DEPART)) {
            return TSAConfig.DEFAULT_DEPARTURE.get();
        }
        // Every other type tries the global event setting, then the external defaults, and returns
        // "" when neither applies; templateFor treats that as no value.
        String global = GlobalEventSettings.configTemplate(type);
        if (global != null && !global.isBlank()) {
            return global;
        }
        if (ExternalAnnouncementDefaults.supports(type)) {
            return ExternalAnnouncementDefaults.templateFor(type);
        }
        return "";
    }
}
