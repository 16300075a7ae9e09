/*
 * Plays announcements one at a time on the client main thread. enqueue hands each event to a
 * buffer that keeps one request per train, and tryPump takes entries one by one through synthesis,
 * playback and a tick-counted gap. The phase field and the gap counter together act as the gate.
 * Every change to them goes through runOnMainThread, so callbacks from the synthesis future and
 * the audio player run on the game thread instead of their own. The tick handler only counts the
 * gap down and restarts the pump when it reaches zero.
 */
package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.audio.AnnouncementAudioPlayer;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.TrainAnnouncementEvent;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Single-threaded gate that synthesizes and plays announcements one at a time, with a configurable gap between clips.
 */
@EventBusSubscriber(modid = "trainstationannouncements", value = Dist.CLIENT)
public final class AnnouncementPlaybackQueue {

    /**
     * tryPump starts new work only in IDLE; SYNTHESIZING and PLAYING keep the gate closed until
     * their callbacks run.
     */
    private enum Phase { IDLE, SYNTHESIZING, PLAYING }

    private static final AnnouncementRequestBuffer BUFFER = new AnnouncementRequestBuffer();

    private static Phase phase = Phase.IDLE;
    /** Counts shutdowns, so a synthesis callback from before one is told apart from a later one's. */
    private static int generation;
    /**
     * Ticks left before the next entry may start; while this is above zero, tryPump returns
     * without polling.
     */
    private static int gapTicksRemaining;

    private AnnouncementPlaybackQueue() {
    }

    public static void enqueue(TrainAnnouncementEvent event) {
        if (event == null) {
            return;
        }
        runOnMainThread(() -> {
            int before = BUFFER.size();
            BUFFER.offer(event.getTrainId(), event.getResolvedText(), TSAConfig.TTS_QUEUE_MAX_SIZE.get());
            // The buffer removes any older entry for the same train before appending, so the size
            // may not grow by one. For example, two waiting entries, one of them for this train,
            // stay at two.
            if (BUFFER.size() < before + 1) {
                TrainStationAnnouncements.LOGGER.debug("[CLIENT/TTS] Coalesced pending announcement for train {}", event.getTrainId());
            }
            tryPump();
        });
    }

    public static void shutdown() {
        runOnMainThread(() -> {
            BUFFER.clear();
            phase = Phase.IDLE;
            gapTicksRemaining = 0;
            // Bumping the generation makes any synthesis callback still in flight see a mismatch
            // with its captured startedIn and drop its result.
            generation++;
        });
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs after each client tick; with a gap of 3, the pump restarts on the third tick after
        // playback ends.
        if (gapTicksRemaining > 0) {
            gapTicksRemaining--;
            if (gapTicksRemaining == 0) {
                tryPump();
            }
        }
    }

    private static void tryPump() {
        if (phase != Phase.IDLE || gapTicksRemaining > 0) {
            return;
        }

        Optional<AnnouncementRequestBuffer.Entry> next = BUFFER.poll();
        if (next.isEmpty()) {
            return;
        }

        AnnouncementRequestBuffer.Entry entry = next.get();
        phase = Phase.SYNTHESIZING;
        // Captured so the completion callback can tell whether a shutdown happened while synthesis
        // was running.
        int startedIn = generation;
        TrainStationAnnouncements.LOGGER.debug("[CLIENT/TTS] Queue synthesizing for train {} ({} waiting)", entry.trainId(), BUFFER.size());

        TtsSynthesizer.synthesize(entry.text()).whenComplete((path, error) -> runOnMainThread(() -> {
            // Drops the result if the phase has moved on or a shutdown came in between. The
            // generation check also catches a newer entry that has since reached SYNTHESIZING.
            if (phase != Phase.SYNTHESIZING || startedIn != generation) {
                return;
            }
            if (error != null) {
                TrainStationAnnouncements.LOGGER.error("[CLIENT/TTS] Queue synthesis failed for '{}'", entry.text(), error);
                // A failed entry is skipped and the next one starts at once, with no gap.
                phase = Phase.IDLE;
                tryPump();
                return;
            }

            phase = Phase.PLAYING;
            AnnouncementAudioPlayer.play(entry.trainId(), path, () -> runOnMainThread(() -> {
                if (phase != Phase.PLAYING) {
                    return;
                }
                phase = Phase.IDLE;
                // A gap of zero or less pumps immediately, because onClientTick only acts while
                // the counter is above zero.
                gapTicksRemaining = TSAConfig.TTS_MIN_GAP_TICKS.get();
                if (gapTicksRemaining <= 0) {
                    tryPump();
                }
            }));
        }));
    }

    /**
     * Without a client instance, the action is neither run nor queued.
     */
    private static void runOnMainThread(Runnable action) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            minecraft.execute(action);
        }
    }
}
