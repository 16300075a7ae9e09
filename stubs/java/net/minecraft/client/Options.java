// Stand-in for Minecraft's net.minecraft.client.Options: the client settings, here the per-category sound volumes (default 1.0).
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float getSoundSourceVolume(SoundSource source) {
        return volumes.getOrDefault(source, 1.0f);
    }

    /** Moves a volume slider (the host's way of changing the option), clamped to 0..1. */
    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, Math.clamp(volume, 0.0f, 1.0f));
    }
}
