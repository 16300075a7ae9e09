// Stand-in for Create's com.simibubi.create.content.trains.graph.EdgePointType: the kinds of points on a track graph.
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.observer.TrackObserver;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;
import com.simibubi.create.content.trains.station.GlobalStation;

public final class EdgePointType<T extends TrackEdgePoint> {
    public static final EdgePointType<SignalBoundary> SIGNAL = new EdgePointType<>("create:signal");
    public static final EdgePointType<GlobalStation> STATION = new EdgePointType<>("create:station");
    public static final EdgePointType<TrackObserver> OBSERVER = new EdgePointType<>("create:observer");

    /**
     * Here a type holds only a string id, not Create's ResourceLocation and point factory.
     */
    private final String id;

    private EdgePointType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
