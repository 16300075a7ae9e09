// Stand-in for Create's com.simibubi.create.content.trains.GlobalRailwayManager: trains and track graphs by id;
// tick(level) ticks every train once and then drops trains that became invalid.
package com.simibubi.create.content.trains;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.TrackGraph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.Level;

public class GlobalRailwayManager {
    public Map<UUID, Train> trains = new LinkedHashMap<>();
    public Map<UUID, TrackGraph> trackNetworks = new LinkedHashMap<>();

    public void addTrain(Train train) {
        trains.put(train.id, train);
    }

    public void removeTrain(UUID id) {
        trains.remove(id);
    }

    public void tick(Level level) {
        for (Train train : new ArrayList<>(trains.values())) {
            train.tick(level);
        }
        trains.values().removeIf(train -> train.invalid);
    }
}
