// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads between the integrated
// server and this host's client. Each payload is encoded and decoded (NetworkRegistry.transfer); a server player
// keeps what it was sent, and the local connection's client also runs the client handler.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToPlayer(player, payload);
        for (CustomPacketPayload extra : payloads) {
            deliverToPlayer(player, extra);
        }
    }

    private static void deliverToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = NetworkRegistry.transfer(payload, true);
        player.receivedPayloads.add(received);
        if (player == NetworkRegistry.localConnection()) {
            NetworkRegistry.handle(received, Minecraft.getInstance().player, true);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = NetworkRegistry.localConnection();
        if (sender == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        NetworkRegistry.handle(NetworkRegistry.transfer(payload, false), sender, false);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.handle(NetworkRegistry.transfer(extra, false), sender, false);
        }
    }
}
