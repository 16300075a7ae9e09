// Stand-in for Create's com.simibubi.create.content.trains.schedule.destination.DestinationInstruction: travel to a
// station whose name matches the text as a glob ('*' wildcard). Every matching station of the train's graph counts
// as reachable; the nearest by straight line is chosen and that distance becomes the path length.
package com.simibubi.create.content.trains.schedule.destination;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.DiscoveredPath;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;
import com.simibubi.create.content.trains.station.GlobalStation;

import java.util.Optional;

import net.createmod.catnip.data.Glob;
import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DestinationInstruction extends TextScheduleInstruction {
    public String getFilter() {
        return getLabelText();
    }

    @Override
    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath("create", "destination");
    }

    @Override
    public boolean supportsConditions() {
        return true;
    }

    @Override
    public Pair<ItemStack, Component> getSummary() {
        // Throws here, where Create returns the item icon and text that the schedule editor shows
        // for the entry.
        throw new UnsupportedOperationException("stand-in: DestinationInstruction.getSummary");
    }

    @Override
    public DiscoveredPath start(ScheduleRuntime runtime, Level level) {
        Train train = runtime.train;
        if (train == null || train.graph == null) {
            return null;
        }
        String regex = Glob.toRegexPattern(getFilter(), "");
        Optional<BlockPos> trainPos = train.getPositionInDimension(level.dimension());
        GlobalStation best = null;
        double bestDistance = Double.MAX_VALUE;
        for (GlobalStation station : train.graph.getPoints(EdgePointType.STATION)) {
            if (station.assembling || station.name == null || !station.name.matches(regex)) {
                continue;
            }
            double distance = trainPos.isPresent() && station.blockEntityPos != null
                    ? Vec3.atCenterOf(trainPos.get()).distanceTo(Vec3.atCenterOf(station.blockEntityPos))
                    : Double.MAX_VALUE;
            if (best == null || distance < bestDistance) {
                best = station;
                bestDistance = distance;
            }
        }
        if (best == null) {
            train.status.failedNavigationNoTarget(getFilter());
            return null;
        }
        return new DiscoveredPath(best, bestDistance);
    }
}
