// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: the receiving side's player
// and a way to run work on that side's main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
