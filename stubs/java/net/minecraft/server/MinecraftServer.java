// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server's levels, tick count,
// registries, resources and command dispatcher.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private ResourceManager resourceManager;
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess, ResourceManager resourceManager) {
        this.registryAccess = registryAccess;
        this.resourceManager = resourceManager;
        // Only the overworld is created here, so getLevel gives null for any other dimension;
        // Minecraft's server also creates the nether, the end and every other dimension its
        // registries define.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Advances the tick counter and every level's game time by one tick. */
    public void advanceTick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.setGameTime(level.getGameTime() + 1);
        }
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return dispatcher;
    }
}
