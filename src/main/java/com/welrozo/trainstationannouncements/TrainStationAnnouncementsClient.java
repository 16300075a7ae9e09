/*
 * Client-only entry point that wires text-to-speech into the game. The constructor puts setup and
 * config-reload handlers on the mod bus, installs a config screen that wraps the standard
 * configuration screen in a voice settings screen, and registers the announcement and TTS
 * listeners on the game bus. Setup creates the Piper cache and voice directories, then prepares
 * the voice in the background. A reload of this mod's config reloads the synthesizer, and game
 * shutdown stops audio playback, the playback queue and the synthesizer, in that order.
 */
package com.welrozo.trainstationannouncements;

import com.welrozo.trainstationannouncements.client.gui.VoiceSettingsScreen;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementEventListener;
import com.welrozo.trainstationannouncements.tts.AnnouncementPlaybackQueue;
import com.welrozo.trainstationannouncements.tts.AnnouncementTtsListener;
import com.welrozo.trainstationannouncements.tts.PiperPaths;
import com.welrozo.trainstationannouncements.tts.PiperResourceManager;
import com.welrozo.trainstationannouncements.tts.TtsSynthesizer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = TrainStationAnnouncements.MOD_ID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = TrainStationAnnouncements.MOD_ID, value = Dist.CLIENT)
public class TrainStationAnnouncementsClient {
    public TrainStationAnnouncementsClient(IEventBus modEventBus, ModContainer container) {
        // Setup and config reload are mod-bus events, so they are not left to this class's game-bus
        // subscription.
        modEventBus.addListener(TrainStationAnnouncementsClient::onClientSetup);
        modEventBus.addListener(TrainStationAnnouncementsClient::onConfigReload);
        // The factory builds a new wrapped screen pair each time the config button is used, with
        // the calling screen as parent.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (modContainer, parent) -> new VoiceSettingsScreen(
                        new net.neoforged.neoforge.client.gui.ConfigurationScreen(modContainer, parent)));

        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(new AnnouncementEventListener());
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(new AnnouncementTtsListener());
    }

    static void onClientSetup(FMLClientSetupEvent event) {
        // Queued work runs on the main thread after parallel setup; the directories are created
        // first so they exist before the background task starts.
        event.enqueueWork(() -> {
            try {
                java.nio.file.Files.createDirectories(PiperPaths.cacheDir());
                java.nio.file.Files.createDirectories(PiperPaths.voicesDir());
            } catch (java.io.IOException e) {
                TrainStationAnnouncements.LOGGER.warn("Failed to create TTS directories.", e);
            }

            // Runs on the common pool so downloading and warming the voice does not hold up the
            // main thread; an IOException from ensureVoiceReady skips warmAsync and is logged as a
            // warning.
            java.util.concurrent.CompletableFuture.runAsync(() -> {
                try {
                    PiperResourceManager.ensureVoiceReady();
                    TtsSynthesizer.warmAsync();
                } catch (java.io.IOException e) {
                    TrainStationAnnouncements.LOGGER.warn(
                            "Piper voice is not ready yet — it will be downloaded on first synthesis.", e);
                }
            });
        });

        // Runs as soon as the setup event fires, before the queued work above, so it reports only
        // the current config flags.
        TrainStationAnnouncements.LOGGER.info(
                "Client setup complete (announcements: {}, TTS: {}).",
                TSAConfig.ANNOUNCEMENTS_ENABLED.get(),
                TSAConfig.TTS_ENABLED.get());
    }

    static void onConfigReload(net.neoforged.fml.event.config.ModConfigEvent.Reloading event) {
        // The Reloading event fires for every mod's configs, so reloads of other mods' configs are
        // ignored here.
        if (!TrainStationAnnouncements.MOD_ID.equals(event.getConfig().getModId())) {
            return;
        }
        TrainStationAnnouncements.LOGGER.debug("Reloading Piper TTS after config change.");
        TtsSynthesizer.reload();
    }

    @SubscribeEvent
    static void onGameShuttingDown(net.neoforged.neoforge.event.GameShuttingDownEvent event) {
        TrainStationAnnouncements.LOGGER.debug("Shutting down Piper TTS engine and audio playback.");
        com.welrozo.trainstationannouncements.audio.AnnouncementAudioPlayer.shutdown();
        AnnouncementPlaybackQueue.shutdown();
        TtsSynthesizer.shutdown();
    }
}
