package com.welrozo.trainstationannouncements.config;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.tts.PiperResourceManager;
import com.welrozo.trainstationannouncements.tts.PiperVoiceCatalog;
import com.welrozo.trainstationannouncements.tts.PiperVoiceOption;
import com.welrozo.trainstationannouncements.tts.TtsSynthesizer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/** Client-side helpers for changing the TTS voice and speed. */
public final class ClientTtsSettings {
    /**
     * Previews that overlap share one kept copy of the settings: the first one keeps it, the last
     * one to complete puts it back, and a setting applied meanwhile goes into it as well.
     */
    private static int runningPreviews;
    private static String keptVoice;
    private static String keptUrl;
    private static double keptSpeed;

    private ClientTtsSettings() {
    }

    public static String currentVoiceId() {
        return TSAConfig.TTS_VOICE.get();
    }

    public static double currentSpeed() {
        return TSAConfig.TTS_SPEED.get();
    }

    /**
     * A null option changes nothing. The download URL is only overwritten when the option has a
     * non-blank one; otherwise the previous URL stays.
     */
    public static synchronized void applyVoice(PiperVoiceOption option) {
        if (option == null) {
            return;
        }
        restoreKeptSettings();
        TSAConfig.TTS_VOICE.set(option.id());
        if (option.downloadBaseUrl() != null && !option.downloadBaseUrl().isBlank()) {
            TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(option.downloadBaseUrl());
        }
        keepSettings();
        saveAndReload();
    }

    public static synchronized void applySpeed(double speed) {
        restoreKeptSettings();
        TSAConfig.TTS_SPEED.set(speed);
        keepSettings();
        saveAndReload();
    }

    /**
     * The speed is written and saved even when voice is null.
     */
    public static synchronized void apply(PiperVoiceOption voice, double speed) {
        restoreKeptSettings();
        if (voice != null) {
            TSAConfig.TTS_VOICE.set(voice.id());
            if (voice.downloadBaseUrl() != null && !voice.downloadBaseUrl().isBlank()) {
                TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(voice.downloadBaseUrl());
            }
        }
        TSAConfig.TTS_SPEED.set(speed);
        keepSettings();
        saveAndReload();
    }

    public static PiperVoiceOption currentVoice() {
        return PiperVoiceCatalog.findById(currentVoiceId());
    }

    /**
     * Synthesizes sample text with the given voice/speed without saving the config.
     *
     * <p>The voice's resources are made ready first; the previous voice, download URL and speed
     * are restored once synthesis completes, or once the last of overlapping previews does.
     */
    public static CompletableFuture<Path> preview(PiperVoiceOption voice, double speed, String text) {
        // Captured before anything is changed so whenComplete can put the in-memory config back.
        // The config is never saved here.
        synchronized (ClientTtsSettings.class) {
            if (runningPreviews++ == 0) {
                keepSettings();
            }
        }
        if (voice != null) {
            TSAConfig.TTS_VOICE.set(voice.id());
            if (voice.downloadBaseUrl() != null && !voice.downloadBaseUrl().isBlank()) {
                TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(voice.downloadBaseUrl());
            }
        }
        TSAConfig.TTS_SPEED.set(speed);
        // Reloaded after the temporary values are set, and again after they are restored.
        TtsSynthesizer.reload();
        return CompletableFuture.runAsync(() -> {
                    try {
                        PiperResourceManager.ensureVoiceReady();
                    } catch (IOException e) {
                        // Wrapping makes the future complete exceptionally, and thenCompose then
                        // skips synthesis.
                        throw new CompletionException(e);
                    }
                })
                .thenCompose(ignored -> TtsSynthesizer.synthesize(text))
                .whenComplete((path, error) -> {
                    synchronized (ClientTtsSettings.class) {
                        if (runningPreviews == 1) {
                            restoreKeptSettings();
                        }
                        runningPreviews--;
                    }
                    TtsSynthesizer.reload();
                });
    }

    private static void keepSettings() {
        keptVoice = TSAConfig.TTS_VOICE.get();
        keptUrl = TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.get();
        keptSpeed = TSAConfig.TTS_SPEED.get();
    }

    /** Puts back the settings kept by the first of the previews that are running, if any. */
    private static void restoreKeptSettings() {
        if (runningPreviews > 0) {
            TSAConfig.TTS_VOICE.set(keptVoice);
            TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(keptUrl);
            TSAConfig.TTS_SPEED.set(keptSpeed);
        }
    }

    /**
     * A save failure is only logged, so reload and the voice download still happen. Saving is
     * skipped while the spec is not loaded.
     */
    private static void saveAndReload() {
        try {
            if (TSAConfig.SPEC.isLoaded()) {
                TSAConfig.SPEC.save();
            }
        } catch (RuntimeException e) {
            TrainStationAnnouncements.LOGGER.warn("Could not save TTS settings.", e);
        }
        TtsSynthesizer.reload();
        // Runs off the calling thread, and the method returns before the voice is ready. Download
        // or warm-up failures are only logged.
        CompletableFuture.runAsync(() -> {
            try {
                PiperResourceManager.ensureVoiceReady();
                TtsSynthesizer.warmAsync();
            } catch (Exception e) {
                TrainStationAnnouncements.LOGGER.warn("Voice download after picker change failed.", e);
            }
        });
    }
}
