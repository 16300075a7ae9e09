/*
 * Wraps one native Piper instance and one loaded voice for in-process synthesis. create makes sure
 * the configured voice files are on disk, initializes the native library and then loads the voice.
 * synthesize turns text into 16-bit samples, applies the speed change and reports the voice's
 * sample rate. The engine owns both native handles, and close releases them.
 */
package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;

import io.github.jvoiceproject.piperjni.PiperJNI;
import io.github.jvoiceproject.piperjni.PiperVoice;

import java.io.IOException;
import java.nio.file.Path;

/** In-process Piper synthesis backed by JVoiceProject {@code piper-jni}. */
public final class PiperEngine implements AutoCloseable {

    /**
     * Samples are 16-bit PCM at sampleRate Hz and have already been speed-adjusted.
     */
    public record SynthesisResult(short[] samples, int sampleRate) {
    }

    private final PiperJNI piper;
    private PiperVoice voice;

    private PiperEngine(PiperJNI piper, PiperVoice voice) {
        this.piper = piper;
        this.voice = voice;
    }

    public static PiperEngine create() throws IOException {
        PiperResourceManager.ensureVoiceReady();

        String voiceId = TSAConfig.TTS_VOICE.get();
        Path modelPath = PiperPaths.voiceModel(voiceId);
        Path configPath = PiperPaths.voiceConfig(voiceId);

        PiperJNI piper = new PiperJNI();
        piper.initialize(true);

        try {
            PiperVoice voice = piper.loadVoice(modelPath, configPath);
            TrainStationAnnouncements.LOGGER.info("Loaded Piper voice '{}' (sample rate: {} Hz).", voiceId, voice.getSampleRate());
            return new PiperEngine(piper, voice);
        } catch (Exception e) {
            piper.close();
            throw new IOException("Piper failed to load voice '" + voiceId + "'.", e);
        }
    }

    public SynthesisResult synthesize(String text) throws IOException {
        // Blank or null text is rejected before it reaches native code.
        if (text == null || text.isBlank()) {
            throw new IOException("Cannot synthesize empty text.");
        }

        try {
            short[] samples = piper.textToAudio(voice, text);
            samples = AudioSpeedProcessor.apply(samples);
            return new SynthesisResult(samples, voice.getSampleRate());
        } catch (Exception e) {
            throw new IOException("Piper synthesis failed.", e);
        }
    }

    @Override
    public void close() {
        // Nulling the voice keeps a second close from closing it again.
        if (voice != null) {
            voice.close();
            voice = null;
        }
        piper.close();
    }
}
