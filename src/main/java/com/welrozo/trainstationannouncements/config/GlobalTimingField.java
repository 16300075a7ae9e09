/*
 * Lists the integer timing settings that the GUI can edit. Each constant ties together a string
 * id, translation keys for its label, description and group, a min-max range, and the live
 * ModConfigSpec.IntValue behind it. get reads the config value directly, and set clamps its input
 * into the constant's range before writing. all and byId look up constants from a cached,
 * immutable list in declaration order.
 */
package com.welrozo.trainstationannouncements.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Global TSA timing settings editable from the GUI, with their value ranges. */
public enum GlobalTimingField {
    /**
     * This is the only field whose lower bound is above zero. set clamps any value below 10 up to
     * 10 and any value above 200 down to 200.
     */
    APPROACH_DISTANCE(
            "approachDistance",
            "trainstationannouncements.gui.timing.approachDistance",
            "trainstationannouncements.gui.timing.approachDistance.desc",
            "trainstationannouncements.gui.timing.group.general",
            10, 200, TSAConfig.APPROACH_DISTANCE),
    MIN_INTERVAL_SECONDS(
            "minIntervalSeconds",
            "trainstationannouncements.gui.timing.minIntervalSeconds",
            "trainstationannouncements.gui.timing.minIntervalSeconds.desc",
            "trainstationannouncements.gui.timing.group.general",
            0, 120, TSAConfig.MIN_INTERVAL_SECONDS),

    /**
     * First-delay fields allow 0 to 300, while the matching repeat-interval fields allow up to
     * 3600. The GUI presumably groups fields through groupKey, so constants sharing
     * "group.signalWait" belong together.
     */
    SIGNAL_WAIT_FIRST_DELAY(
            "signalWaitFirstDelaySeconds",
            "trainstationannouncements.gui.timing.signalWaitFirstDelay",
            "trainstationannouncements.gui.timing.signalWaitFirstDelay.desc",
            "trainstationannouncements.gui.timing.group.signalWait",
            0, 300, TSAConfig.SIGNAL_WAIT_FIRST_DELAY_SECONDS),
    SIGNAL_WAIT_REPEAT_INTERVAL(
            "signalWaitRepeatIntervalSeconds",
            "trainstationannouncements.gui.timing.signalWaitRepeatInterval",
            "trainstationannouncements.gui.timing.signalWaitRepeatInterval.desc",
            "trainstationannouncements.gui.timing.group.signalWait",
            0, 3600, TSAConfig.SIGNAL_WAIT_REPEAT_INTERVAL_SECONDS),
    SCHEDULE_WAIT_FIRST_DELAY(
            "scheduleWaitFirstDelaySeconds",
            "trainstationannouncements.gui.timing.scheduleWaitFirstDelay",
            "trainstationannouncements.gui.timing.scheduleWaitFirstDelay.desc",
            "trainstationannouncements.gui.timing.group.scheduleWait",
            0, 300, TSAConfig.SCHEDULE_WAIT_FIRST_DELAY_SECONDS),
    SCHEDULE_WAIT_REPEAT_INTERVAL(
            "scheduleWaitRepeatIntervalSeconds",
            "trainstationannouncements.gui.timing.scheduleWaitRepeatInterval",
            "trainstationannouncements.gui.timing.scheduleWaitRepeatInterval.desc",
            "trainstationannouncements.gui.timing.group.scheduleWait",
            0, 3600, TSAConfig.SCHEDULE_WAIT_REPEAT_INTERVAL_SECONDS),
    END_OF_TRACKS_REPEAT_INTERVAL(
            "endOfTracksRepeatIntervalSeconds",
            "trainstationannouncements.gui.timing.endOfTracksRepeatInterval",
            "trainstationannouncements.gui.timing.endOfTracksRepeatInterval.desc",
            "trainstationannouncements.gui.timing.group.endOfTracks",
            0, 3600, TSAConfig.END_OF_TRACKS_REPEAT_INTERVAL_SECONDS),
    /**
     * The four trainCrash constants share one group key: a first delay, a repeat interval, a
     * cooldown and a detach confirmation, with the cooldown and detach confirmation limited to
     * 300.
     */
    TRAIN_CRASH_FIRST_DELAY(
            "trainCrashFirstDelaySeconds",
            "trainstationannouncements.gui.timing.trainCrashFirstDelay",
            "trainstationannouncements.gui.timing.trainCrashFirstDelay.desc",
            "trainstationannouncements.gui.timing.group.trainCrash",
            0, 300, TSAConfig.TRAIN_CRASH_FIRST_DELAY_SECONDS),
    TRAIN_CRASH_REPEAT_INTERVAL(
            "trainCrashRepeatIntervalSeconds",
            "trainstationannouncements.gui.timing.trainCrashRepeatInterval",
            "trainstationannouncements.gui.timing.trainCrashRepeatInterval.desc",
            "trainstationannouncements.gui.timing.group.trainCrash",
            0, 3600, TSAConfig.TRAIN_CRASH_REPEAT_INTERVAL_SECONDS),
    TRAIN_CRASH_COOLDOWN(
            "trainCrashCooldownSeconds",
            "trainstationannouncements.gui.timing.trainCrashCooldown",
            "trainstationannouncements.gui.timing.trainCrashCooldown.desc",
            "trainstationannouncements.gui.timing.group.trainCrash",
            0, 300, TSAConfig.TRAIN_CRASH_COOLDOWN_SECONDS),
    TRAIN_CRASH_DETACH_CONFIRM(
            "trainCrashDetachConfirmSeconds",
            "trainstationannouncements.gui.timing.trainCrashDetachConfirm",
            "trainstationannouncements.gui.timing.trainCrashDetachConfirm.desc",
            "trainstationannouncements.gui.timing.group.trainCrash",
            0, 300, TSAConfig.TRAIN_CRASH_DETACH_CONFIRM_SECONDS);

    /**
     * values() returns a fresh array on each call. Caching it once as List.of gives all() a single
     * unmodifiable list, in declaration order, that callers cannot alter.
     */
    private static final List<GlobalTimingField> VALUES = List.of(values());

    private final String id;
    private final String labelKey;
    private final String descriptionKey;
    private final String groupKey;
    private final int min;
    private final int max;
    private final ModConfigSpec.IntValue configValue;

    GlobalTimingField(String id, String labelKey, String descriptionKey, String groupKey,
            int min, int max, ModConfigSpec.IntValue configValue) {
        this.id = id;
        this.labelKey = labelKey;
        this.descriptionKey = descriptionKey;
        this.groupKey = groupKey;
        this.min = min;
        this.max = max;
        this.configValue = configValue;
    }

    public static List<GlobalTimingField> all() {
        return VALUES;
    }

    public String id() {
        return id;
    }

    public String labelKey() {
        return labelKey;
    }

    public String descriptionKey() {
        return descriptionKey;
    }

    public String groupKey() {
        return groupKey;
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    /**
     * Returns what the config currently holds without clamping it, so a value edited outside the
     * GUI is passed through as it is.
     */
    public int get() {
        return configValue.get();
    }

    public void set(int value) {
        // Clamps into the range before writing. With min 10 and max 200, set(250) stores 200 and
        // set(-5) stores 10; for TRAIN_CRASH_COOLDOWN, set(400) stores 300. Nothing is saved here;
        // only the in-memory spec changes.
        configValue.set(Math.max(min, Math.min(max, value)));
    }

    /**
     * Matches the id string exactly and is case-sensitive, scanning all eleven constants in order.
     * Unlike valueOf, which takes constant names such as APPROACH_DISTANCE, it accepts ids such as
     * "approachDistance", and it returns null for a null or unknown id instead of throwing.
     */
    public static GlobalTimingField byId(String id) {
        if (id == null) {
            return null;
        }
        for (GlobalTimingField field : VALUES) {
            if (field.id.equals(id)) {
                return field;
            }
        }
        return null;
    }
}
