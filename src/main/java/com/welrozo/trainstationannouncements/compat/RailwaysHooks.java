package com.welrozo.trainstationannouncements.compat;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.schedule.ScheduleEntry;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;
import com.simibubi.create.content.trains.schedule.destination.DestinationInstruction;
import com.simibubi.create.content.trains.schedule.destination.ScheduleInstruction;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Detection of Steam 'n' Rails (Railways) Waypoint-mode trains and instructions.
 */
public final class RailwaysHooks {
    /**
     * Only the mod id is checked against the mod list; the schedule instruction id below is
     * compared as a string.
     */
    private static final String MOD_ID = "railways";
    private static final String WAYPOINT_INSTRUCTION_ID = "railways:waypoint_destination";

    /**
     * Null means not yet probed. After the first isLoaded call it caches whether the mod is
     * present and the navigation method was found.
     */
    private static volatile Boolean loaded;

    /** {@code IWaypointableNavigation.railways$isWaypointMode()}, fetched once reflectively. */
    private static volatile Method isWaypointModeMethod;

    private RailwaysHooks() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            // The && short-circuits, so the reflective probe only runs when Railways is present.
            // If the mod is loaded but the interface or method is missing, this reports false.
            loaded = ModList.get().isLoaded(MOD_ID) && probeWaypointNavigation();
        }
        return loaded;
    }

    /**
     * Resolves Railways' {@code IWaypointableNavigation#railways$isWaypointMode} reflectively.
     * Returns false when the class or method is missing.
     */
    private static boolean probeWaypointNavigation() {
        try {
            Class<?> navigationInterface = Class.forName(
                    "com.railwayteam.railways.mixin_interfaces.IWaypointableNavigation");
            // Assigned before loaded is set, so isWaypointMode can use it once isLoaded has
            // returned true.
            isWaypointModeMethod = navigationInterface.getMethod("railways$isWaypointMode");
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * True when this train's navigation is in Railways' Waypoint mode. Returns false if Railways
     * isn't loaded or the train has no navigation.
     */
    public static boolean isWaypointMode(Train train) {
        // isLoaded() goes first so the probe has run before isWaypointModeMethod is read.
        if (!isLoaded() || train == null || train.navigation == null || isWaypointModeMethod == null) {
            return false;
        }
        try {
            return (Boolean) isWaypointModeMethod.invoke(train.navigation);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /** True when the runtime's current schedule entry is Railways' Waypoint-mode instruction. */
    public static boolean isWaypointInstruction(ScheduleRuntime runtime) {
        if (runtime == null || runtime.schedule == null) {
            return false;
        }
        // Both ends are guarded so an index outside the entry list gives false instead of an
        // exception.
        if (runtime.currentEntry < 0 || runtime.currentEntry >= runtime.schedule.entries.size()) {
            return false;
        }
        // Matching on the namespaced id string avoids referencing any Railways class here.
        return WAYPOINT_INSTRUCTION_ID.equals(
                runtime.schedule.entries.get(runtime.currentEntry).instruction.getId().toString());
    }

    /**
     * The trimmed destination filter of the current schedule entry, or an empty string when the
     * current entry is not a destination instruction or has no filter.
     */
    public static String destinationFilter(ScheduleRuntime runtime) {
        if (runtime == null || runtime.schedule == null) {
            return "";
        }
        if (runtime.currentEntry < 0 || runtime.currentEntry >= runtime.schedule.entries.size()) {
            return "";
        }
        ScheduleInstruction instruction = runtime.schedule.entries.get(runtime.currentEntry).instruction;
        if (!(instruction instanceof DestinationInstruction destination)) {
            return "";
        }
        String filter = destination.getFilter();
        // For example, "  Central " becomes "Central". A blank filter becomes "".
        return filter == null ? "" : filter.trim();
    }
}
