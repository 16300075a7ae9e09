// Stand-in for Create's com.simibubi.create.content.trains.graph.TrackGraph: a track network holding its edge
// points (stations, signals, observers) by type and id, in the order they were added. No track geometry.
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.signal.TrackEdgePoint;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TrackGraph {
    public final UUID id;
    private final Map<EdgePointType<?>, Map<UUID, TrackEdgePoint>> points = new LinkedHashMap<>();

    public TrackGraph() {
        this(UUID.randomUUID());
    }

    public TrackGraph(UUID id) {
        this.id = id;
    }

    public <T extends TrackEdgePoint> void addPoint(EdgePointType<T> type, T point) {
        points.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(point.id, point);
    }

    @SuppressWarnings("unchecked")
    public <T extends TrackEdgePoint> T removePoint(EdgePointType<T> type, UUID id) {
        Map<UUID, TrackEdgePoint> byId = points.get(type);
        return byId == null ? null : (T) byId.remove(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends TrackEdgePoint> T getPoint(EdgePointType<T> type, UUID id) {
        Map<UUID, TrackEdgePoint> byId = points.get(type);
        return byId == null ? null : (T) byId.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends TrackEdgePoint> Collection<T> getPoints(EdgePointType<T> type) {
        Map<UUID, TrackEdgePoint> byId = points.get(type);
        return byId == null ? List.of() : (Collection<T>) List.copyOf(byId.values());
    }
}
