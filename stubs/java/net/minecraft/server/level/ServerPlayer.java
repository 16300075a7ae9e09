// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's side of a connected player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerPlayer extends Player {
    /** The payloads this player's client was sent, as decoded on arrival. */
    public final List<CustomPacketPayload> receivedPayloads = new ArrayList<>();

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /** What reaches this player also shows on its client when it is this host's own (the local connection). */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        Player local = Minecraft.getInstance() == null ? null : Minecraft.getInstance().player;
        if (this == NetworkRegistry.localConnection() && local != null) {
            local.displayClientMessage(message, actionBar);
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
