/*
 * Declares the mod's config schema: one static builder collects typed, commented entries for
 * announcement triggers, timing, default message templates, speech synthesis and the disk cache,
 * and SPEC is built from it after every entry exists. Each public field is a handle rather than a
 * stored value, so callers keep the handle and read its live value with get() at use time.
 * GlobalTimingSettings.saveCommonConfig checks SPEC.isLoaded() before calling SPEC.save(), so
 * writing these values back to disk is only attempted once this spec has been loaded.
 */
package com.welrozo.trainstationannouncements.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Field order matters here, because Java runs these static initializers top to bottom and each one
 * appends its entry to BUILDER before SPEC is built at the end.
 */
public final class TSAConfig {
    /**
     * Every definition below goes through this one builder, and it is private, so no other class
     * can add entries to it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Dotted keys become nested paths: this entry is enabled inside the announcements section, and
     * the announcements.defaults.* keys below form a defaults subsection beneath it.
     */
    public static final ModConfigSpec.BooleanValue ANNOUNCEMENTS_ENABLED = BUILDER
            .comment("Master toggle for train station announcements.")
            .define("announcements.enabled", true);
    /**
     * defineInRange attaches bounds that the spec checks against the loaded value; the default of
     * 50 blocks lies inside the allowed 10 to 200.
     */
    public static final ModConfigSpec.IntValue APPROACH_DISTANCE = BUILDER
            .comment("Distance in blocks at which an approaching announcement is triggered.")
            .defineInRange("announcements.approachDistance", 50, 10, 200);
    /**
     * The lower bound of 0 permits no gap at all between repeats of one event type on a train, and
     * the upper bound is two minutes.
     */
    public static final ModConfigSpec.IntValue MIN_INTERVAL_SECONDS = BUILDER
            .comment("Minimum seconds between repeated announcements of the same event type on one train.")
            .defineInRange("announcements.minIntervalSeconds", 10, 0, 120);
    /**
     * No constraint ties this to APPROACH_DISTANCE, so an approach trigger at 200 blocks with an
     * audible range of 64 is an accepted combination.
     */
    public static final ModConfigSpec.IntValue AUDIBLE_RANGE = BUILDER
            .comment("Maximum distance in blocks at which players can hear announcements.")
            .defineInRange("announcements.audibleRange", 64, 16, 256);
    /**
     * Defaults to false, so a train needs no speaker block unless this is switched on.
     */
    public static final ModConfigSpec.BooleanValue REQUIRE_SPEAKER = BUILDER
            .comment("When true, trains must include an Announcement Speaker block to play station announcements.")
            .define("announcements.requireSpeaker", false);
    /**
     * Stored as a double: 1.0 leaves the base level unchanged, 0.0 silences playback, and the 2.0
     * ceiling allows at most twice the base level.
     */
    public static final ModConfigSpec.DoubleValue ANNOUNCEMENT_VOLUME = BUILDER
            .comment("Base volume multiplier for announcement playback (0.0 to 2.0).")
            .defineInRange("announcements.volume", 1.0, 0.0, 2.0);
    /**
     * Only the value's type is checked for templates, so a misspelled placeholder is stored as
     * written.
     */
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_APPROACH = BUILDER
            .comment("Default approach announcement. Placeholders: {current_station}, {station_name}, {train_name}, {next_station}")
            .define("announcements.defaults.approach", "Approaching {current_station}");
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_ARRIVAL = BUILDER
            .comment("Default arrival announcement. Placeholders: {current_station}, {station_name}, {train_name}, {next_station}")
            .define("announcements.defaults.arrival", "Now arriving at {current_station}");
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_DEPARTURE = BUILDER
            .comment("Default departure announcement. Placeholders: {current_station}, {station_name}, {train_name}, {next_station}")
            .define("announcements.defaults.departure", "Now departing {current_station}");

    /**
     * The signal-wait group pairs an enable toggle with a first delay, a repeat interval and a
     * template, a pattern that the schedule-wait and crash groups also follow.
     */
    public static final ModConfigSpec.BooleanValue SIGNAL_WAIT_ENABLED = BUILDER
            .comment("Enable announcements when a train is waiting at a red signal.")
            .define("announcements.signalWait.enabled", true);
    /**
     * With the defaults of 3 and 60, a train held at a red signal is first announced after 3
     * seconds and then, per the descriptions, roughly every 60 seconds while it keeps waiting.
     */
    public static final ModConfigSpec.IntValue SIGNAL_WAIT_FIRST_DELAY_SECONDS = BUILDER
            .comment("Seconds a train must wait at a red signal before the first SIGNAL_WAIT announcement.")
            .defineInRange("announcements.signalWait.firstDelaySeconds", 3, 0, 300);
    /**
     * The 3600 cap means repeats can be spaced at most one hour apart.
     */
    public static final ModConfigSpec.IntValue SIGNAL_WAIT_REPEAT_INTERVAL_SECONDS = BUILDER
            .comment("Seconds between repeated SIGNAL_WAIT announcements while still waiting.",
                    "Use seconds for all timing (e.g. 60 = one minute). Set to 0 to announce only once per wait.")
            .defineInRange("announcements.signalWait.repeatIntervalSeconds", 60, 0, 3600);
    /**
     * The {wait_seconds} placeholder appears only in the wait-style templates (signal wait, both
     * schedule waits, end of tracks and train crash).
     */
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_SIGNAL_WAIT = BUILDER
            .comment("Default signal-wait announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}, {wait_seconds}")
            .define("announcements.defaults.signalWait", "Waiting for signal");

    /**
     * This toggle and SCHEDULE_WAIT_REASON_ENABLED both default to true, so out of the box the
     * reason variant is the one described as preferred whenever a reason exists.
     */
    public static final ModConfigSpec.BooleanValue SCHEDULE_WAIT_ENABLED = BUILDER
            .comment("Enable schedule dwell announcements while a train waits on schedule conditions.",
                    "When scheduleWaitReason is also enabled and a wait reason is available, the reason event is preferred.")
            .define("announcements.scheduleWait.enabled", true);
    /**
     * This sits in its own scheduleWaitReason section, and the spec defines no separate
     * first-delay or repeat entries for it.
     */
    public static final ModConfigSpec.BooleanValue SCHEDULE_WAIT_REASON_ENABLED = BUILDER
            .comment("Prefer schedule wait announcements that include Create's wait status ({wait_reason}).",
                    "When enabled and a reason is available, used instead of the generic scheduleWait template.")
            .define("announcements.scheduleWaitReason.enabled", true);
    /**
     * The default of 3 and the 0 to 300 range match the signal-wait first delay.
     */
    public static final ModConfigSpec.IntValue SCHEDULE_WAIT_FIRST_DELAY_SECONDS = BUILDER
            .comment("Seconds a train must dwell on schedule conditions before the first schedule-wait announcement.")
            .defineInRange("announcements.scheduleWait.firstDelaySeconds", 3, 0, 300);
    public static final ModConfigSpec.IntValue SCHEDULE_WAIT_REPEAT_INTERVAL_SECONDS = BUILDER
            .comment("Seconds between repeated schedule-wait announcements while still dwelling.",
                    "Use seconds for all timing (e.g. 60 = one minute). Set to 0 to announce only once per dwell.")
            .defineInRange("announcements.scheduleWait.repeatIntervalSeconds", 60, 0, 3600);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_SCHEDULE_WAIT = BUILDER
            .comment("Default schedule-wait announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}, {wait_seconds}, {wait_reason}")
            .define("announcements.defaults.scheduleWait", "Holding at {current_station}");
    /**
     * Unlike the generic scheduleWait default, this default embeds {wait_reason}, so the spoken
     * text includes the status.
     */
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_SCHEDULE_WAIT_REASON = BUILDER
            .comment("Default schedule-wait announcement when a wait reason is available.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}, {wait_seconds}, {wait_reason}")
            .define("announcements.defaults.scheduleWaitReason", "Holding at {current_station}: {wait_reason}");

    /**
     * Interrupted and restored are separate toggles, so either announcement can be disabled
     * without affecting the other.
     */
    public static final ModConfigSpec.BooleanValue TRANSIT_INTERRUPTED_ENABLED = BUILDER
            .comment("Enable announcements when a train's schedule transit is interrupted or has no path.")
            .define("announcements.transitInterrupted.enabled", true);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_TRANSIT_INTERRUPTED = BUILDER
            .comment("Default transit-interrupted announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}")
            .define("announcements.defaults.transitInterrupted", "Service interrupted");

    public static final ModConfigSpec.BooleanValue TRANSIT_RESTORED_ENABLED = BUILDER
            .comment("Enable announcements when service resumes after a route interrupt / no-path failure.")
            .define("announcements.transitRestored.enabled", true);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_TRANSIT_RESTORED = BUILDER
            .comment("Default service-restored announcement after a route interrupt.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}")
            .define("announcements.defaults.transitRestored", "Service restored. Resuming route");

    public static final ModConfigSpec.BooleanValue END_OF_TRACKS_ENABLED = BUILDER
            .comment("Enable announcements when a train reaches the end of the tracks and cannot proceed.")
            .define("announcements.endOfTracks.enabled", true);
    /**
     * The end-of-tracks group has a repeat interval but no first-delay entry, unlike the
     * signal-wait, schedule-wait and crash groups.
     */
    public static final ModConfigSpec.IntValue END_OF_TRACKS_REPEAT_INTERVAL_SECONDS = BUILDER
            .comment("Seconds between repeated END_OF_TRACKS announcements while the train remains blocked.",
                    "Set to 0 to announce only once per blockage.")
            .defineInRange("announcements.endOfTracks.repeatIntervalSeconds", 60, 0, 3600);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_END_OF_TRACKS = BUILDER
            .comment("Default end-of-tracks announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}, {wait_seconds}")
            .define("announcements.defaults.endOfTracks", "Caution. End of tracks. Train cannot proceed");

    /**
     * The description limits this announcement to non-cyclic schedules.
     */
    public static final ModConfigSpec.BooleanValue SCHEDULE_COMPLETE_ENABLED = BUILDER
            .comment("Enable announcements when a non-cyclic schedule completes.")
            .define("announcements.scheduleComplete.enabled", true);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_SCHEDULE_COMPLETE = BUILDER
            .comment("Default schedule-complete announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}")
            .define("announcements.defaults.scheduleComplete", "Schedule complete");

    /**
     * Unlike the other events, this group's announcement text comes from the schedule row rather
     * than from a template default.
     */
    public static final ModConfigSpec.BooleanValue SCHEDULE_MESSAGE_ENABLED = BUILDER
            .comment("Enable announcements from Create schedule Play message instructions.")
            .define("announcements.scheduleMessage.enabled", true);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_SCHEDULE_MESSAGE = BUILDER
            .comment("Unused placeholder for schedule play-message events (text comes from the schedule row).")
            .define("announcements.defaults.scheduleMessage", "");

    public static final ModConfigSpec.BooleanValue TRAIN_CRASH_ENABLED = BUILDER
            .comment("Enable announcements when a train crashes / remains derailed.")
            .define("announcements.trainCrash.enabled", true);
    /**
     * The default of 0 means no delay, while the range still permits up to five minutes.
     */
    public static final ModConfigSpec.IntValue TRAIN_CRASH_FIRST_DELAY_SECONDS = BUILDER
            .comment("Seconds after a crash/derail before the first TRAIN_CRASH announcement.",
                    "0 = announce immediately when crash() fires (and on tick if only derailed via other paths).")
            .defineInRange("announcements.trainCrash.firstDelaySeconds", 0, 0, 300);
    public static final ModConfigSpec.IntValue TRAIN_CRASH_REPEAT_INTERVAL_SECONDS = BUILDER
            .comment("Seconds between repeated TRAIN_CRASH announcements while the train remains derailed.",
                    "Use seconds for all timing (e.g. 60 = one minute). Set to 0 to announce only once per derail.")
            .defineInRange("announcements.trainCrash.repeatIntervalSeconds", 60, 0, 3600);
    /**
     * This throttles crash() calls themselves rather than announcements; with the default of 10, a
     * second call for the same train 4 seconds after an accepted one falls inside the window the
     * description says is debounced.
     */
    public static final ModConfigSpec.IntValue TRAIN_CRASH_COOLDOWN_SECONDS = BUILDER
            .comment("Minimum seconds between accepted crash() calls for the same train.",
                    "Debounces duplicate crash invocations that could otherwise spam announcements.")
            .defineInRange("announcements.trainCrash.cooldownSeconds", 10, 0, 300);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_TRAIN_CRASH = BUILDER
            .comment("Default train-crash announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}, {wait_seconds}")
            .define("announcements.defaults.trainCrash", "Emergency. Train crash. Train derailed");

    /**
     * With the defaults, the effective first delay for a detach is max(0, 3) = 3 seconds; raising
     * firstDelaySeconds to 5 makes it max(5, 3) = 5.
     */
    public static final ModConfigSpec.IntValue TRAIN_CRASH_DETACH_CONFIRM_SECONDS = BUILDER
            .comment("Minimum seconds a train must stay detached after rails under it break before TRAIN_CRASH",
                    "announces. Avoids spam/lag when tracks are quickly broken and replaced.",
                    "Effective first delay for detach = max(firstDelaySeconds, this value).")
            .defineInRange("announcements.trainCrash.detachConfirmSeconds", 3, 0, 300);

    /**
     * This pairs with TRAIN_CRASH_ENABLED as the recovery counterpart, and each of the two can be
     * toggled independently.
     */
    public static final ModConfigSpec.BooleanValue TRAIN_CRASH_RESOLVED_ENABLED = BUILDER
            .comment("Enable announcements when a crashed/derailed train is back on track.")
            .define("announcements.trainCrashResolved.enabled", true);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_TRAIN_CRASH_RESOLVED = BUILDER
            .comment("Default announcement when a train recovers from a crash/derail.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station}")
            .define("announcements.defaults.trainCrashResolved", "Service restored. Train back on track");

    /**
     * Enter keys off the train's front and exit keys off its rear, so both toggles on yields two
     * announcements per observer passage.
     */
    public static final ModConfigSpec.BooleanValue OBSERVER_ENTER_ENABLED = BUILDER
            .comment("Enable announcements when a train's front passes a Create track observer.")
            .define("announcements.observerEnter.enabled", true);
    /**
     * Observer templates add coordinate placeholders, both as separate axes and as a combined
     * {observer_pos}.
     */
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_OBSERVER_ENTER = BUILDER
            .comment("Default track-observer enter announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station},",
                    "{observer_x}, {observer_y}, {observer_z}, {observer_pos}")
            .define("announcements.defaults.observerEnter", "Passing checkpoint");

    public static final ModConfigSpec.BooleanValue OBSERVER_EXIT_ENABLED = BUILDER
            .comment("Enable announcements when a train's rear clears a Create track observer.")
            .define("announcements.observerExit.enabled", true);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_OBSERVER_EXIT = BUILDER
            .comment("Default track-observer exit announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station},",
                    "{observer_x}, {observer_y}, {observer_z}, {observer_pos}")
            .define("announcements.defaults.observerExit", "Cleared checkpoint");

    /**
     * Per their descriptions, the two waypoint groups only take effect when the optional companion
     * mod named there is installed.
     */
    public static final ModConfigSpec.BooleanValue WAYPOINT_APPROACH_ENABLED = BUILDER
            .comment("Enable announcements when a train approaches an SNR waypoint (Steam 'n' Rails pass-through station).",
                    "Requires the railways mod.")
            .define("announcements.waypointApproach.enabled", true);
    /**
     * Waypoint templates add {waypoint_name} and {destination_filter} to the common placeholder
     * set.
     */
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_WAYPOINT_APPROACH = BUILDER
            .comment("Default SNR waypoint approach announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station},",
                    "{waypoint_name}, {destination_filter}")
            .define("announcements.defaults.waypointApproach", "Approaching waypoint {waypoint_name}");

    public static final ModConfigSpec.BooleanValue WAYPOINT_PASS_ENABLED = BUILDER
            .comment("Enable announcements when a train passes an SNR waypoint without stopping.",
                    "Requires the railways mod.")
            .define("announcements.waypointPass.enabled", true);
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_WAYPOINT_PASS = BUILDER
            .comment("Default SNR waypoint pass announcement.",
                    "Placeholders: {train_name}, {current_station}, {station_name}, {next_station},",
                    "{waypoint_name}, {destination_filter}")
            .define("announcements.defaults.waypointPass", "Passing {waypoint_name}");

    /**
     * The tts section holds client synthesis settings, kept apart from the announcements section
     * used for trigger rules.
     */
    public static final ModConfigSpec.BooleanValue TTS_ENABLED = BUILDER
            .comment("Enable Piper TTS synthesis on the client.")
            .define("tts.enabled", true);
    /**
     * Changing only the voice id leaves the download base below at its default, whose path belongs
     * to the default voice, so the two need to be changed together.
     */
    public static final ModConfigSpec.ConfigValue<String> TTS_VOICE = BUILDER
            .comment("Piper voice id (matches the .onnx filename without extension).")
            .define("tts.voice", "en_US-lessac-medium");
    /**
     * With both defaults, the files fetched are the base followed by en_US-lessac-medium.onnx and
     * en_US-lessac-medium.onnx.json. A missing trailing slash is added before the file names.
     */
    public static final ModConfigSpec.ConfigValue<String> TTS_VOICE_DOWNLOAD_BASE_URL = BUILDER
            .comment("Base URL for downloading Piper voice files for the configured voice id.",
                    "Must end with /. Files are fetched as {baseUrl}{voiceId}.onnx and .onnx.json.",
                    "Example for en_US-lessac-medium:",
                    "https://huggingface.co/rhasspy/piper-voices/resolve/main/en/en_US/lessac/medium/")
            .define("tts.voiceDownloadBaseUrl",
                    "https://huggingface.co/rhasspy/piper-voices/resolve/main/en/en_US/lessac/medium/");
    /**
     * The 0.5 to 2.0 range caps speech at half or double speed, and 1.0 leaves it unchanged.
     */
    public static final ModConfigSpec.DoubleValue TTS_SPEED = BUILDER
            .comment("Speech speed multiplier applied after synthesis (0.5 = slower, 2.0 = faster).")
            .defineInRange("tts.speed", 1.0, 0.5, 2.0);
    /**
     * This bounds a single job between 5 and 120 seconds, with 30 seconds as the default.
     */
    public static final ModConfigSpec.IntValue TTS_SYNTHESIS_TIMEOUT_SECONDS = BUILDER
            .comment("Maximum seconds to wait for a single synthesis job.")
            .defineInRange("tts.synthesisTimeoutSeconds", 30, 5, 120);
    /**
     * At the minimum size of 1, only one request can wait at a time, and per the description each
     * newer one pushes out the older.
     */
    public static final ModConfigSpec.IntValue TTS_QUEUE_MAX_SIZE = BUILDER
            .comment("Maximum announcement requests waiting for TTS playback.",
                    "Older entries are dropped when the queue is full; pending entries for the same train are merged to the latest message.")
            .defineInRange("tts.queueMaxSize", 8, 1, 32);
    /**
     * At 20 ticks per second, the default of 10 ticks is half a second and the maximum of 200 is
     * ten seconds, while 0 lets the next announcement start immediately.
     */
    public static final ModConfigSpec.IntValue TTS_MIN_GAP_TICKS = BUILDER
            .comment("Minimum ticks between finishing one announcement and starting the next.",
                    "Spreads Piper synthesis and audio clip setup across frames to reduce lag spikes (20 ticks = 1 second).")
            .defineInRange("tts.minGapTicks", 10, 0, 200);

    /**
     * The cache section sits at the top level alongside tts and announcements.
     */
    public static final ModConfigSpec.BooleanValue CACHE_ENABLED = BUILDER
            .comment("Cache synthesized announcements to disk.")
            .define("cache.enabled", true);
    /**
     * The size cap can range from 16 MB to 2048 MB (2 GB), with 256 MB as the default.
     */
    public static final ModConfigSpec.IntValue CACHE_MAX_SIZE_MB = BUILDER
            .comment("Maximum cache size in megabytes before oldest files are removed.")
            .defineInRange("cache.maxSizeMb", 256, 16, 2048);

    /**
     * This must remain the last field, because static fields initialize in textual order and an
     * entry defined after build() would not belong to the SPEC that GlobalTimingSettings checks
     * and saves.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor blocks instantiation, so all access goes through the static fields.
     */
    private TSAConfig() {
    }
}
