// The host's start (stand-in for launching the game into a single-player world): loads the mod, builds one short
// example railway (a train on a schedule between two stations, an operator player at the first one), runs ticks at
// 20 per second while the train approaches, arrives at and departs from a station, then reads chat lines from
// standard input ("/..." lines are commands) until it ends, ticking the world between lines.
package host;

import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.schedule.Schedule;
import com.simibubi.create.content.trains.schedule.ScheduleEntry;
import com.simibubi.create.content.trains.schedule.condition.ScheduledDelay;
import com.simibubi.create.content.trains.schedule.destination.DestinationInstruction;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Launcher {
    /** Blocks the example train moves per tick (20 blocks a second). */
    private static final double SPEED = 1.0;

    private Launcher() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (!MixinAgent.isInstalled()) {
            throw new IllegalStateException("Start the host with -javaagent:<the agent jar> so the mixins apply");
        }
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"), false);

        TrackGraph graph = new TrackGraph();
        GlobalStation central = station(host, graph, "Central", new BlockPos(0, 64, 0));
        station(host, graph, "Harbour", new BlockPos(300, 64, 0));
        CarriageContraptionEntity carriage = new CarriageContraptionEntity(host.level, new Contraption());
        carriage.setPos(-120, 65, 2);
        Train train = new Train(UUID.randomUUID(), Component.literal("Express"), List.of(new Carriage(carriage)), graph);
        Schedule schedule = new Schedule();
        schedule.entries.add(stop("Central"));
        schedule.entries.add(stop("Harbour"));
        train.runtime.setSchedule(schedule);
        Create.RAILWAYS.addTrain(train);
        ServerPlayer player = host.join("Operator", 2, Vec3.atCenterOf(central.blockEntityPos).subtract(new Vec3(0, 0, -4)));
        System.out.println("[host] Example railway: train 'Express' heading for Central; 'Operator' waits there.");

        int printed = 0;
        int ticksAfterDeparture = -1;
        while (ticksAfterDeparture < 200) {
            drive(train, carriage);
            host.tick(1);
            printed = printChat(host, printed);
            if (ticksAfterDeparture >= 0 || (train.getCurrentStation() == null && train.navigation.destination != null
                    && !"Central".equals(train.navigation.destination.name))) {
                ticksAfterDeparture++;
            }
            Thread.sleep(50);
        }

        System.out.println("[host] Type chat lines or /commands (end with Ctrl-D).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                host.chat(player, line.strip());
            }
            for (int i = 0; i < 40; i++) {
                drive(train, carriage);
                host.tick(1);
                printed = printChat(host, printed);
                Thread.sleep(50);
            }
        }
        host.shutdown();
        System.exit(0);
    }

    private static GlobalStation station(Host host, TrackGraph graph, String name, BlockPos pos) {
        host.place(pos, StationBlockEntity::new);
        GlobalStation station = new GlobalStation();
        station.name = name;
        station.blockEntityPos = pos;
        station.blockEntityDimension = Level.OVERWORLD;
        graph.addPoint(EdgePointType.STATION, station);
        return station;
    }

    private static ScheduleEntry stop(String filter) {
        DestinationInstruction instruction = new DestinationInstruction();
        instruction.setLabelText(filter);
        ScheduleEntry entry = new ScheduleEntry(instruction);
        entry.conditions.add(List.of(new ScheduledDelay(60)));
        return entry;
    }

    /** Create's train movement, plainly: straight along x towards the destination; arrival at distance 0. */
    private static void drive(Train train, CarriageContraptionEntity carriage) {
        GlobalStation destination = train.navigation.destination;
        if (destination == null) {
            return;
        }
        double targetX = destination.blockEntityPos.getX() + 0.5;
        double x = carriage.position().x;
        // Create's trains follow the edges of their track graph and accelerate. Here the carriage
        // moves only along x, at a fixed SPEED, and snaps onto the target once it is within one
        // block. From x -120 to Central's 0.5 that is 120 full steps and a last step of 0.5, so
        // 121 ticks.
        double step = Math.max(-SPEED, Math.min(SPEED, targetX - x));
        carriage.setPos(x + step, carriage.position().y, carriage.position().z);
        train.navigation.distanceToDestination = Math.abs(targetX - carriage.position().x);
        if (train.navigation.distanceToDestination < 0.01) {
            train.arriveAt(destination);
        }
    }

    private static int printChat(Host host, int printed) {
        List<String> lines = Host.chatLines(host.client.player);
        for (int i = printed; i < lines.size(); i++) {
            System.out.println("[chat] " + lines.get(i));
        }
        return lines.size();
    }
}
