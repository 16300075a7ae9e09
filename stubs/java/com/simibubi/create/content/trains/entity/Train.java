// Stand-in for Create's com.simibubi.create.content.trains.entity.Train: a train's id, name, carriages, graph,
// navigation, schedule runtime and status. tick runs the schedule and navigation bookkeeping (no physics); arriveAt,
// leaveStation, crash and detachFromTracks make Create's state changes.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;
import com.simibubi.create.content.trains.station.GlobalStation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Train {
    public UUID id;
    public Component name;
    public List<Carriage> carriages;
    public TrackGraph graph;
    public Navigation navigation;
    public ScheduleRuntime runtime;
    public TrainStatus status;
    public boolean derailed;
    public boolean invalid;
    /** Ids of the track observers the train currently covers (set by whoever moves the train). */
    public Set<UUID> occupiedObservers = new HashSet<>();
    private GlobalStation currentStation;

    public Train(UUID id, Component name, List<Carriage> carriages, TrackGraph graph) {
        this.id = id;
        this.name = name;
        this.carriages = new ArrayList<>(carriages);
        this.graph = graph;
        this.navigation = new Navigation(this);
        this.runtime = new ScheduleRuntime(this);
        this.status = new TrainStatus(this);
    }

    /** A derailed train or one off the tracks does nothing; otherwise the schedule, then navigation. */
    public void tick(Level level) {
        if (derailed || graph == null) {
            return;
        }
        runtime.tick(level);
        navigation.tick(level);
    }

    public GlobalStation getCurrentStation() {
        return currentStation;
    }

    /** Stops at the station: navigation ends and the schedule starts its wait there. */
    public void arriveAt(GlobalStation station) {
        currentStation = station;
        navigation.clear();
        runtime.destinationReached();
    }

    public void leaveStation() {
        currentStation = null;
    }

    public void crash() {
        derailed = true;
    }

    /** Leaves the graph: navigation is cancelled first (interrupting a transit), then the graph is dropped. */
    public void detachFromTracks() {
        navigation.cancelNavigation();
        graph = null;
    }

    /** The block position of the first loaded carriage entity in that dimension. */
    public Optional<BlockPos> getPositionInDimension(ResourceKey<Level> dimension) {
        for (Carriage carriage : carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity != null && entity.level() != null && dimension.equals(entity.level().dimension())) {
                Vec3 pos = entity.position();
                return Optional.of(new BlockPos((int) Math.floor(pos.x), (int) Math.floor(pos.y), (int) Math.floor(pos.z)));
            }
        }
        return Optional.empty();
    }
}
