/*
 * Resamples 16-bit PCM by the configured speed factor, using linear interpolation between
 * neighbouring samples. This shortens or stretches the clip and shifts its pitch along with it.
 */
package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.config.TSAConfig;

/** Linear-interpolation speed change for PCM16 samples. */
public final class AudioSpeedProcessor {

    private AudioSpeedProcessor() {
    }

    public static short[] apply(short[] samples) {
        double speed = TSAConfig.TTS_SPEED.get();
        if (speed == 1.0d || samples.length == 0) {
            return samples;
        }

        // The length scales by 1/speed: 1000 samples become 800 at speed 1.25 and 2000 at speed
        // 0.5, and at least one sample is kept.
        int outputLength = Math.max(1, (int) Math.round(samples.length / speed));
        short[] output = new short[outputLength];

        for (int i = 0; i < outputLength; i++) {
            double sourceIndex = i * speed;
            int index = (int) sourceIndex;
            double fraction = sourceIndex - index;

            // Once there is no next sample to blend with, the final sample is repeated instead of
            // reading past the array.
            if (index >= samples.length - 1) {
                output[i] = samples[samples.length - 1];
            } else {
                // For example, a source index of 2.3 blends 70% of sample 2 with 30% of sample 3.
                double interpolated = samples[index] * (1.0d - fraction) + samples[index + 1] * fraction;
                output[i] = (short) Math.round(Math.clamp(interpolated, Short.MIN_VALUE, Short.MAX_VALUE));
            }
        }

        return output;
    }
}
