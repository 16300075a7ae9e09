/*
 * Plays generated WAV announcements on the client, either positioned at a Create train or as a
 * plain local preview. play() only queues a request in PENDING, and on each post-tick tickPending
 * looks up the train's carriage entity, starting at most one playback per tick or dropping the
 * request when its countdown runs out. Started clips sit in ACTIVE, where tickActive updates their
 * gain and balance each tick and removes those whose tick() returns false, stopping them before
 * running their callback. Stopping closes the clip and deletes the WAV unless TtsCache marks it
 * persistent. The Pre tick handler resets the start counter that caps openings per tick.
 */
package com.welrozo.trainstationannouncements.audio;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.tts.TtsCache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "trainstationannouncements", value = Dist.CLIENT)
public final class AnnouncementAudioPlayer {
    /**
     * Checks a pending request gets before it is dropped: starting at 40, it is decremented on
     * each failed check and removed on the check that finds it at 0, so 41 checks in all. A tick
     * counts only if the loop reaches the entry before the start cap stops it.
     */
    private static final int PENDING_RESOLVE_TICKS = 40;
    /**
     * Caps queued starts per tick, and so clip openings from the queue; playLocal opens its clip
     * at once and is not counted.
     */
    private static final int MAX_STARTS_PER_TICK = 1;
    /**
     * Kept in insertion order, so the oldest request is tried first each tick.
     */
    private static final List<PendingPlayback> PENDING = new ArrayList<>();
    /**
     * Holds both spatial and local playbacks; tickActive, stopForTrain and shutdown all walk this
     * list.
     */
    private static final List<ActivePlayback> ACTIVE = new ArrayList<>();
    private static int startsThisTick = 0;

    private AnnouncementAudioPlayer() {
    }

    /**
     * Queues a generated WAV file for playback on a train entity.
     */
    public static void play(UUID trainId, Path wavPath) {
        play(trainId, wavPath, null);
    }

    /**
     * Queues a generated WAV file for playback, invoking {@code onComplete}
     * after playback stops or if the playback cannot be started.
     */
    public static void play(UUID trainId, Path wavPath, Runnable onComplete) {
        // Nothing is resolved or opened here; from now on the queue decides the file's fate,
        // deleting a non-persistent file on timeout, failed start, or when the playback ends.
        PENDING.add(new PendingPlayback(trainId, wavPath, PENDING_RESOLVE_TICKS, onComplete));
    }

    /**
     * Plays a WAV file non-spatially for the local player only.
     */
    public static void playLocal(Path wavPath) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        // Local previews skip the pending queue and start in the same call.
        try {
            LocalPlayback playback = LocalPlayback.open(wavPath);
            playback.start();
            // Added only after start succeeds, so tickActive can apply volume each tick and later
            // close the clip and delete the file.
            ACTIVE.add(playback);
        } catch (IOException | LineUnavailableException | UnsupportedAudioFileException e) {
            TrainStationAnnouncements.LOGGER.error("Failed to play local preview audio from {}", wavPath, e);
            // There is no callback for previews, so a failure ends with logging and deleting the
            // non-persistent file.
            deleteTemporaryFile(wavPath);
        }
    }

    /**
     * Closes all active and pending playbacks so their WAV file handles are released.
     */
    public static void shutdown() {
        // stop() closes each clip and deletes its non-persistent file but does not run onComplete.
        // Pending entries are discarded without their callbacks, their non-persistent files deleted.
        for (ActivePlayback playback : ACTIVE) {
            playback.stop();
        }
        for (PendingPlayback pending : PENDING) {
            deleteTemporaryFile(pending.wavPath());
        }
        // Cleared only after both loops, so neither list is changed while it is being iterated.
        ACTIVE.clear();
        PENDING.clear();
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        // Pre runs before Post in the same tick, so the cap in tickPending starts fresh each tick.
        startsThisTick = 0;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Pending entries go first, so a playback started this tick gets its first tick() straight
        // after, while its clip may not yet be active.
        tickPending();
        tickActive();
    }

    private static void tickPending() {
        if (PENDING.isEmpty()) {
            return;
        }

        Iterator<PendingPlayback> iterator = PENDING.iterator();
        // Once one playback starts, the loop stops; later entries keep their countdowns unchanged
        // until a tick reaches them.
        while (iterator.hasNext() && startsThisTick < MAX_STARTS_PER_TICK) {
            PendingPlayback pending = iterator.next();
            Optional<Entity> entity = TrainEntityResolver.resolve(pending.trainId());
            if (entity.isPresent()) {
                // Removed before starting, so a failed start cannot leave the entry queued to be
                // tried again.
                iterator.remove();
                startPlayback(pending.trainId(), entity.get(), pending.wavPath(), pending.onComplete());
                // Counted even if the start failed, because startPlayback handles its own errors
                // and returns normally.
                startsThisTick++;
                continue;
            }
            // Example: an entry whose train never loads is decremented from 40 to 0 over 40
            // checks, then removed on the 41st check with its file deleted and callback run.
            if (pending.ticksRemaining() <= 0) {
                iterator.remove();
                deleteTemporaryFile(pending.wavPath());
                Runnable onComplete = pending.onComplete();
                if (onComplete != null) {
                    onComplete.run();
                }
                TrainStationAnnouncements.LOGGER.warn("Could not find train {} for announcement playback.", pending.trainId());
            } else {
                pending.decrementTicks();
            }
        }
    }

    private static void tickActive() {
        Minecraft minecraft = Minecraft.getInstance();
        Iterator<ActivePlayback> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            ActivePlayback playback = iterator.next();
            if (!playback.tick(minecraft)) {
                // Read before stop() so the callback still runs after the clip is closed and the
                // entry removed; LocalPlayback returns null here.
                Runnable onComplete = playback.onComplete();
                playback.stop();
                iterator.remove();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }
    }

    /**
     * Replacing a playback this way runs stop() but not the old playback's onComplete.
     */
    private static void startPlayback(UUID trainId, Entity entity, Path wavPath, Runnable onComplete) {
        // Stop any existing playback for the same train so announcements do not overlap.
        stopForTrain(trainId);

        try {
            // The whole file is read into the clip, so the file handle is already released when
            // this returns.
            SpatialPlayback playback = SpatialPlayback.open(trainId, entity, wavPath, onComplete);
            // Added before start(), so the playback is tracked as soon as it exists.
            ACTIVE.add(playback);
            playback.start();
            TrainStationAnnouncements.LOGGER.info("[CLIENT/AUDIO] Playing announcement on train {} from {}", trainId, wavPath.getFileName());
        } catch (IOException | LineUnavailableException | UnsupportedAudioFileException e) {
            TrainStationAnnouncements.LOGGER.error("Failed to play announcement audio for train {} from {}", trainId, wavPath, e);
            // The callback still runs on failure so the caller learns the announcement has
            // finished, just as on timeout.
            deleteTemporaryFile(wavPath);
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    private static void stopForTrain(UUID trainId) {
        // Only spatial playbacks with a matching train ID are stopped; local previews are never
        // removed here.
        ACTIVE.removeIf(playback -> {
            if (playback instanceof SpatialPlayback spatial && spatial.trainId().equals(trainId)) {
                spatial.stop();
                return true;
            }
            return false;
        });
    }

    private static void deleteTemporaryFile(Path wavPath) {
        // Persistent cache files are kept for reuse, and only other files are deleted; a delete
        // failure is logged at debug and otherwise ignored.
        if (wavPath != null && !TtsCache.isPersistent(wavPath)) {
            try {
                Files.deleteIfExists(wavPath);
            } catch (IOException e) {
                TrainStationAnnouncements.LOGGER.debug("Failed to delete temporary TTS file {}", wavPath, e);
            }
        }
    }

    /**
     * tick() returns false when the playback should end, and stop() releases the clip and source
     * file; the owner then runs onComplete().
     */
    private interface ActivePlayback {
        boolean tick(Minecraft minecraft);

        void stop();

        Runnable onComplete();

        /**
         * Routes both implementations to the outer helper so the persistence check is the same for
         * all.
         */
        default void deleteSourceFile(Path wavPath) {
            deleteTemporaryFile(wavPath);
        }
    }

    /**
     * Multiplies the master and voice sliders, each 0 to 1; e.g. master 0.5 and voice 0.8 give
     * 0.4.
     */
    private static float gameCategoryVolume(Minecraft minecraft) {
        float master = minecraft.options.getSoundSourceVolume(SoundSource.MASTER);
        float voice = minecraft.options.getSoundSourceVolume(SoundSource.VOICE);
        return master * voice;
    }

    private static Clip openClip(Path wavPath) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
        AudioInputStream sourceStream = AudioSystem.getAudioInputStream(wavPath.toFile());
        // The clip holds the samples once open, so the file is closed on every path.
        try (sourceStream) {
            AudioFormat format = sourceStream.getFormat();
            AudioInputStream pcmStream = sourceStream;

            // Anything not signed PCM is converted to 16-bit little-endian signed PCM with the
            // same rate and channels; the frame size is 2 bytes per channel, e.g. 4 for stereo.
            if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
                AudioFormat targetFormat = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        format.getSampleRate(),
                        16,
                        format.getChannels(),
                        format.getChannels() * 2,
                        format.getSampleRate(),
                        false
                );
                pcmStream = AudioSystem.getAudioInputStream(targetFormat, sourceStream);
            }

            Clip clip = AudioSystem.getClip();
            try {
                // If opening fails, the clip is closed before the exception propagates, and the
                // try-with-resources block then closes the source stream.
                clip.open(pcmStream);
            } catch (IOException | LineUnavailableException | RuntimeException e) {
                clip.close();
                throw e;
            }
            return clip;
        }
    }

    /**
     * Holds a queued request; ticksRemaining is the only mutable field and is changed only by
     * tickPending.
     */
    private static final class PendingPlayback {
        private final UUID trainId;
        private final Path wavPath;
        private final Runnable onComplete;
        private int ticksRemaining;

        private PendingPlayback(UUID trainId, Path wavPath, int ticksRemaining, Runnable onComplete) {
            this.trainId = trainId;
            this.wavPath = wavPath;
            this.ticksRemaining = ticksRemaining;
            this.onComplete = onComplete;
        }

        private UUID trainId() {
            return trainId;
        }

        private Path wavPath() {
            return wavPath;
        }

        private int ticksRemaining() {
            return ticksRemaining;
        }

        private void decrementTicks() {
            ticksRemaining--;
        }

        private Runnable onComplete() {
            return onComplete;
        }
    }

    /**
     * Plays a clip tied to a train entity, scaling gain by distance and panning by the listener's
     * facing when the line supports balance.
     */
    private static final class SpatialPlayback implements ActivePlayback {
        private final UUID trainId;
        private final Entity entity;
        private final Path wavPath;
        private final Runnable onComplete;
        private final Clip clip;
        private final FloatControl gainControl;
        private final FloatControl balanceControl;

        private SpatialPlayback(UUID trainId, Entity entity, Path wavPath, Runnable onComplete, Clip clip, FloatControl gainControl, FloatControl balanceControl) {
            this.trainId = trainId;
            this.entity = entity;
            this.wavPath = wavPath;
            this.onComplete = onComplete;
            this.clip = clip;
            this.gainControl = gainControl;
            this.balanceControl = balanceControl;
        }

        private static SpatialPlayback open(UUID trainId, Entity entity, Path wavPath, Runnable onComplete) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
            Clip clip = openClip(wavPath);
            FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            // Null when the line has no balance control, which makes tick() skip panning.
            FloatControl balanceControl = findBalanceControl(clip);
            return new SpatialPlayback(trainId, entity, wavPath, onComplete, clip, gainControl, balanceControl);
        }

        /**
         * Scanning the control list returns null instead of an exception when balance is
         * unsupported.
         */
        private static FloatControl findBalanceControl(Clip clip) {
            for (Control control : clip.getControls()) {
                if (control instanceof FloatControl floatControl && floatControl.getType() == FloatControl.Type.BALANCE) {
                    return floatControl;
                }
            }
            return null;
        }

        private UUID trainId() {
            return trainId;
        }

        private void start() {
            clip.start();
        }

        @Override
        public boolean tick(Minecraft minecraft) {
            // Ends the playback when the clip is closed, the entity is dead, or the train no
            // longer resolves to a loaded, valid carriage.
            if (!clip.isOpen() || !entity.isAlive() || TrainEntityResolver.resolve(trainId).isEmpty()) {
                return false;
            }
            // The clip going inactive once all its frames have played means it played to the end.
            // Right after start() it is not active yet, though some frames may already be written.
            if (!clip.isActive() && clip.getFramePosition() >= clip.getFrameLength()) {
                return false;
            }
            // While paused, the clip keeps running but is muted; it is not paused.
            if (minecraft.isPaused()) {
                applyGain(0.0f);
                return true;
            }

            LocalPlayer player = minecraft.player;
            // With no player, the playback is kept and its gain left as it was.
            if (player == null) {
                return true;
            }

            double range = TSAConfig.AUDIBLE_RANGE.get();
            double distance = player.distanceTo(entity);
            // Leaving the range ends the playback for good; walking back does not resume it.
            if (distance > range) {
                return false;
            }

            // Linear falloff: with range 32 and distance 8 the factor is 0.75, and with
            // announcement volume 1.0 and category volume 0.4 the result is 0.3.
            float distanceFactor = (float) Math.max(0.0, 1.0 - (distance / range));
            float volume = (float) (TSAConfig.ANNOUNCEMENT_VOLUME.get() * gameCategoryVolume(minecraft) * distanceFactor);
            applyGain(volume);

            if (balanceControl != null) {
                applyBalance(player, entity);
            }
            return true;
        }

        private void applyGain(float volume) {
            float clamped = Math.max(0.0f, Math.min(volume, 1.0f));
            if (clamped <= 0.0f) {
                gainControl.setValue(gainControl.getMinimum());
                return;
            }
            // Turns amplitude into decibels: 0.3 gives about -10.46 dB and 1.0 gives 0 dB, limited
            // to the control's range; zero is handled above because log10(0) is negative infinity.
            float gainDb = (float) (20.0 * Math.log10(clamped));
            gainDb = Math.max(gainControl.getMinimum(), Math.min(gainDb, gainControl.getMaximum()));
            gainControl.setValue(gainDb);
        }

        private void applyBalance(LocalPlayer player, Entity source) {
            // The dot product of the direction to the source with the listener's right vector
            // gives the pan: 1 for a source directly to the right, 0 straight ahead or behind, -1
            // to the left.
            Vec3 toSource = source.position().subtract(player.position()).normalize();
            Vec3 look = player.getLookAngle();
            // Crossing look with world up gives the listener's right-hand direction; facing +Z
            // this is -X.
            Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
            float pan = (float) Math.max(-1.0, Math.min(1.0, toSource.dot(right)));
            balanceControl.setValue(pan);
        }

        @Override
        public void stop() {
            // Stops only a running clip, then always closes it and deletes its non-persistent
            // source file.
            if (clip.isRunning()) {
                clip.stop();
            }
            clip.close();
            deleteSourceFile(wavPath);
        }

        @Override
        public Runnable onComplete() {
            return onComplete;
        }
    }

    /**
     * A preview with no position, no train and no callback; only the volume settings and pausing
     * affect it.
     */
    private static final class LocalPlayback implements ActivePlayback {
        private final Path wavPath;
        private final Clip clip;
        private final FloatControl gainControl;

        private LocalPlayback(Path wavPath, Clip clip, FloatControl gainControl) {
            this.wavPath = wavPath;
            this.clip = clip;
            this.gainControl = gainControl;
        }

        private static LocalPlayback open(Path wavPath) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
            Clip clip = openClip(wavPath);
            FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            return new LocalPlayback(wavPath, clip, gainControl);
        }

        private void start() {
            clip.start();
        }

        @Override
        public boolean tick(Minecraft minecraft) {
            // Right after start() the clip is not active yet, though some frames may already be written.
            if (!clip.isOpen() || !clip.isActive() && clip.getFramePosition() >= clip.getFrameLength()) {
                return false;
            }
            if (minecraft.isPaused()) {
                applyVolume(0.0f);
                return true;
            }

            // No distance factor here; the preview follows only the announcement volume and the
            // master and voice sliders.
            float volume = (float) (TSAConfig.ANNOUNCEMENT_VOLUME.get() * gameCategoryVolume(minecraft));
            applyVolume(volume);
            return true;
        }

        private void applyVolume(float volume) {
            float clamped = Math.max(0.0f, Math.min(volume, 1.0f));
            if (clamped <= 0.0f) {
                gainControl.setValue(gainControl.getMinimum());
                return;
            }
            float gainDb = (float) (20.0 * Math.log10(clamped));
            gainDb = Math.max(gainControl.getMinimum(), Math.min(gainDb, gainControl.getMaximum()));
            gainControl.setValue(gainDb);
        }

        @Override
        public void stop() {
            if (clip.isRunning()) {
                clip.stop();
            }
            clip.close();
            deleteSourceFile(wavPath);
        }

        @Override
        public Runnable onComplete() {
            // Always null, so tickActive runs no callback when a preview ends.
            return null;
        }
    }
}
