// Stand-in for Create's com.simibubi.create.content.trains.station.AbstractStationScreen: the station screens' base, holding the block entity and GlobalStation.
package com.simibubi.create.content.trains.station;

import net.createmod.catnip.gui.AbstractSimiScreen;

public abstract class AbstractStationScreen extends AbstractSimiScreen {
    protected StationBlockEntity blockEntity;
    protected GlobalStation station;

    public AbstractStationScreen(StationBlockEntity blockEntity, GlobalStation station) {
        this.blockEntity = blockEntity;
        this.station = station;
    }
}
