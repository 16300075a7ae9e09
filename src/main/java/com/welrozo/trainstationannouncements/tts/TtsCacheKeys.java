package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.config.TSAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** Disk cache keys for synthesized announcement audio. */
public final class TtsCacheKeys {

    private TtsCacheKeys() {
    }

    /**
     * The key covers everything the audio depends on: the text and the configured voice and speed,
     * so a voice or speed change never replays old audio. It does not depend on train or station.
     * The result is lowercase hex, safe as a file name.
     */
    public static String forText(String text) {
        String source = TSAConfig.TTS_VOICE.get() + '\n' + TSAConfig.TTS_SPEED.get() + '\n' + text;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available.", e);
        }
    }
}
