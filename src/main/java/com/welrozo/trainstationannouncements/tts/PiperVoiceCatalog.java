/*
 * Builds the list of voices offered for selection. It starts with a fixed set of built-in entries,
 * each with a translation key and a download base URL, followed by any other voices whose model
 * file is found in the voices folder. options rebuilds the list from disk on every call, so
 * findById and indexOf each rescan the folder. Voices found on disk share a custom label key and
 * have an empty download URL.
 */
package com.welrozo.trainstationannouncements.tts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Curated Piper voice picker entries plus any custom voices found on disk. */
public final class PiperVoiceCatalog {

    private static final String HF = "https://huggingface.co/rhasspy/piper-voices/resolve/main/";

    /**
     * This order is the display and index order, and indexOf falls back to the first entry.
     */
    private static final List<PiperVoiceOption> CURATED = List.of(
            voice("en_US-lessac-medium", "trainstationannouncements.voice.en_us_lessac_medium", HF + "en/en_US/lessac/medium/"),
            voice("en_US-lessac-low", "trainstationannouncements.voice.en_us_lessac_low", HF + "en/en_US/lessac/low/"),
            voice("en_US-lessac-high", "trainstationannouncements.voice.en_us_lessac_high", HF + "en/en_US/lessac/high/"),
            voice("en_US-libritts-high", "trainstationannouncements.voice.en_us_libritts_high", HF + "en/en_US/libritts/high/"),
            voice("en_GB-alan-medium", "trainstationannouncements.voice.en_gb_alan_medium", HF + "en/en_GB/alan/medium/"),
            voice("en_GB-southern_english_female-low", "trainstationannouncements.voice.en_gb_southern_female_low", HF + "en/en_GB/southern_english_female/low/")
    );

    private PiperVoiceCatalog() {
    }

    private static PiperVoiceOption voice(String id, String labelKey, String baseUrl) {
        return new PiperVoiceOption(id, labelKey, baseUrl);
    }

    public static List<PiperVoiceOption> options() {
        // Insertion order keeps the built-in voices first, and putIfAbsent stops an installed file
        // from replacing a built-in entry with the same id, so each id appears once.
        Map<String, PiperVoiceOption> merged = new LinkedHashMap<>();
        for (PiperVoiceOption option : CURATED) {
            merged.put(option.id(), option);
        }
        for (PiperVoiceOption installed : scanInstalled()) {
            merged.putIfAbsent(installed.id(), installed);
        }
        return List.copyOf(merged.values());
    }

    /**
     * Null or blank gives null. Any other id not in the list still yields a custom option, so a
     * non-blank id always gets a result.
     */
    public static PiperVoiceOption findById(String voiceId) {
        if (voiceId == null || voiceId.isBlank()) {
            return null;
        }
        for (PiperVoiceOption option : options()) {
            if (option.id().equals(voiceId)) {
                return option;
            }
        }
        return new PiperVoiceOption(voiceId, "trainstationannouncements.voice.custom", "");
    }

    public static int indexOf(String voiceId) {
        List<PiperVoiceOption> options = options();
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).id().equals(voiceId)) {
                return i;
            }
        }
        // An unknown or null id maps to index 0, the first built-in voice.
        return 0;
    }

    private static List<PiperVoiceOption> scanInstalled() {
        Path voicesDir = PiperPaths.voicesDir();
        if (!Files.isDirectory(voicesDir)) {
            return List.of();
        }

        List<PiperVoiceOption> result = new ArrayList<>();
        try (var stream = Files.list(voicesDir)) {
            // Only files ending in .onnx count; unlike isInstalled, no matching .onnx.json file is
            // required here.
            for (Path path : stream.filter(p -> p.getFileName().toString().endsWith(".onnx")).toList()) {
                String fileName = path.getFileName().toString();
                String voiceId = fileName.substring(0, fileName.length() - ".onnx".length());
                // A file named just .onnx gives an empty id and is skipped.
                if (voiceId.isBlank()) {
                    continue;
                }
                result.add(new PiperVoiceOption(voiceId, "trainstationannouncements.voice.custom", ""));
            }
        } catch (IOException ignored) {
            return List.of();
        }
        return result;
    }
}
