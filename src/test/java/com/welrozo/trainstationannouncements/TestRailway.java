/*
 * Builds a separate railway per call for announcement tests and reads what a player was sent.
 * create takes a fresh number n from a shared counter and places Alpha-n and Beta-n on a new
 * graph. It then builds a one-carriage train from the given blocks and joins a player beside it.
 * heard drains announcement payloads from a player's received list, so each call returns only what
 * arrived since the previous call.
 */
package com.welrozo.trainstationannouncements;

import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import com.welrozo.trainstationannouncements.network.AnnouncementPacket;

import host.Host;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

/**
 * A small railway of its own per call, far from every other one: a graph with stations Alpha-n and Beta-n (their
 * block entities placed 100 blocks apart), a one-carriage train at Alpha, and a player next to the train.
 */
public record TestRailway(Host host, TrackGraph graph, GlobalStation alpha, GlobalStation beta, Train train,
        ServerPlayer player) {
    /**
     * Shared by all tests; incrementAndGet gives each railway a distinct n, hence distinct names
     * and positions.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    public static TestRailway create(Block... carriageBlocks) {
        Host host = TestHost.get();
        int n = NEXT.incrementAndGet();
        // E.g. the third railway gets n = 3, so x = 106000, Alpha sits at 106000 and Beta at
        // 106100.
        int x = 100_000 + n * 2_000;
        TrackGraph graph = new TrackGraph();
        GlobalStation alpha = station(host, graph, "Alpha-" + n, new BlockPos(x, 64, 0));
        GlobalStation beta = station(host, graph, "Beta-" + n, new BlockPos(x + 100, 64, 0));
        Train train = train(host, graph, "Train-" + n, new Vec3(x, 65, 3), carriageBlocks);
        // The rider stands at (x + 5, 65, 5), a few blocks from the carriage placed at (x, 65, 3).
        ServerPlayer player = host.join("Rider-" + n, 0, new Vec3(x + 5, 65, 5));
        return new TestRailway(host, graph, alpha, beta, train, player);
    }

    public static GlobalStation station(Host host, TrackGraph graph, String name, BlockPos pos) {
        GlobalStation station = new GlobalStation();
        station.name = name;
        station.blockEntityPos = pos;
        station.blockEntityDimension = Level.OVERWORLD;
        // The station block entity is placed in the level because station settings are attached to
        // it and its position is the fallback origin when the carriage is unloaded.
        host.place(pos, StationBlockEntity::new);
        graph.addPoint(EdgePointType.STATION, station);
        return station;
    }

    public static Train train(Host host, TrackGraph graph, String name, Vec3 pos, Block... blocks) {
        Contraption contraption = new Contraption();
        // Block i goes to local position (i, 0, 0), so the blocks line up along x; with no blocks
        // the contraption stays empty and holds no speaker.
        for (int i = 0; i < blocks.length; i++) {
            contraption.getBlocks().put(new BlockPos(i, 0, 0), new StructureBlockInfo(new BlockPos(i, 0, 0),
                    blocks[i].defaultBlockState()));
        }
        CarriageContraptionEntity entity = new CarriageContraptionEntity(host.level, contraption);
        entity.setPos(pos.x, pos.y, pos.z);
        // A random UUID per train keeps any state keyed by train id from carrying over between
        // railways.
        Train train = new Train(UUID.randomUUID(), Component.literal(name), List.of(new Carriage(entity)), graph);
        // Registering with Create.RAILWAYS makes the train live; tests that crash or remove it
        // take it out again by id.
        Create.RAILWAYS.addTrain(train);
        return train;
    }

    /** The announcement texts the player was sent since the last call. */
    public static List<String> heard(ServerPlayer player) {
        // Only AnnouncementPacket payloads are read, as their resolved text; other payloads stay
        // in the list.
        List<String> texts = player.receivedPayloads.stream().filter(AnnouncementPacket.class::isInstance)
                .map(p -> ((AnnouncementPacket) p).resolvedText()).toList();
        // Removing the read packets is what makes the next call start empty.
        player.receivedPayloads.removeIf(AnnouncementPacket.class::isInstance);
        return texts;
    }

    public List<String> heard() {
        return heard(player);
    }
}
