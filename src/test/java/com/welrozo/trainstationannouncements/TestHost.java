/*
 * Boots one host for the whole JVM run. get wipes the run folder and writes a config pointing
 * voice downloads at a local HTTP server. It then starts the host with the example API mod, and
 * later calls return the host already running. synchronized together with the Host.get null check
 * keeps this to a single start when several tests call get.
 */
package com.welrozo.trainstationannouncements;

import com.welrozo.trainstationannouncements.api.ExampleApiMod;

import host.Host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Starts the stand-in host (with Steam 'n' Rails) once for the whole test run, in a fresh test-run folder of the build. */
public final class TestHost {
    private TestHost() {
    }

    /** Serves the made-up voice in stubs/voices on 127.0.0.1, as the voice download server. */
    private static String startVoiceServer() {
        try {
            // Port 0 lets the system pick a free port, read back below to build the URL.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The request path without its leading slash resolves under stubs/voices in the
                // working directory, e.g. a request for /a/b reads stubs/voices/a/b.
                Path file = Path.of("stubs", "voices", exchange.getRequestURI().getPath().substring(1));
                byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                // A missing or empty file answers 404 with length -1, meaning no body; otherwise
                // 200 with the file's exact length.
                exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeConfig(Path runDir, String toml) {
        try {
            Path file = runDir.resolve("config/trainstationannouncements-common.toml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized Host get() {
        if (Host.get() == null) {
            // The system property tsa.testRunDir overrides the default target/test-run.
            Path runDir = Path.of(System.getProperty("tsa.testRunDir", "target/test-run"));
            if (Files.exists(runDir)) {
                try (Stream<Path> files = Files.walk(runDir)) {
                    // Reverse path order deletes children before their parent directories, since a
                    // directory only deletes once it is empty.
                    files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            // The config must exist before Host.start so the mod reads the voice server URL when
            // it loads.
            writeConfig(runDir, "[tts]\nvoiceDownloadBaseUrl = \"" + startVoiceServer() + "\"\n");
            Host.start(runDir, true, ExampleApiMod.class);
        }
        return Host.get();
    }
}
