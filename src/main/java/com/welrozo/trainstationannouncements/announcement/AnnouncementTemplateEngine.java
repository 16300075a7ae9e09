/*
 * Fills announcement templates by replacing {key} tokens with values. The positional overloads
 * build the standard placeholder map, putting defaults in for missing arguments, and pass it to
 * the map-based resolve, which does a plain text replacement for each key.
 */
package com.welrozo.trainstationannouncements.announcement;

import java.util.HashMap;
import java.util.Map;

public final class AnnouncementTemplateEngine {
    private AnnouncementTemplateEngine() {
    }

    public static String resolve(String template, String stationName, String trainName) {
        // With no next station or wait time given, {next_station} becomes "Unknown",
        // {wait_seconds} "0" and {wait_reason} empty.
        return resolve(template, placeholders(stationName, trainName, "Unknown", "0", ""));
    }

    public static String resolve(String template, String stationName, String trainName, String nextStationName) {
        return resolve(template, placeholders(stationName, trainName, nextStationName, "0", ""));
    }

    public static String resolve(String template, String stationName, String trainName, String nextStationName,
            String waitSeconds) {
        return resolve(template, placeholders(stationName, trainName, nextStationName, waitSeconds, ""));
    }

    /**
     * Tokens with no matching key stay in the text as written, and a null template yields an empty
     * string; for example "Next stop {next_stop}" with next station "Central" becomes "Next stop
     * Central".
     */
    public static String resolve(String template, Map<String, String> placeholders) {
        if (template == null) {
            return "";
        }

        String resolved = template;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            resolved = resolved.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return resolved;
    }

    public static Map<String, String> placeholders(String stationName, String trainName, String nextStationName,
            String waitSeconds, String waitReason) {
        // Null or blank names fall back to fixed words, such as "Track Station" for a blank
        // station, while the wait reason is only trimmed and may stay empty.
        String safeStation = stationName == null || stationName.isBlank() ? "Track Station" : stationName;
        String safeTrain = trainName == null || trainName.isBlank() ? "Train" : trainName;
        String safeNext = nextStationName == null || nextStationName.isBlank() ? "Unknown" : nextStationName;
        String safeWait = waitSeconds == null || waitSeconds.isBlank() ? "0" : waitSeconds;
        String safeReason = waitReason == null ? "" : waitReason.trim();

        Map<String, String> map = new HashMap<>();
        // Several keys hold the same value so a template can use any of these names.
        map.put("current_station", safeStation);
        map.put("station_name", safeStation);
        map.put("train_station", safeStation);
        map.put("train_name", safeTrain);
        map.put("next_station", safeNext);
        map.put("next_stop", safeNext);
        map.put("wait_seconds", safeWait);
        map.put("wait_reason", safeReason);
        return map;
    }
}
