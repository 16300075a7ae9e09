// Stand-in for Create's com.simibubi.create.content.trains.station.GlobalStation: a named station point on a graph.
package com.simibubi.create.content.trains.station;

import com.simibubi.create.content.trains.signal.SingleBlockEntityEdgePoint;

public class GlobalStation extends SingleBlockEntityEdgePoint {
    public String name = "";
    public boolean assembling;
}
