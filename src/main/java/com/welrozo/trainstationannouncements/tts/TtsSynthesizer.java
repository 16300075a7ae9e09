/*
 * Turns announcement text into a cached WAV path without blocking the caller. Each request checks
 * the config, then the cache, then joins any in-flight future for the same cache key before
 * queuing work on one daemon worker thread. The worker holds the class lock while creating or
 * using the engine, so the synchronized reload and close wait for any synthesis in progress.
 * Warm-up runs on the same worker, and shutdown stops the worker before closing the engine.
 */
package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Orchestrates Piper synthesis on a dedicated background thread.
 *
 * <p>Synthesis never runs on the client or server tick thread. Results are cached
 * and returned via a {@link CompletableFuture} that resolves to the cached WAV path.</p>
 */
public final class TtsSynthesizer {
    /**
     * One thread runs jobs one at a time in submission order, and as a daemon it does not keep the
     * JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "trainstationannouncements-tts");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Read and written under the class lock.
     */
    private static volatile PiperEngine engine;
    /**
     * Maps a cache key to the future of the synthesis now running for it, so requests for the same
     * text share one job.
     */
    private static final ConcurrentHashMap<String, CompletableFuture<Path>> IN_FLIGHT = new ConcurrentHashMap<>();

    private TtsSynthesizer() {
    }

    /**
     * Asynchronously produces a WAV file for the given fully-resolved announcement text.
     */
    public static CompletableFuture<Path> synthesize(String text) {
        if (!TSAConfig.TTS_ENABLED.get()) {
            return CompletableFuture.failedFuture(new IllegalStateException("TTS is disabled in config."));
        }

        String cacheKey = TtsCacheKeys.forText(text);
        Path cached = TtsCache.get(cacheKey);
        if (cached != null) {
            TrainStationAnnouncements.LOGGER.debug("TTS cache hit for '{}'", text);
            return CompletableFuture.completedFuture(cached);
        }

        CompletableFuture<Path> created = new CompletableFuture<>();
        // The atomic putIfAbsent means that if two callers race on the same text, the second gets
        // the first caller's future and queues nothing.
        CompletableFuture<Path> existing = IN_FLIGHT.putIfAbsent(cacheKey, created);
        if (existing != null) {
            return existing;
        }

        EXECUTOR.execute(() -> {
            try {
                created.complete(synthesizeBlocking(text, cacheKey));
            } catch (Exception e) {
                created.completeExceptionally(e);
            } finally {
                // The two-argument remove only drops the entry if it still maps to this job's
                // future.
                IN_FLIGHT.remove(cacheKey, created);
            }
        });

        // orTimeout returns this same future and fails it with a TimeoutException after the
        // configured seconds, so shared callers see the same timeout. The worker's later complete
        // is then ignored, though the WAV still lands in the cache for the next request.
        return created.orTimeout(TSAConfig.TTS_SYNTHESIS_TIMEOUT_SECONDS.get(), TimeUnit.SECONDS);
    }

    private static Path synthesizeBlocking(String text, String cacheKey) {
        try {
            PiperEngine.SynthesisResult result;
            // Held while the engine is used, so a reload cannot close it in the middle.
            synchronized (TtsSynthesizer.class) {
                ensureEngine();
                result = engine.synthesize(text);
            }
            Path wavPath = TtsCache.put(cacheKey, result.samples(), result.sampleRate());
            TrainStationAnnouncements.LOGGER.debug("Synthesized TTS audio ({} samples, {} Hz) -> {}",
                    result.samples().length, result.sampleRate(), wavPath);
            return wavPath;
        } catch (Exception e) {
            throw new CompletionException("TTS synthesis failed for '" + text + "'", e);
        }
    }

    /**
     * Lazily creates the engine under the class lock, which synthesizeBlocking already holds and
     * re-enters. If create throws, engine stays null and the next call retries.
     */
    private static synchronized void ensureEngine() throws IOException {
        if (engine == null) {
            engine = PiperEngine.create();
        }
    }

    /**
     * Closes the engine and resets Piper resources so they are re-resolved on next use.
     */
    public static synchronized void reload() {
        closeEngine();
        // Runs after the engine is closed, so the next ensureEngine builds a fresh engine from
        // re-resolved resources.
        PiperResourceManager.resetForReload();
    }

    public static void warmAsync() {
        if (!TSAConfig.TTS_ENABLED.get()) {
            return;
        }

        // Queued on the synthesis worker, so it finishes before any later synthesis job starts.
        EXECUTOR.execute(() -> {
            try {
                ensureEngine();
                TrainStationAnnouncements.LOGGER.info("Piper TTS engine warmed and ready.");
            } catch (Exception e) {
                TrainStationAnnouncements.LOGGER.warn(
                        "Piper warm-up failed — synthesis will retry on first announcement.", e);
            }
        });
    }

    public static void shutdown() {
        EXECUTOR.shutdown();
        try {
            // Gives queued jobs up to 5 seconds to finish, then interrupts the worker.
            if (!EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                EXECUTOR.shutdownNow();
            }
        } catch (InterruptedException e) {
            EXECUTOR.shutdownNow();
            Thread.currentThread().interrupt();
        }
        closeEngine();
    }

    private static synchronized void closeEngine() {
        if (engine != null) {
            engine.close();
            engine = null;
        }
    }
}
