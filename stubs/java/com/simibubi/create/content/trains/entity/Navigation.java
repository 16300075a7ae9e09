// Stand-in for Create's com.simibubi.create.content.trains.entity.Navigation: where a train is heading, how far it
// still has to go and which signal holds it. Distances are set by whoever drives the host (no movement here). With
// Steam 'n' Rails it also carries the waypoint mode that Railways mixes into it (IWaypointableNavigation).
package com.simibubi.create.content.trains.entity;

import com.railwayteam.railways.mixin_interfaces.IWaypointableNavigation;
import com.simibubi.create.content.trains.graph.DiscoveredPath;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;
import com.simibubi.create.content.trains.station.GlobalStation;

import java.util.UUID;

import net.createmod.catnip.data.Pair;
import net.minecraft.world.level.Level;

public class Navigation implements IWaypointableNavigation {
    public Train train;
    public GlobalStation destination;
    public double distanceToDestination;
    /** Signal id and side while the train is held at a signal, else null. */
    public Pair<UUID, Boolean> waitingForSignal;
    public int ticksWaitingForSignal;
    /** Railways' waypoint mode: the train passes its destinations instead of stopping (set by whoever drives). */
    public boolean waypointMode;

    public Navigation(Train train) {
        this.train = train;
    }

    @Override
    public boolean railways$isWaypointMode() {
        return waypointMode;
    }

    /** Heads for the path's station; a train standing at another station leaves it. */
    public void startNavigation(DiscoveredPath path) {
        destination = path.destination;
        distanceToDestination = path.distance;
        waitingForSignal = null;
        ticksWaitingForSignal = 0;
        train.status.successfulNavigation();
        GlobalStation current = train.getCurrentStation();
        if (current != null && current != destination) {
            train.leaveStation();
        }
    }

    /** Drops the destination; a schedule that was in transit is told its transit was interrupted. */
    public void cancelNavigation() {
        boolean wasInTransit = destination != null && train.runtime != null && train.runtime.schedule != null
                && train.runtime.state == ScheduleRuntime.State.IN_TRANSIT;
        clear();
        if (wasInTransit) {
            train.runtime.transitInterrupted();
        }
    }

    /** Counts the ticks spent held at a signal. */
    public void tick(Level level) {
        ticksWaitingForSignal = waitingForSignal == null ? 0 : ticksWaitingForSignal + 1;
    }

    void clear() {
        destination = null;
        distanceToDestination = 0;
        waitingForSignal = null;
        ticksWaitingForSignal = 0;
    }
}
