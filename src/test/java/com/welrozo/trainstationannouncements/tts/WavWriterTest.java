/*
 * Writes a clip twice to a nested path under a JUnit temporary folder, then reads it back with
 * AudioSystem. This checks that WavWriter.write creates the missing folders, replaces the earlier
 * clip, and stores mono 16-bit signed little-endian PCM at the given rate with the samples
 * unchanged.
 */
package com.welrozo.trainstationannouncements.tts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WavWriterTest {

    @Test
    void writesPcmThatAudioSystemReadsBackAndOverwrites(@TempDir Path dir) throws Exception {
        Path wav = dir.resolve("nested/folder/clip.wav");
        WavWriter.write(wav, new short[] {1, 2, 3, 4, 5}, 8000);
        // Both extremes of short and a negative value, whose bytes differ in order and sign, must
        // come back exactly.
        short[] samples = {0, Short.MAX_VALUE, Short.MIN_VALUE, -2};
        WavWriter.write(wav, samples, 22050);

        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav.toFile())) {
            AudioFormat format = in.getFormat();
            assertEquals(AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
            assertEquals(22050f, format.getSampleRate());
            assertEquals(16, format.getSampleSizeInBits());
            assertEquals(1, format.getChannels());
            assertFalse(format.isBigEndian());
            assertEquals(samples.length, in.getFrameLength());
            ByteBuffer data = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            short[] read = new short[samples.length];
            data.asShortBuffer().get(read);
            assertArrayEquals(samples, read);
        }
        // A 44-byte header plus two bytes per sample: 44 + 4 * 2 = 52 bytes, so nothing of the
        // five-sample clip remains.
        assertEquals(44 + samples.length * 2, java.nio.file.Files.size(wav));
    }
}
