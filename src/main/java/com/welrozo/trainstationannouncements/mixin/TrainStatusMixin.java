package com.welrozo.trainstationannouncements.mixin;

import com.welrozo.trainstationannouncements.announcement.AnnouncementService;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.entity.TrainStatus;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixes into {@link TrainStatus} to capture navigation and track events.
 *
 * <ul>
 *   <li>{@code failedNavigation} — announces that the train cannot navigate
 *       (skipped when {@code navigation} is already set)</li>
 *   <li>{@code successfulNavigation} — announces that navigation succeeded</li>
 *   <li>{@code endOfTrack} — announces that the train ran out of track
 *       (skipped when {@code track} is already set)</li>
 *   <li>{@code trackOK} — signals the track is clear again</li>
 * </ul>
 *
 * The {@code navigation} and {@code track} boolean guards ensure the failure alerts fire only
 * on the <em>transition</em> into the bad state, not on every repeated call while stuck.
 */
@Mixin(TrainStatus.class)
public abstract class TrainStatusMixin {

    /**
     * Shadow names must match the fields in TrainStatus. Because all hooks run at HEAD, navigation
     * and track hold their values from before the original method runs.
     */
    @Shadow Train train;
    @Shadow public boolean navigation;
    @Shadow public boolean track;

    // Fires only on the transition into stuck state, not on every repeated poll
    @Inject(method = "failedNavigation", at = @At("HEAD"))
    private void trainstationannouncements$onFailedNavigation(CallbackInfo ci) {
        if (navigation) return; // already stuck — suppress repeated calls
        notifyFailedNavigation();
    }

    // Same guard as failedNavigation
    @Inject(method = "failedNavigationNoTarget", at = @At("HEAD"))
    private void trainstationannouncements$onFailedNavigationNoTarget(String filter, CallbackInfo ci) {
        // The filter argument is not passed on, so both failure kinds produce the same
        // announcement.
        if (navigation) return;
        notifyFailedNavigation();
    }

    /**
     * There is no guard here. Every successfulNavigation call is forwarded, not only the recovery
     * from a failure.
     */
    @Inject(method = "successfulNavigation", at = @At("HEAD"))
    private void trainstationannouncements$onSuccessfulNavigation(CallbackInfo ci) {
        ServerLevel level = resolveLevel(this.train);
        if (level == null) return;
        AnnouncementService.onSuccessfulNavigation(this.train, level);
    }

    // Only announce the transition into endOfTrack, not on duplicate calls
    @Inject(method = "endOfTrack", at = @At("HEAD"))
    private void trainstationannouncements$onEndOfTrack(CallbackInfo ci) {
        if (track) return; // already in endOfTrack state — suppress repeated calls
        ServerLevel level = resolveLevel(this.train);
        if (level == null) return;
        AnnouncementService.onEndOfTrack(this.train, level);
    }

    /**
     * Forwarded without resolving a level and without a null check on train, so it fires even when
     * no level is available.
     */
    @Inject(method = "trackOK", at = @At("HEAD"))
    private void trainstationannouncements$onTrackOk(CallbackInfo ci) {
        AnnouncementService.onTrackOk(this.train);
    }

    /**
     * Shared by both failed-navigation hooks so they apply the same null-train and level checks.
     */
    private void notifyFailedNavigation() {
        if (this.train == null) return;
        ServerLevel level = resolveLevel(this.train);
        if (level == null) return;
        AnnouncementService.onFailedNavigation(this.train, level);
    }

    /**
     * Unlike the other mixins, this tolerates a null train. The lookup order is the same: carriage
     * entity level, then the overworld, then null when there is no server.
     */
    private static ServerLevel resolveLevel(Train train) {
        if (train == null) return null;
        for (Carriage carriage : train.carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity != null && entity.level() instanceof ServerLevel lvl) return lvl;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        return server.getLevel(net.minecraft.world.level.Level.OVERWORLD);
    }
}
