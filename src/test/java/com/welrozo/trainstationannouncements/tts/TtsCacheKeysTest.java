/*
 * Checks that TtsCacheKeys.forText gives the same lowercase hex key for the same text, and a
 * different key when the text, TSAConfig.TTS_SPEED or TSAConfig.TTS_VOICE changes. The test
 * changes shared config values, then puts the voice back to the value it read and the speed back
 * to 1.0.
 */
package com.welrozo.trainstationannouncements.tts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrozo.trainstationannouncements.TestHost;
import com.welrozo.trainstationannouncements.config.TSAConfig;

import org.junit.jupiter.api.Test;

class TtsCacheKeysTest {

    @Test
    void keyFollowsTextVoiceAndSpeedAndIsAFileName() {
        // Runs before any TSAConfig value is read or set here.
        TestHost.get();
        String voice = TSAConfig.TTS_VOICE.get();
        String key = TtsCacheKeys.forText("Now arriving at Central");
        assertEquals(key, TtsCacheKeys.forText("Now arriving at Central"));
        assertTrue(key.matches("[0-9a-f]+"), key);
        assertNotEquals(key, TtsCacheKeys.forText("Now arriving at Harbour"));

        TSAConfig.TTS_SPEED.set(1.5);
        String faster = TtsCacheKeys.forText("Now arriving at Central");
        assertNotEquals(key, faster);

        TSAConfig.TTS_VOICE.set("en_GB-alan-medium");
        assertNotEquals(faster, TtsCacheKeys.forText("Now arriving at Central"));
        TSAConfig.TTS_VOICE.set(voice);
        TSAConfig.TTS_SPEED.set(1.0);
    }
}
