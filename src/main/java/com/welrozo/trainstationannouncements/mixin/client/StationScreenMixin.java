/*
 * Hooks into Create's station screen so that, at the end of its init, an extra icon button is
 * added. Pressing it replaces the client's current screen with StationAnnouncementsScreen, which
 * is handed this screen together with the station's block entity and GlobalStation.
 */
package com.welrozo.trainstationannouncements.mixin.client;

import com.welrozo.trainstationannouncements.client.gui.StationAnnouncementsScreen;
import com.simibubi.create.content.trains.station.AbstractStationScreen;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import com.simibubi.create.content.trains.station.StationScreen;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a button to the native Station screen that opens our
 * announcements screen when pressed.
 */
@Mixin(StationScreen.class)
public abstract class StationScreenMixin extends AbstractStationScreen {

    /**
     * Mixin merges this class's members into StationScreen rather than instantiating it, so this
     * constructor exists only to satisfy the superclass constructor at compile time.
     */
    private StationScreenMixin(StationBlockEntity blockEntity, GlobalStation station) {
        super(blockEntity, station);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void trainstationannouncements$addAnnouncementsButton(CallbackInfo ci) {
        // Offsets from guiLeft and guiTop keep the button at a fixed spot relative to the station
        // window, wherever the window is drawn.
        IconButton announcementsButton = new IconButton(guiLeft + 52, guiTop + 65, AllIcons.I_PLAY);
        announcementsButton.withCallback(() -> Minecraft.getInstance()
                .setScreen(new StationAnnouncementsScreen(this, blockEntity, station)));
        announcementsButton.setToolTip(Component.translatable("trainstationannouncements.gui.open"));
        addRenderableWidget(announcementsButton);
    }
}
