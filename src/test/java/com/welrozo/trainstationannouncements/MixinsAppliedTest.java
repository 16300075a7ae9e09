package com.welrozo.trainstationannouncements;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The host's java agent applies the mod's mixins (common and client) to the Create classes as they load.
 * (Not in the mixin package: Mixin refuses to load any other class from a package its config owns.)
 */
class MixinsAppliedTest {

    @Test
    void targetsCarryTheInjectedHandlers() throws Exception {
        assertHandlers("com.simibubi.create.content.trains.entity.Train",
                "onArrive", "onDepart", "onCrash", "onDetachFromTracks", "atEndOfTick");
        assertHandlers("com.simibubi.create.content.trains.entity.TrainStatus",
                "onFailedNavigation", "onFailedNavigationNoTarget", "onSuccessfulNavigation", "onEndOfTrack", "onTrackOk");
        assertHandlers("com.simibubi.create.content.trains.schedule.ScheduleRuntime", "onTransitInterrupted");
        assertHandlers("com.simibubi.create.content.trains.station.StationScreen", "addAnnouncementsButton");
    }

    private static void assertHandlers(String className, String... handlers) throws Exception {
        Class<?> target = Class.forName(className, false, MixinsAppliedTest.class.getClassLoader());
        // Mixin keeps the handler's name but prefixes it (handler$zz...$trainstationannouncements$onArrive).
        List<String> names = Arrays.stream(target.getDeclaredMethods()).map(Method::getName).toList();
        for (String handler : handlers) {
            String suffix = "trainstationannouncements$" + handler;
            assertTrue(names.stream().anyMatch(n -> n.endsWith(suffix)), className + " lacks " + suffix + ": " + names);
        }
    }
}
