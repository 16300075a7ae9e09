// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the registered payloads and
// the integrated connection. A payload crosses the wire for real: it is encoded with its stream codec into a netty
// ByteBuf and decoded on the other side, then its handler runs there.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Registering works at any time here, while NeoForge refuses payloads once its network setup has
 * finished.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    /** The server player whose client is this host's Minecraft (the single-player connection). */
    private static ServerPlayer localConnection;

    private NetworkRegistry() {
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(type, codec, handler, toClient)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    public static Map<ResourceLocation, Registration<?>> payloads() {
        return PAYLOADS;
    }

    public static void setLocalConnection(ServerPlayer player) {
        localConnection = player;
    }

    public static ServerPlayer localConnection() {
        return localConnection;
    }

    /** Encodes and decodes the payload as the wire would and returns the copy the other side reads. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T transfer(T payload, boolean toClient) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload not registered for this direction: " + payload.type().id());
        }
        ByteBuf buf = Unpooled.buffer();
        try {
            ((StreamCodec<ByteBuf, T>) registration.codec()).encode(buf, payload);
            T decoded = ((StreamCodec<ByteBuf, T>) registration.codec()).decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left "
                        + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, Player receiver, boolean onClient) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        registration.handler().handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                if (onClient) {
                    return CompletableFuture.runAsync(task, Minecraft.getInstance()::execute);
                }
                // On the server side the task runs at once on the calling thread and the future is
                // already complete, whereas NeoForge queues it on the server's main thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
