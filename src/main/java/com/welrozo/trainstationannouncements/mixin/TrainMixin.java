/*
 * Injects into Create's Train so that arrival, departure, crash, track detachment and each tick
 * become calls on the announcement service. Each event hook first looks up a server level and
 * returns silently when there is none. The tick hook instead uses the level Create passes in and
 * ignores client-side ticks.
 */
package com.welrozo.trainstationannouncements.mixin;

import com.welrozo.trainstationannouncements.announcement.AnnouncementService;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.station.GlobalStation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Train.class)
public abstract class TrainMixin {

    /**
     * Every hook here but tick injects at HEAD, so the service sees the train before Create's
     * method changes it.
     */
    @Inject(method = "arriveAt", at = @At("HEAD"))
    private void trainstationannouncements$onArrive(GlobalStation station, CallbackInfo ci) {
        // Casting through Object reaches the Train instance that this mixin is merged into.
        Train train = (Train) (Object) this;

        ServerLevel level = resolveLevel(train);
        if (level == null) return;

        AnnouncementService.onArrive(train, station, level);
    }

    @Inject(method = "leaveStation", at = @At("HEAD"))
    private void trainstationannouncements$onDepart(CallbackInfo ci) {
        Train train = (Train) (Object) this;

        // A train that leaves with no current station gets no departure announcement.
        GlobalStation station = train.getCurrentStation();
        if (station == null) return;

        ServerLevel level = resolveLevel(train);
        if (level == null) return;

        AnnouncementService.onDepart(train, station, level);
    }

    @Inject(method = "crash", at = @At("HEAD"))
    private void trainstationannouncements$onCrash(CallbackInfo ci) {
        Train train = (Train) (Object) this;
        // Repeated crash calls on a train already marked derailed stay silent.
        if (train.derailed) return; // already derailed

        ServerLevel level = resolveLevel(train);
        if (level == null) return;

        AnnouncementService.onCrash(train, level);
    }

    @Inject(method = "detachFromTracks", at = @At("HEAD"))
    private void trainstationannouncements$onDetachFromTracks(CallbackInfo ci) {
        Train train = (Train) (Object) this;

        ServerLevel level = resolveLevel(train);
        if (level == null) return;

        AnnouncementService.onDetachedFromTracks(train, level);
    }

    /**
     * Injecting at RETURN runs after each normal return of tick, so the service sees the train's
     * state as it stands at the end of that tick.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void trainstationannouncements$atEndOfTick(Level level, CallbackInfo ci) {
        // The instanceof check also yields the ServerLevel typed value that the service needs.
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        AnnouncementService.onTrainTick((Train) (Object) this, serverLevel);
    }

    private static ServerLevel resolveLevel(Train train) {
        // Primary: ask any loaded carriage entity for its level
        for (Carriage carriage : train.carriages) {
            // Carriages with no available entity are skipped, and the loop moves on to the next
            // carriage.
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity != null && entity.level() instanceof ServerLevel lvl) return lvl;
        }
        // Fallback: grab the overworld — announcements still fire even if
        // all carriages happen to be unloaded at the moment
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        return server.getLevel(Level.OVERWORLD);
    }
}
