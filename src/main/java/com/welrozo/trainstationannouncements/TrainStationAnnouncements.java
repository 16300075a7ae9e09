/*
 * Mod entry point loaded on both sides. The constructor hooks common setup, registers announcement
 * event types, station, observer and signal attachments, blocks, items and creative tabs on the
 * mod bus, then registers the common config spec. Common setup runs queued work that reports
 * whether Create and Steam 'n' Rails are present and registers schedule instructions only when
 * Create is loaded.
 */
package com.welrozo.trainstationannouncements;

import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.registry.TSABlocks;
import com.welrozo.trainstationannouncements.registry.TSACreativeTabs;
import com.welrozo.trainstationannouncements.registry.TSAItems;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(TrainStationAnnouncements.MOD_ID)
public class TrainStationAnnouncements {
    /**
     * Mod id shared by the event subscriber annotations, the client entry point and the client's
     * config-reload filter.
     */
    public static final String MOD_ID = "trainstationannouncements";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Called once by the loader with this mod's bus, so everything registered here is attached
     * before that bus fires its later registry and setup events.
     */
    public TrainStationAnnouncements(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);

        AnnouncementEventTypes.register(modEventBus);
        StationAnnouncementsAttachments.register(modEventBus);
        ObserverAnnouncementsAttachments.register(modEventBus);
        SignalAnnouncementsAttachments.register(modEventBus);
        TSABlocks.register(modEventBus);
        TSAItems.register(modEventBus);
        TSACreativeTabs.register(modEventBus);

        modContainer.registerConfig(ModConfig.Type.COMMON, TSAConfig.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the body to the main thread after parallel setup, so these checks and
        // the schedule registration do not run alongside other mods' setup.
        event.enqueueWork(() -> {
            if (ModList.get().isLoaded("create")) {
                LOGGER.info(
                        "Create {} detected — train station announcements active.",
                        ModList.get()
                                .getModContainerById("create")
                                .map(c -> c.getModInfo().getVersion().toString())
                                .orElse("unknown"));
            } else {
                // Only logs an error; loading continues without Create, but schedule instructions
                // are then never registered.
                LOGGER.error("Create is not loaded. {} requires Create.", MOD_ID);
            }
            if (ModList.get().isLoaded("railways")) {
                LOGGER.info("Steam 'n' Rails detected — SNR waypoint announcements available.");
            }
            if (ModList.get().isLoaded("create")) {
                com.welrozo.trainstationannouncements.schedule.ScheduleInstructions.register();
            }
        });
    }
}
