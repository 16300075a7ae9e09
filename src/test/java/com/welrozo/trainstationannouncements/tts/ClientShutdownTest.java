/*
 * Plays one announcement clip from a fresh train, shuts the host down mid-playback, then checks
 * that the clip was closed and that the synthesizer refuses more work. It reuses the train, player
 * and waiting helpers of ClientSpeechTest.
 */
package com.welrozo.trainstationannouncements.tts;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrozo.trainstationannouncements.TestHost;
import com.welrozo.trainstationannouncements.audio.AnnouncementAudioPlayer;

import host.Host;

import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The game shutting down ends the client's speech for good, so this runs after every other test class. */
@Order(Integer.MAX_VALUE)
class ClientShutdownTest {

    @Test
    void shutdownClosesThePlayingClipAndStopsTheSynthesizer() throws Exception {
        Host host = TestHost.get();
        // The train sits at 7000, away from the spots the speech tests use, and the player stands
        // 10 blocks from it.
        UUID train = ClientSpeechTest.addTrain(host, new Vec3(7000, 64, 7000));
        host.moveTo(ClientSpeechTest.localPlayer(host), new Vec3(7000, 64, 7010));
        host.tickServer();
        Path wav = TtsSynthesizer.synthesize("The last train has left.").get(30, TimeUnit.SECONDS);
        int from = host.soundLog.size();
        AnnouncementAudioPlayer.play(train, wav);
        int opened = ClientSpeechTest.await(host, false, from,
                line -> line.startsWith("clip opened: " + ClientSpeechTest.frames(wav) + " frames"));
        // The clip is still open at shutdown, so the log must show it closed while playing rather
        // than played to its end.
        host.shutdown();
        host.tickClient();
        assertTrue(host.soundLog.subList(opened, host.soundLog.size()).contains("clip closed while playing"));
        // After shutdown, new text is rejected when it is submitted, before any future is
        // returned.
        assertThrows(RejectedExecutionException.class, () -> TtsSynthesizer.synthesize("Too late."));
    }
}
