// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: the sound categories whose volume sliders the mod reads.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    VOICE
}
