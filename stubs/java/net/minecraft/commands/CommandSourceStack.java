// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (server, player if any,
// permission level); its success/failure lines are kept in order (getMessages) and also go to the player's chat
// or the given chat sink.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<Component> chat;
    private final List<Component> messages = Collections.synchronizedList(new ArrayList<>());

    /** A player's source on the server: the player's permission level applies and lines go to the player's chat. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this(server, player, 0, player::sendSystemMessage);
    }

    /** A source without a server player (a client command, the console): lines go to chat (may be null). */
    public CommandSourceStack(MinecraftServer server, int permissionLevel, Consumer<Component> chat) {
        this(server, null, permissionLevel, chat);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, Consumer<Component> chat) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.chat = chat;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return player != null ? player.hasPermissions(level) : permissionLevel >= level;
    }

    /** allowLogging would also tell other operators; the host only keeps and shows the line to this source. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    /** The line is shown in red. */
    public void sendFailure(Component message) {
        send(message.copy().withStyle(ChatFormatting.RED));
    }

    private void send(Component line) {
        messages.add(line);
        if (chat != null) {
            chat.accept(line);
        }
    }

    /** Every line sent to this source so far, in order (host read-back). */
    public List<Component> getMessages() {
        synchronized (messages) {
            return List.copyOf(messages);
        }
    }
}
