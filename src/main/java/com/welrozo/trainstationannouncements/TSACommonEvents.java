/*
 * Hooks the mod into server-side game events: each time the server gathers reload listeners it
 * adds a fresh datapack-defaults loader, so announcement templates are read again on every
 * datapack reload, and after every server tick it hands the server to tracker maintenance.
 */
package com.welrozo.trainstationannouncements;

import com.welrozo.trainstationannouncements.announcement.DatapackAnnouncementDefaultsLoader;
import com.welrozo.trainstationannouncements.announcement.TrackerMaintenance;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = TrainStationAnnouncements.MOD_ID)
public final class TSACommonEvents {
    private TSACommonEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new DatapackAnnouncementDefaultsLoader());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        TrackerMaintenance.onServerTick(event.getServer());
    }
}
