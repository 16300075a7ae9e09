// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension with its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Only players added to this list directly appear; Minecraft's level tracks joins itself.
     */
    public List<ServerPlayer> players() {
        return players;
    }
}
