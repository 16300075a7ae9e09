/*
 * Applies a client's global announcement settings on the server thread, but only for a
 * ServerPlayer with permission level 2. Other senders are ignored, or logged and refused. Accepted
 * settings are applied to GlobalEventSettings first and then written out, and the result of the
 * save is only logged.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for global announcement settings updates. Requires operator
 * permission level 2.
 */
public final class ConfigureGlobalAnnouncementsHandler {
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private ConfigureGlobalAnnouncementsHandler() {}

    public static void handle(ConfigureGlobalAnnouncementsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A payload not sent by a ServerPlayer is dropped without logging.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!player.hasPermissions(REQUIRED_PERMISSION_LEVEL)) {
                TrainStationAnnouncements.LOGGER.warn(
                        "Rejected global announcement config from {} — requires operator permission.",
                        player.getGameProfile().getName()
                );
                return;
            }

            GlobalEventSettings.applyAll(packet.events());
            // A failed save leaves the settings already applied in memory; saved=false shows up
            // only in the log.
            boolean saved = GlobalEventSettings.saveCommonConfig();
            TrainStationAnnouncements.LOGGER.info(
                    "Updated global announcement settings from {} ({} events, saved={})",
                    player.getGameProfile().getName(),
                    packet.events().size(),
                    saved
            );
        });
    }
}
