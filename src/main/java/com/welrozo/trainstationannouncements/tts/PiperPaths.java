/*
 * Builds every file location under a mod folder in the loader's config directory. Voice model and
 * JSON config pairs, keyed by voice id, sit in the voices folder; synthesized WAV files, keyed by
 * cache key, sit in the cache folder. Paths are only resolved here; nothing is created or checked.
 */
package com.welrozo.trainstationannouncements.tts;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class PiperPaths {

    private PiperPaths() {
    }

    public static Path modConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve("trainstationannouncements");
    }

    public static Path voicesDir() {
        return modConfigDir().resolve("voices");
    }

    public static Path cacheDir() {
        return modConfigDir().resolve("cache");
    }

    public static Path voiceModel(String voiceId) {
        return voicesDir().resolve(voiceId + ".onnx");
    }

    public static Path voiceConfig(String voiceId) {
        return voicesDir().resolve(voiceId + ".onnx.json");
    }

    public static Path cachedWav(String cacheKey) {
        return cacheDir().resolve(cacheKey + ".wav");
    }
}
