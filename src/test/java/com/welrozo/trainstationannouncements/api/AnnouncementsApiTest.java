/*
 * Plays ExampleApiMod's DOORS_CLOSING event through AnnouncementsAPI.play on two test railways. It
 * checks the returned AnnouncementDispatchResult and the texts each railway's player heard.
 */
package com.welrozo.trainstationannouncements.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrozo.trainstationannouncements.TestRailway;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementDispatchContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnnouncementsApiTest {

    @Test
    void anotherModPlaysItsOwnEventThroughTheApi() {
        // The dispatch context fills {platform} with 2.
        AnnouncementDispatchContext platform = new AnnouncementDispatchContext(Map.of("platform", "2"));
        TestRailway r = TestRailway.create();
        // With a null template, the event's registered default is used.
        assertEquals(AnnouncementDispatchResult.SENT,
                AnnouncementsAPI.play(r.train(), r.alpha(), ExampleApiMod.DOORS_CLOSING.get(), null, platform));
        assertEquals(List.of("Doors closing on " + r.train().name.getString() + " at platform 2"), r.heard());

        TestRailway s = TestRailway.create();
        // An explicit template replaces the default and can mix station placeholders with the
        // context's.
        assertEquals(AnnouncementDispatchResult.SENT, AnnouncementsAPI.play(s.train(), s.beta(),
                ExampleApiMod.DOORS_CLOSING.get(), "Stand clear at {station_name}, platform {platform}", platform));
        assertEquals(List.of("Stand clear at " + s.beta().name + ", platform 2"), s.heard());

        // With no entity on the first carriage, the call returns NO_LEVEL.
        s.train().carriages.get(0).setEntity(null);
        assertEquals(AnnouncementDispatchResult.NO_LEVEL,
                AnnouncementsAPI.play(s.train(), s.beta(), ExampleApiMod.DOORS_CLOSING.get(), null, platform));
        // With announcements off the call returns DISABLED; the finally turns them back on even if
        // the assertion fails, since the config is shared with other tests.
        TSAConfig.ANNOUNCEMENTS_ENABLED.set(false);
        try {
            assertEquals(AnnouncementDispatchResult.DISABLED,
                    AnnouncementsAPI.play(r.train(), r.beta(), ExampleApiMod.DOORS_CLOSING.get(), null, platform));
        } finally {
            TSAConfig.ANNOUNCEMENTS_ENABLED.set(true);
        }
        // Neither refused call sent anything to r's player.
        assertEquals(List.of(), r.heard());
    }
}
