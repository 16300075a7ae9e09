/*
 * Stores synthesized audio as WAV files and looks them up by cache key. With caching on, files go
 * to the mod's cache folder, which is trimmed to the configured megabyte limit after each write,
 * oldest modification time first. With caching off, lookups always miss and each write goes to a
 * fresh temp file. isPersistent tells callers whether a returned path lives in the cache.
 */
package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** Disk cache for synthesized WAV files. */
public final class TtsCache {

    private TtsCache() {
    }

    /**
     * Returns null on a miss or when caching is disabled.
     */
    public static Path get(String cacheKey) {
        if (!TSAConfig.CACHE_ENABLED.get()) {
            return null;
        }

        Path cached = PiperPaths.cachedWav(cacheKey);
        return Files.isRegularFile(cached) ? cached : null;
    }

    public static Path put(String cacheKey, short[] samples, int sampleRate) throws IOException {
        if (!TSAConfig.CACHE_ENABLED.get()) {
            // With caching off, the key is ignored and every call makes a new temp file.
            Path temp = Files.createTempFile("tsa-announcement-", ".wav");
            WavWriter.write(temp, samples, sampleRate);
            return temp;
        }

        Path destination = PiperPaths.cachedWav(cacheKey);
        WavWriter.write(destination, samples, sampleRate);
        enforceSizeLimit();
        return destination;
    }

    public static boolean isPersistent(Path path) {
        // Rechecks the setting, so a cache path stops counting as persistent once caching is
        // turned off.
        return TSAConfig.CACHE_ENABLED.get() && path.startsWith(PiperPaths.cacheDir());
    }

    private static void enforceSizeLimit() {
        // Converts megabytes to bytes; for example, 50 becomes 52,428,800.
        long maxBytes = TSAConfig.CACHE_MAX_SIZE_MB.get().longValue() * 1024L * 1024L;
        Path cacheDir = PiperPaths.cacheDir();
        if (!Files.isDirectory(cacheDir)) {
            return;
        }

        try {
            List<Path> files = new ArrayList<>();
            long totalSize = 0L;
            List<Path> listed;
            try (Stream<Path> stream = Files.list(cacheDir)) {
                listed = stream.toList();
            }
            for (Path path : listed) {
                if (!Files.isRegularFile(path)) {
                    continue;
                }
                files.add(path);
                totalSize += Files.size(path);
            }

            if (totalSize <= maxBytes) {
                return;
            }

            // Oldest first; a file whose time cannot be read gets 0 and sorts ahead of all others.
            files.sort(Comparator.comparingLong(path -> {
                try {
                    return Files.getLastModifiedTime(path).toMillis();
                } catch (IOException e) {
                    return 0L;
                }
            }));

            for (Path path : files) {
                // Stops once the running total fits; for example, 60 MB against a 50 MB limit
                // deletes the oldest files until at most 50 MB remain.
                if (totalSize <= maxBytes) {
                    break;
                }
                long size = Files.size(path);
                Files.deleteIfExists(path);
                totalSize -= size;
                TrainStationAnnouncements.LOGGER.debug("Evicted cache file {}", path.getFileName());
            }
        } catch (IOException e) {
            TrainStationAnnouncements.LOGGER.warn("Failed to enforce TTS cache size limit.", e);
        }
    }
}
