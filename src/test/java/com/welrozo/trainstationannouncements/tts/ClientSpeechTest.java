/*
 * Exercises client-side speech end to end through the shared test host. Announcement packets
 * become synthesized WAV files, which play as clips whose opens, ends and closes are written to
 * the host's sound log, and the tests poll that log with await. Helpers place a one-carriage train
 * and the listening player so that distance sets the gain, and frames turns a WAV's size into the
 * sample count that the log lines carry. Settings tests change shared config values and restore
 * them in finally blocks, because the host and its config outlive each test.
 */
package com.welrozo.trainstationannouncements.tts;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.sun.net.httpserver.HttpServer;
import com.welrozo.trainstationannouncements.TestHost;
import com.welrozo.trainstationannouncements.audio.AnnouncementAudioPlayer;
import com.welrozo.trainstationannouncements.config.ClientTtsSettings;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.network.AnnouncementPacket;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;

import host.Host;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** The client's speech: packets to synthesis, cache and playback on the sound device, the voice download, /tsa tts. */
class ClientSpeechTest {

    /**
     * Prefers the player behind the local connection, so that sent packets reach the test client;
     * without one, a player named Listener joins at the origin.
     */
    static ServerPlayer localPlayer(Host host) {
        ServerPlayer local = NetworkRegistry.localConnection();
        return local != null ? local : host.join("Listener", 0, Vec3.ZERO);
    }

    /**
     * Registers a one-carriage train whose carriage entity stands at pos, so announcements for the
     * returned id are heard from there; callers remove it again by that id.
     */
    static UUID addTrain(Host host, Vec3 pos) {
        CarriageContraptionEntity entity = new CarriageContraptionEntity(host.level);
        entity.setPos(pos.x, pos.y, pos.z);
        Train train = new Train(UUID.randomUUID(), Component.literal("Speech"), List.of(new Carriage(entity)), null);
        Create.RAILWAYS.addTrain(train);
        return train.id;
    }

    /**
     * Treats the file as a 44-byte header followed by two bytes per frame: 44,144 bytes give
     * 22,050 frames, one second at 22050 Hz. A missing or unreadable file gives -1.
     */
    static int frames(Path wav) {
        try {
            return Files.exists(wav) ? (int) (Files.size(wav) - 44) / 2 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Ticks the client until a line from `from` on of the host's sound log (or, with chat, the chat) matches. */
    static int await(Host host, boolean chat, int from, Predicate<String> wanted) throws InterruptedException {
        // 3000 rounds of a client tick plus a 10 ms sleep give the 30 s named in the failure.
        // Lines are rescanned from `from` each round, so the index returned is the earliest match
        // and can serve as the next call's start.
        for (int tick = 0; tick < 3000; tick++) {
            List<String> lines = chat ? Host.chatLines(host.client.player) : host.soundLog;
            for (int i = from; i < lines.size(); i++) {
                if (wanted.test(lines.get(i))) {
                    return i;
                }
            }
            host.tickClient();
            Thread.sleep(10);
        }
        // fail always throws; returning its result only lets the method compile without a value of
        // its own.
        return fail("Nothing wanted came in 30 s: " + (chat ? Host.chatLines(host.client.player) : host.soundLog));
    }

    /**
     * Waits up to about 30 s for both the voice model and its JSON config to exist, because client
     * setup may still be fetching them; on timeout it returns quietly and leaves the failure to
     * the caller's own checks.
     */
    static void awaitVoice() throws InterruptedException {
        Path model = PiperPaths.voiceModel(TSAConfig.TTS_VOICE.get());
        for (int i = 0; i < 3000 && !(Files.isRegularFile(model) && Files.isRegularFile(PiperPaths.voiceConfig(
                TSAConfig.TTS_VOICE.get()))); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    void announcementIsSpokenFromTheTrainOneAtATimeUntilItsEndOrThePlayerLeavesTheRange() throws Exception {
        Host host = TestHost.get();
        ServerPlayer player = localPlayer(host);
        UUID near = addTrain(host, new Vec3(5000, 64, 5000));
        UUID farther = addTrain(host, new Vec3(5000, 64, 5040));
        // The player stands 16 blocks from the near train and 24 from the farther one, and these
        // distances set the two gains checked below.
        host.moveTo(player, new Vec3(5000, 64, 5016));
        host.tickServer();
        host.client.options.setSoundSourceVolume(SoundSource.MASTER, 0.5f);
        host.client.options.setSoundSourceVolume(SoundSource.VOICE, 0.8f);
        // The cache paths are worked out up front so that frames can match each clip's log line by
        // its length.
        Path first = PiperPaths.cachedWav(TtsCacheKeys.forText("Now arriving at Speech Central."));
        Path second = PiperPaths.cachedWav(TtsCacheKeys.forText("Speech train, mind the gap."));
        int from = host.soundLog.size();
        try {
            PacketDistributor.sendToPlayer(player, AnnouncementPacket.create(near, UUID.randomUUID(), "Central",
                    "Speech", AnnouncementEventTypes.ARRIVE, "Now arriving at Speech Central."));
            PacketDistributor.sendToPlayer(player, AnnouncementPacket.create(farther, UUID.randomUUID(), "Central",
                    "Speech", AnnouncementEventTypes.ARRIVE, "Speech train, mind the gap."));
            // Volume 1.0 x master 0.5 x voice 0.8 x falloff (1 - 16/64): 0.3, -10.46 dB; the second at 24 blocks.
            int a = await(host, false, from, line -> line.startsWith("clip opened: " + frames(first) + " frames"));
            assertEquals("clip opened: " + frames(first) + " frames at 22050 Hz, gain -10.46 dB", host.soundLog.get(a));
            // Searching from the first clip's index, the second clip opens only after the first
            // has played out and been closed, and b > a + 2 confirms that only one plays at a
            // time.
            int b = await(host, false, a, line -> line.startsWith("clip opened: " + frames(second) + " frames"));
            assertEquals(List.of("clip played to its end (" + frames(first) + " frames)",
                    "clip closed after playing to its end"), host.soundLog.subList(a + 1, a + 3));
            assertTrue(b > a + 2);
            // 1.0 x 0.5 x 0.8 x (1 - 24/64) = 0.25, and 20 x log10(0.25) = -12.04 dB.
            assertEquals("clip opened: " + frames(second) + " frames at 22050 Hz, gain -12.04 dB",
                    host.soundLog.get(b));
            // At z 5200 the player is 160 blocks from the farther train, past the 64-block
            // falloff, so the next client tick closes its clip.
            host.moveTo(player, new Vec3(5000, 64, 5200));
            host.tickClient();
            assertEquals("clip closed while playing", host.soundLog.get(b + 1));
        } finally {
            host.client.options.setSoundSourceVolume(SoundSource.MASTER, 1.0f);
            host.client.options.setSoundSourceVolume(SoundSource.VOICE, 1.0f);
            Create.RAILWAYS.removeTrain(near);
            Create.RAILWAYS.removeTrain(farther);
            host.tickServer();
        }
    }

    @Test
    void pendingRequestsKeepTheLatestPerTrainAndDropTheOldestPastTheCap() {
        AnnouncementRequestBuffer buffer = new AnnouncementRequestBuffer();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // A second offer for train a drops a1 and places a2 behind b1, as the first drain shows.
        buffer.offer(a, "a1", 3);
        buffer.offer(b, "b1", 3);
        buffer.offer(a, "a2", 3);
        assertEquals(List.of("b1", "a2"), drain(buffer));
        // With the cap at 3, the fourth distinct train's offer pushes out the oldest, c1.
        for (String text : List.of("c1", "d1", "e1", "f1")) {
            buffer.offer(UUID.randomUUID(), text, 3);
        }
        assertEquals(List.of("d1", "e1", "f1"), drain(buffer));
    }

    private static List<String> drain(AnnouncementRequestBuffer buffer) {
        // Polls until the buffer reports empty and keeps the text of each request in order.
        return Stream.generate(buffer::poll).takeWhile(Optional::isPresent).map(e -> e.get().text()).toList();
    }

    @Test
    void voiceIsFetchedWhenMissingOrAloneAndAnErrorFailsAfterThreeAttempts() throws Exception {
        TestHost.get();
        // The voice must be in place first, because its files are deleted below and compared
        // against the stubs.
        awaitVoice();
        String voice = TSAConfig.TTS_VOICE.get();
        String baseUrl = TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.get();
        Path model = PiperPaths.voiceModel(voice);
        Path json = PiperPaths.voiceConfig(voice);
        byte[] servedModel = Files.readAllBytes(Path.of("stubs", "voices", voice + ".onnx"));
        byte[] servedJson = Files.readAllBytes(Path.of("stubs", "voices", voice + ".onnx.json"));
        AtomicInteger requests = new AtomicInteger();
        // A loopback server on a free port answers every request with 503 and counts the requests,
        // for the download-failure case.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            // With both files gone, a reload followed by a synthesis fetches them byte for byte,
            // matching the stubs under stubs/voices.
            Files.delete(model);
            Files.delete(json);
            TtsSynthesizer.reload();
            assertTrue(Files.isRegularFile(TtsSynthesizer.synthesize("Doors closing.").get(30, SECONDS)));
            assertArrayEquals(servedModel, Files.readAllBytes(model));
            assertArrayEquals(servedJson, Files.readAllBytes(json));

            // A config without its model counts as missing: after the manager's state is reset,
            // both files are fetched again and the placeholder JSON is replaced.
            Files.delete(model);
            Files.writeString(json, "{}");
            PiperResourceManager.resetForReload();
            PiperResourceManager.ensureVoiceReady();
            assertArrayEquals(servedModel, Files.readAllBytes(model));
            assertArrayEquals(servedJson, Files.readAllBytes(json));

            Files.delete(model);
            // Against the 503 server, the JSON config download gives up after three requests, and
            // the config that was on disk is not left in place.
            TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set("http://127.0.0.1:" + failing.getAddress().getPort());
            IOException error = assertThrows(IOException.class, PiperResourceManager::ensureVoiceReady);
            assertEquals("Failed to download " + voice + ".onnx.json after 3 attempts.", error.getMessage());
            assertEquals(3, requests.get());
            assertFalse(Files.exists(json));

            // A blank base URL is refused with IllegalStateException instead of producing a
            // request.
            TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(" ");
            assertThrows(IllegalStateException.class, PiperResourceManager::ensureVoiceReady);
        } finally {
            // Restoring the URL and fetching again leaves a ready voice for the tests that follow.
            failing.stop(0);
            TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set(baseUrl);
            PiperResourceManager.resetForReload();
            PiperResourceManager.ensureVoiceReady();
        }
    }

    @Test
    void cacheServesRepeatsEvictsTheOldestAndWithoutItATemporaryFileGoesAfterPlayback() throws Exception {
        Host host = TestHost.get();
        Path cached = TtsSynthesizer.synthesize("Stand clear of the doors.").get(30, SECONDS);
        assertEquals(PiperPaths.cacheDir(), cached.getParent());
        // Overwriting the cached file shows that a repeat is served from the cache: the same path
        // comes back and the content stays "kept" instead of new audio.
        Files.writeString(cached, "kept");
        assertEquals(cached, TtsSynthesizer.synthesize("Stand clear of the doors.").get(30, SECONDS));
        assertEquals("kept", new String(Files.readAllBytes(cached)));

        int maxSizeMb = TSAConfig.CACHE_MAX_SIZE_MB.get();
        try {
            // At two bytes per sample, 4,700,000 samples make 9.4 MB per file, so two such files
            // exceed the 16 MB cap.
            TSAConfig.CACHE_MAX_SIZE_MB.set(16);
            Path oldest = TtsCache.put("evicted", new short[4_700_000], 22050);
            // Dating the first file to the epoch makes it the oldest, so storing the second evicts
            // it and leaves the small cached file alone.
            Files.setLastModifiedTime(oldest, FileTime.fromMillis(0));
            Path newest = TtsCache.put("kept", new short[4_700_000], 22050);
            assertFalse(Files.exists(oldest));
            assertTrue(Files.exists(newest) && Files.exists(cached));
            Files.delete(newest);
        } finally {
            TSAConfig.CACHE_MAX_SIZE_MB.set(maxSizeMb);
        }

        ServerPlayer player = localPlayer(host);
        UUID train = addTrain(host, new Vec3(6000, 64, 6000));
        host.moveTo(player, new Vec3(6000, 64, 6010));
        host.tickServer();
        try {
            // With caching off, synthesis writes outside the cache directory, and the file is
            // deleted once playback ends.
            TSAConfig.CACHE_ENABLED.set(false);
            Path temp = TtsSynthesizer.synthesize("Next stop Harbour.").get(30, SECONDS);
            assertFalse(temp.startsWith(PiperPaths.cacheDir()));
            int frames = frames(temp);
            int from = host.soundLog.size();
            AnnouncementAudioPlayer.play(train, temp);
            int opened = await(host, false, from, line -> line.startsWith("clip opened: " + frames + " frames"));
            // With master and voice at 1.0 and the player 10 blocks away, 1 - 10/64 = 0.84375, and
            // 20 x log10 of that is -1.48 dB.
            assertEquals("clip opened: " + frames + " frames at 22050 Hz, gain -1.48 dB", host.soundLog.get(opened));
            await(host, false, opened, line -> line.equals("clip played to its end (" + frames + " frames)"));
            // The predicate also requires the temporary file to be gone, so the wait covers its
            // deletion as well as the close.
            await(host, false, opened, line -> line.startsWith("clip closed") && !Files.exists(temp));
            // The clip holds the samples once open, so no descriptor still points at the file.
            try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
                assertFalse(fds.anyMatch(fd -> {
                    try {
                        return Files.readSymbolicLink(fd).toString().startsWith(temp.toAbsolutePath().toString());
                    } catch (IOException e) {
                        return false;
                    }
                }));
            }
        } finally {
            TSAConfig.CACHE_ENABLED.set(true);
            Create.RAILWAYS.removeTrain(train);
            host.tickServer();
        }
    }

    @Test
    void speedTwoGivesHalfAsManySamples() throws Exception {
        TestHost.get();
        try {
            int normal = frames(TtsSynthesizer.synthesize("Change here for the harbour.").get(30, SECONDS));
            // Doubling the speed must halve the sample count for the same text, rounded to whole
            // frames.
            TSAConfig.TTS_SPEED.set(2.0);
            int fast = frames(TtsSynthesizer.synthesize("Change here for the harbour.").get(30, SECONDS));
            assertEquals(Math.round(normal / 2.0), fast);
        } finally {
            TSAConfig.TTS_SPEED.set(1.0);
        }
    }

    @Test
    void previewsPutTheSpeedBackAfterTheLastOneEndsAndKeepASpeedAppliedMeanwhile() throws Exception {
        TestHost.get();
        awaitVoice();
        double speed = TSAConfig.TTS_SPEED.get();
        try {
            // Two overlapping previews at different speeds must leave the saved speed as it was
            // once both end, not at either preview's value.
            CompletableFuture<Path> first = ClientTtsSettings.preview(null, 0.87, "Overlapping preview one.");
            CompletableFuture<Path> second = ClientTtsSettings.preview(null, 0.86, "Overlapping preview two.");
            first.get(30, SECONDS);
            second.get(30, SECONDS);
            assertEquals(speed, TSAConfig.TTS_SPEED.get());

            CompletableFuture<Path> third = ClientTtsSettings.preview(null, 0.85, "A preview, then a choice.");
            // A speed applied while a preview runs is kept after that preview ends, instead of
            // being overwritten by the restore.
            ClientTtsSettings.apply(null, 0.84);
            third.get(30, SECONDS);
            assertEquals(0.84, TSAConfig.TTS_SPEED.get());
        } finally {
            ClientTtsSettings.apply(null, speed);
        }
    }

    @Test
    void ttsCommandReportsTheSavedFileOrTheFailure() throws Exception {
        Host host = TestHost.get();
        ServerPlayer player = localPlayer(host);
        // A bare /tsa tts speaks "Hello world", and with arguments the rest of the line is spoken.
        // Each run first posts the Synthesizing line and then the absolute path of the cached
        // file.
        for (String[] typed : new String[][] {{"/tsa tts", "Hello world"}, {"/tsa tts Platform 3", "Platform 3"}}) {
            int before = Host.chatLines(host.client.player).size();
            host.chat(player, typed[0]);
            Path wav = PiperPaths.cachedWav(TtsCacheKeys.forText(typed[1])).toAbsolutePath();
            int saved = await(host, true, before, line -> line.equals("TTS saved to " + wav));
            assertEquals("Synthesizing: \"" + typed[1] + "\"...", Host.chatLines(host.client.player).get(before));
            assertTrue(saved > before && Files.isRegularFile(wav));
        }
        try {
            // With TTS disabled, the command reports the failure in chat instead of a path.
            TSAConfig.TTS_ENABLED.set(false);
            int before = Host.chatLines(host.client.player).size();
            host.chat(player, "/tsa tts Silence");
            await(host, true, before, line -> line.equals("TTS failed: TTS is disabled in config."));
        } finally {
            TSAConfig.TTS_ENABLED.set(true);
        }
    }

    @Test
    void clientSetupPreparesTheVoiceAndAConfigReloadReloadsTheEngine() throws Exception {
        Host host = TestHost.get();
        // Client setup has created the cache and voices directories by the time the host is ready.
        assertTrue(Files.isDirectory(PiperPaths.cacheDir()) && Files.isDirectory(PiperPaths.voicesDir()));
        awaitVoice();
        Path model = PiperPaths.voiceModel(TSAConfig.TTS_VOICE.get());
        TtsSynthesizer.synthesize("Welcome aboard.").get(30, SECONDS);
        // Once loaded, the engine keeps synthesizing after its model file is deleted and does not
        // fetch the file again.
        Files.delete(model);
        TtsSynthesizer.synthesize("Please stand back.").get(30, SECONDS);
        assertFalse(Files.exists(model));
        // A config reload reloads the engine, which finds the model missing and downloads it again
        // before speaking.
        host.reloadConfig();
        TtsSynthesizer.synthesize("Tickets please.").get(30, SECONDS);
        assertTrue(Files.isRegularFile(model));
    }
}
