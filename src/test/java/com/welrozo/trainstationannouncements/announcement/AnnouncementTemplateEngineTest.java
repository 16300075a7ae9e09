/*
 * Checks AnnouncementTemplateEngine: placeholders builds a value map from station, train, next
 * station, wait seconds and wait reason, and resolve fills braced names from it.
 */
package com.welrozo.trainstationannouncements.announcement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AnnouncementTemplateEngineTest {

    @Test
    void fillsEveryPlaceholderAndLeavesUnknownOnes() {
        // One station value fills three aliases and the next station two; the wait reason comes
        // out trimmed, and the unknown {x} is left as written.
        Map<String, String> values = AnnouncementTemplateEngine.placeholders("Central", "Express", "Harbour", "12",
                "  Waiting for cargo ");
        assertEquals("Express at Central/Central/Central, next Harbour (Harbour) after 12s: Waiting for cargo {x}",
                AnnouncementTemplateEngine.resolve(
                        "{train_name} at {current_station}/{station_name}/{train_station}, next {next_station}"
                                + " ({next_stop}) after {wait_seconds}s: {wait_reason} {x}",
                        values));
    }

    @Test
    void blankOrMissingValuesFallBack() {
        // Blank station becomes Track Station, null train Train, empty next station Unknown, null
        // seconds 0 and null reason empty; a null template gives an empty string.
        assertEquals("Track Station|Train|Unknown|0|", AnnouncementTemplateEngine.resolve(
                "{station_name}|{train_name}|{next_station}|{wait_seconds}|{wait_reason}",
                AnnouncementTemplateEngine.placeholders(" ", null, "", null, null)));
        assertEquals("", AnnouncementTemplateEngine.resolve(null, "A", "B"));
    }
}
