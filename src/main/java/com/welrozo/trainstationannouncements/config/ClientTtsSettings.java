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
    public static void applyVoice(PiperVoiceOption option) {
        if (option == null) {
            return;
        }
        TSAConfig.TTS_VOICE.set(option.id());
        if (option.downloadBaseUrl() != null && !option.downloadBaseUrl().isBlank()) {
            TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(option.downloadBaseUrl());
        }
        saveAndReload();
    }

    public static void applySpeed(double speed) {
        TSAConfig.TTS_SPEED.set(speed);
        saveAndReload();
    }

    /**
     * The speed is written and saved even when voice is null.
     */
    public static void apply(PiperVoiceOption voice, double speed) {
        if (voice != null) {
            TSAConfig.TTS_VOICE.set(voice.id());
            if (voice.downloadBaseUrl() != null && !voice.downloadBaseUrl().isBlank()) {
                TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(voice.downloadBaseUrl());
            }
        }
        TSAConfig.TTS_SPEED.set(speed);
        saveAndReload();
    }

    public static PiperVoiceOption currentVoice() {
        return PiperVoiceCatalog.findById(currentVoiceId());
    }

    /**
     * Synthesizes sample text with the given voice/speed without saving the config.
     *
     * <p>The voice's resources are made ready first; the previous voice, download URL and speed
     * are restored once synthesis completes.
     */
    public static CompletableFuture<Path> preview(PiperVoiceOption voice, double speed, String text) {
        // Captured before anything is changed so whenComplete can put the in-memory config back.
        // The config is never saved here.
        String previousVoice = TSAConfig.TTS_VOICE.get();
        String previousUrl = TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.get();
        double previousSpeed = TSAConfig.TTS_SPEED.get();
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
                    TSAConfig.TTS_VOICE.set(previousVoice);
                    TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(previousUrl);
                    TSAConfig.TTS_SPEED.set(previousSpeed);
                    TtsSynthesizer.reload();
                });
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
