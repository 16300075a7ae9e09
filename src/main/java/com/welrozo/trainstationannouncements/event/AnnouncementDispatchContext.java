/*
 * Carries extra string key/value data alongside a dispatch event, and get turns an absent key or a
 * null value into an empty Optional.
 */
package com.welrozo.trainstationannouncements.event;

import java.util.Map;
import java.util.Optional;

public record AnnouncementDispatchContext(Map<String, String> values) {
    public static final AnnouncementDispatchContext EMPTY = new AnnouncementDispatchContext(Map.of());

    public Optional<String> get(String key) {
        return Optional.ofNullable(values.get(key));
    }
}
