// Stand-in for the game itself (Minecraft's client with its integrated server, as in single-player): loads the
// mod once per run, starts the server (reload listeners, commands), the client and its level, joins players, runs
// server and client ticks, saves and reloads block entities, mirrors Create's trains to the client as Create's
// sync would, logs the clips the sound device plays, reloads the config as on a file change, takes chat lines and
// shuts down.
// Nothing is rendered and nothing moves by itself: whoever drives the host sets positions and states.
package host;

import com.electronwill.nightconfig.core.Config;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.simibubi.create.Create;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {
    private static Host instance;

    public final Path runDir;
    public final IEventBus modBus;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final Minecraft client;
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private AddReloadListenerEvent reloadListeners;
    /** What the sound device did with the client's clips (opened, played to their end, closed), as logged. */
    public final List<String> soundLog = new ArrayList<>();
    /** The open clips seen on the sound device, each with whether it has played to its end. */
    private final Map<Clip, Boolean> clips = new HashMap<>();

    private Host(Path runDir, List<String> otherMods, List<Class<?>> extraMods) {
        this.runDir = runDir;
        System.setProperty("tsa.runDir", runDir.toString());
        modBus = ModLoader.load(otherMods, extraMods);
        client = new Minecraft(480, 270);
        server = new MinecraftServer(BuiltInRegistries.REGISTRIES,
                new PackResourceManager(runDir.resolve("world/datapacks")));
        level = server.overworld();
        ServerLifecycleHooks.setCurrentServer(server);
        reloadResources();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommandDispatcher()));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        client.level = new ClientLevel(Level.OVERWORLD);
    }

    /**
     * Starts the host in runDir with Create (and Steam 'n' Rails when asked) and any extra @Mod classes; a second
     * call returns the same host.
     */
    public static synchronized Host start(Path runDir, boolean railways, Class<?>... extraMods) {
        if (instance == null) {
            instance = new Host(runDir.toAbsolutePath(), railways ? List.of("create", "railways") : List.of("create"),
                    List.of(extraMods));
        }
        return instance;
    }

    public static Host get() {
        return instance;
    }

    /** Re-reads the datapacks and runs the reload listeners, as a server start or /reload does. */
    public void reloadResources() {
        server.setResourceManager(new PackResourceManager(runDir.resolve("world/datapacks")));
        if (reloadListeners == null) {
            reloadListeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        }
        reloadListeners.getListeners().forEach(listener -> listener.reload(server.getResourceManager()));
    }

    /** Joins a player at a position; the first one joined is this client's own player (the local connection). */
    public ServerPlayer join(String name, int permissionLevel, Vec3 pos) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        ServerPlayer player = new ServerPlayer(level, profile);
        player.setPermissionLevel(permissionLevel);
        level.players().add(player);
        if (NetworkRegistry.localConnection() == null) {
            NetworkRegistry.setLocalConnection(player);
            client.player = new LocalPlayer(client.level, profile);
            client.player.setPermissionLevel(permissionLevel);
        }
        moveTo(player, pos);
        return player;
    }

    /** Moves a server player, and the client's own player with it when it is the local one. */
    public void moveTo(ServerPlayer player, Vec3 pos) {
        player.setPos(pos.x, pos.y, pos.z);
        if (player == NetworkRegistry.localConnection()) {
            client.player.setPos(pos.x, pos.y, pos.z);
        }
    }

    /** Places a block entity on the server and its own separate copy in the client level. */
    public <T extends BlockEntity> T place(BlockPos pos, Function<BlockPos, T> factory) {
        T serverCopy = factory.apply(pos);
        level.setBlockEntity(serverCopy);
        client.level.setBlockEntity(factory.apply(pos));
        return serverCopy;
    }

    /** Saves the server's block entity at pos and loads it into a fresh one placed there, as a chunk reload does. */
    public <T extends BlockEntity> T reload(BlockPos pos, Function<BlockPos, T> factory) {
        T loaded = factory.apply(pos);
        loaded.load(level.getBlockEntity(pos).save());
        level.setBlockEntity(loaded);
        return loaded;
    }

    /** One server tick: Create's railway tick, then ServerTickEvent.Post; then Create's train sync to the client. */
    public void tickServer() {
        server.advanceTick();
        Create.RAILWAYS.tick(level);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        syncTrainsToClient();
    }

    /** One client tick: ClientTickEvent.Pre, the queued client work, ClientTickEvent.Post. */
    public void tickClient() {
        client.level.setGameTime(level.getGameTime());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        client.runQueuedWork();
        watchSound();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        watchSound();
    }

    /**
     * Watches the clips open on the default sound device (ALSA's null device here), right before and after
     * ClientTickEvent.Post, where the client ends its clips, so that a clip which has just played to its end is seen
     * so before it is closed: a clip is logged when it opens (with its gain), when it has played all its frames and
     * stopped, and when it is closed.
     */
    private void watchSound() {
        for (Line line : AudioSystem.getMixer(null).getSourceLines()) {
            if (line instanceof Clip clip && clip.isOpen() && clips.putIfAbsent(clip, false) == null) {
                FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                logSound(String.format(Locale.ROOT, "clip opened: %d frames at %.0f Hz, gain %.2f dB",
                        clip.getFrameLength(), clip.getFormat().getSampleRate(), gain.getValue()));
            }
        }
        for (Iterator<Map.Entry<Clip, Boolean>> it = clips.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Clip, Boolean> entry = it.next();
            Clip clip = entry.getKey();
            if (!clip.isOpen()) {
                logSound(entry.getValue() ? "clip closed after playing to its end" : "clip closed while playing");
                it.remove();
            } else if (!entry.getValue() && !clip.isActive() && clip.getFramePosition() >= clip.getFrameLength()) {
                logSound("clip played to its end (" + clip.getFrameLength() + " frames)");
                entry.setValue(true);
            }
        }
    }

    private void logSound(String line) {
        soundLog.add(line);
        System.out.println("[sound] " + line);
    }

    /** Re-reads the mod's config files and posts ModConfigEvent.Reloading for each, as NeoForge does on a change. */
    public void reloadConfig() {
        String modId = ModLoader.modsToml().<List<Config>>get("mods").get(0).get("modId");
        ModList.get().getModContainerById(modId).ifPresent(container -> container.getConfigs().forEach(config -> {
            config.getSpec().load(config.getFullPath());
            modBus.post(new ModConfigEvent.Reloading(config));
        }));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tickServer();
            tickClient();
        }
    }

    /** The client's copy of each train: same id and name, a carriage entity in the client level per loaded one. */
    private void syncTrainsToClient() {
        CreateClient.RAILWAYS.trains.keySet().removeIf(id -> !Create.RAILWAYS.trains.containsKey(id));
        for (Train train : Create.RAILWAYS.trains.values()) {
            Train copy = CreateClient.RAILWAYS.trains.get(train.id);
            if (copy == null || copy.carriages.size() != train.carriages.size()) {
                List<Carriage> carriages = new ArrayList<>();
                train.carriages.forEach(carriage -> carriages.add(new Carriage()));
                copy = new Train(train.id, train.name, carriages, null);
                CreateClient.RAILWAYS.trains.put(train.id, copy);
            }
            for (int i = 0; i < train.carriages.size(); i++) {
                CarriageContraptionEntity source = train.carriages.get(i).anyAvailableEntity();
                Carriage target = copy.carriages.get(i);
                if (source == null || !source.isAlive()) {
                    target.setEntity(null);
                    continue;
                }
                if (target.anyAvailableEntity() == null) {
                    target.setEntity(new CarriageContraptionEntity(client.level, source.getContraption()));
                }
                Vec3 pos = source.position();
                target.anyAvailableEntity().setPos(pos.x, pos.y, pos.z);
            }
        }
    }

    /**
     * A chat line as the player types it: a "/..." line runs on the client's dispatcher when it parses there,
     * otherwise on the server's with the player's source; a failure comes back as a red chat line.
     */
    public void chat(ServerPlayer player, String line) {
        if (!line.startsWith("/")) {
            player.sendSystemMessage(Component.literal("<" + player.getGameProfile().getName() + "> " + line));
            return;
        }
        String command = line.substring(1);
        if (player == NetworkRegistry.localConnection()) {
            CommandSourceStack clientSource = new CommandSourceStack(null,
                    player.hasPermissions(4) ? 4 : player.hasPermissions(2) ? 2 : 0, client.player::sendSystemMessage);
            try {
                clientCommands.execute(command, clientSource);
                return;
            } catch (CommandSyntaxException ignored) {
                // Not a client command: the server gets it.
            }
        }
        try {
            server.getCommandDispatcher().execute(command, new CommandSourceStack(server, player));
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        } catch (RuntimeException e) {
            // As Minecraft's command runner: an exception thrown by the command fails it with its message.
            player.sendSystemMessage(Component.literal("An unexpected error occurred trying to execute that command: "
                    + e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    /** Lines the player has seen in chat, as text. */
    public static List<String> chatLines(net.minecraft.world.entity.player.Player player) {
        return player.chatMessages.stream().map(Component::getString).toList();
    }

    public void shutdown() {
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
