// Stand-in for Create's com.simibubi.create.content.trains.graph.DiscoveredPath: a found route to a station and
// its length in blocks (no track geometry: whoever finds it decides the distance).
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.station.GlobalStation;

public class DiscoveredPath {
    public final GlobalStation destination;
    public final double distance;

    public DiscoveredPath(GlobalStation destination, double distance) {
        this.destination = destination;
        this.distance = distance;
    }
}
