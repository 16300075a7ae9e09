/*
 * Applies a timing edit on the server thread once the sender is a ServerPlayer with permission
 * level 2, then saves it and logs the result. Non-player senders are ignored, and under-privileged
 * senders are logged and refused.
 */
package com.welrozo.trainstationannouncements.network;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.config.GlobalTimingSettings;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for timing config updates. Requires operator permission
 * level 2.
 */
public final class ConfigureGlobalTimingHandler {
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private ConfigureGlobalTimingHandler() {}

    public static void handle(ConfigureGlobalTimingPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!player.hasPermissions(REQUIRED_PERMISSION_LEVEL)) {
                TrainStationAnnouncements.LOGGER.warn(
                        "Rejected global timing config from {} — requires operator permission.",
                        player.getGameProfile().getName()
                );
                return;
            }

            // Values reach this point already filtered and clamped by the packet's normalize.
            // apply runs before the save, and a failed save is reported only through saved in the
            // log.
            GlobalTimingSettings.apply(packet.values());
            boolean saved = GlobalTimingSettings.saveCommonConfig();
            TrainStationAnnouncements.LOGGER.info(
                    "Updated global announcement timing from {} ({} fields, saved={})",
                    player.getGameProfile().getName(),
                    packet.values().size(),
                    saved
            );
        });
    }
}
