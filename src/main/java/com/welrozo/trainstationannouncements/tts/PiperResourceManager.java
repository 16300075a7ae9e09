/*
 * Makes sure the model and config files for the configured voice exist locally, downloading them
 * from the configured base URL when absent. Readiness is remembered in volatile fields along with
 * the voice id and base URL it was checked for. Changing either setting, or calling
 * resetForReload, forces a fresh check on the next call. Each download is tried up to three times.
 * It writes into a temporary part file that is moved into place only after the whole body has
 * arrived, so a failed attempt never leaves a partial file at the final path.
 */
package com.welrozo.trainstationannouncements.tts;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.TSAConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** Ensures the configured Piper voice files are present, downloading them when missing. */
public final class PiperResourceManager {

    /**
     * Set after the id and URL fields in ensureVoiceReady, so a reader that sees true also sees
     * which voice and URL it applies to.
     */
    private static volatile boolean voiceReady;
    private static volatile String loadedVoiceId;
    private static volatile String loadedBaseUrl;

    private PiperResourceManager() {
    }

    public static void ensureVoiceReady() throws IOException {
        String voiceId = TSAConfig.TTS_VOICE.get();
        String baseUrl = normalizeBaseUrl(TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.get());

        // Fast path: the same voice and URL as the last successful check skips all file-system
        // work.
        if (voiceReady && voiceId.equals(loadedVoiceId) && baseUrl.equals(loadedBaseUrl)) {
            return;
        }

        // Cleared first, so a failure partway through leaves the manager not ready and the next
        // call retries.
        voiceReady = false;
        Path modelPath = PiperPaths.voiceModel(voiceId);
        Path configPath = PiperPaths.voiceConfig(voiceId);

        Files.createDirectories(PiperPaths.voicesDir());

        boolean hasModel = Files.isRegularFile(modelPath);
        boolean hasConfig = Files.isRegularFile(configPath);

        // Having only one of the two files counts as a broken install; both are deleted so the
        // pair is fetched together.
        if (hasModel != hasConfig) {
            TrainStationAnnouncements.LOGGER.warn("Incomplete Piper voice install for '{}' — re-downloading both files.", voiceId);
            Files.deleteIfExists(modelPath);
            Files.deleteIfExists(configPath);
            hasModel = false;
            hasConfig = false;
        }

        if (!hasModel || !hasConfig) {
            TrainStationAnnouncements.LOGGER.info("Piper voice '{}' not found locally — downloading from {} (~60 MB, one-time).", voiceId, baseUrl);
            downloadVoice(baseUrl, voiceId, modelPath, configPath);
        }

        loadedVoiceId = voiceId;
        loadedBaseUrl = baseUrl;
        voiceReady = true;
        TrainStationAnnouncements.LOGGER.info("Piper voice '{}' is ready at {}", voiceId, PiperPaths.voicesDir());
    }

    /**
     * Trims the value and appends a trailing slash so file names can be joined on directly. A null
     * or blank value is a configuration error.
     */
    private static String normalizeBaseUrl(String baseUrl) {
        String normalized = baseUrl == null ? "" : baseUrl.trim();
        if (normalized.isEmpty()) {
            throw new IllegalStateException("tts.voiceDownloadBaseUrl must not be empty.");
        }
        return normalized.endsWith("/") ? normalized : normalized + "/";
    }

    private static void downloadVoice(String baseUrl, String voiceId, Path modelPath, Path configPath) throws IOException {
        // The config is fetched before the model. If the model download then fails, the lone
        // config file is treated as a broken install on the next check, and both files are deleted
        // and fetched again.
        downloadFile(baseUrl + voiceId + ".onnx.json", configPath);
        downloadFile(baseUrl + voiceId + ".onnx", modelPath);
    }

    private static void downloadFile(String url, Path destination) throws IOException {
        int maxAttempts = 3;
        IOException lastError = null;

        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            try {
                downloadFileOnce(url, destination);
                return;
            } catch (IOException e) {
                lastError = e;
                // Any destination file is removed before the next attempt; there is no delay
                // between attempts.
                Files.deleteIfExists(destination);
                TrainStationAnnouncements.LOGGER.warn("Voice download attempt {}/{} failed for {}: {}", attempt, maxAttempts, destination.getFileName(), e.getMessage());
            }
        }

        // The last failure is kept as the cause.
        throw new IOException("Failed to download " + destination.getFileName() + " after " + maxAttempts + " attempts.", lastError);
    }

    private static void downloadFileOnce(String url, Path destination) throws IOException {
        // The temp file is created in the destination's own folder, so the final move stays on one
        // file system and can be atomic.
        Path tempFile = Files.createTempFile(destination.getParent(), destination.getFileName().toString(), ".part");
        try {
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(30))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("User-Agent", "trainstationannouncements-mod/1.0")
                    .timeout(Duration.ofMinutes(15))
                    .GET()
                    .build();

            HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());

            // Any status other than 200 fails this attempt; the body is closed first to release
            // the connection. Redirects have already been followed by the client.
            if (response.statusCode() != 200) {
                response.body().close();
                throw new IOException("Failed to download " + url + " (HTTP " + response.statusCode() + ")");
            }

            try (InputStream input = response.body()) {
                Files.copy(input, tempFile, StandardCopyOption.REPLACE_EXISTING);
            }

            // The atomic move means the destination only ever appears complete.
            Files.move(tempFile, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            TrainStationAnnouncements.LOGGER.info("Downloaded {}", destination.getFileName());

        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting to IOException, so code further up can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new IOException("Download interrupted for " + url, e);
        } finally {
            // Removes the part file after a failure; after a successful move it no longer exists
            // and this does nothing.
            Files.deleteIfExists(tempFile);
        }
    }

    /**
     * Makes the next ensureVoiceReady recheck the disk even if the settings have not changed.
     */
    public static void resetForReload() {
        voiceReady = false;
        loadedVoiceId = null;
        loadedBaseUrl = null;
    }
}
