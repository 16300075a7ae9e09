// Stand-in for Create's com.simibubi.create.content.trains.signal.SignalBoundary: a signal point; blockEntities holds,
// for each of its two sides, the positions of the signal blocks there.
package com.simibubi.create.content.trains.signal;

import java.util.LinkedHashMap;
import java.util.Map;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

public class SignalBoundary extends TrackEdgePoint {
    public Couple<Map<BlockPos, Boolean>> blockEntities = Couple.create(new LinkedHashMap<>(), new LinkedHashMap<>());
}
