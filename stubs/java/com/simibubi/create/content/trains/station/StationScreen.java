// Stand-in for Create's com.simibubi.create.content.trains.station.StationScreen: the station's own screen (Create's controls not modelled); the mod's mixin extends its init().
package com.simibubi.create.content.trains.station;

import net.minecraft.client.gui.GuiGraphics;

public class StationScreen extends AbstractStationScreen {
    public StationScreen(StationBlockEntity blockEntity, GlobalStation station) {
        super(blockEntity, station);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }
}
