// Stand-in for Create's com.simibubi.create.content.trains.signal.TrackEdgePoint: a point on a track graph, known by id.
package com.simibubi.create.content.trains.signal;

import java.util.UUID;

public abstract class TrackEdgePoint {
    public UUID id = UUID.randomUUID();
}
