// Stand-in for Create's com.simibubi.create.content.trains.observer.TrackObserver: a track observer point on a graph.
package com.simibubi.create.content.trains.observer;

import com.simibubi.create.content.trains.signal.SingleBlockEntityEdgePoint;

public class TrackObserver extends SingleBlockEntityEdgePoint {
}
