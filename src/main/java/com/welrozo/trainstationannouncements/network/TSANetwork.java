/*
 * Registers six custom payloads with NeoForge when RegisterPayloadHandlersEvent fires on the mod
 * event bus. One payload goes from server to client and is handled by ClientAnnouncementHandler.
 * The five configure payloads go from client to server, each with its own handler. Each
 * registration binds a payload's TYPE id to its stream codec and handler, and a packet type that
 * is not registered here has no codec to decode it.
 */
package com.welrozo.trainstationannouncements.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "trainstationannouncements", bus = EventBusSubscriber.Bus.MOD)
public final class TSANetwork {
    private TSANetwork() {
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All payloads below are grouped under the version string "1", which NeoForge compares
        // between client and server when they connect.
        PayloadRegistrar registrar = event.registrar("1");

        // With playToClient the server sends and the client runs the handler.
        registrar.playToClient(
                AnnouncementPacket.TYPE,
                AnnouncementPacket.STREAM_CODEC,
                ClientAnnouncementHandler::handle);

        // Each playToServer handler runs on the server, and the sending player is available from
        // its IPayloadContext.
        registrar.playToServer(
                ConfigureStationAnnouncementsPacket.TYPE,
                ConfigureStationAnnouncementsPacket.STREAM_CODEC,
                ConfigureStationAnnouncementsHandler::handle);

        registrar.playToServer(
                ConfigureGlobalAnnouncementsPacket.TYPE,
                ConfigureGlobalAnnouncementsPacket.STREAM_CODEC,
                ConfigureGlobalAnnouncementsHandler::handle);

        registrar.playToServer(
                ConfigureGlobalTimingPacket.TYPE,
                ConfigureGlobalTimingPacket.STREAM_CODEC,
                ConfigureGlobalTimingHandler::handle);

        registrar.playToServer(
                ConfigureObserverAnnouncementsPacket.TYPE,
                ConfigureObserverAnnouncementsPacket.STREAM_CODEC,
                ConfigureObserverAnnouncementsHandler::handle);

        registrar.playToServer(
                ConfigureSignalAnnouncementsPacket.TYPE,
                ConfigureSignalAnnouncementsPacket.STREAM_CODEC,
                ConfigureSignalAnnouncementsHandler::handle);
    }
}
