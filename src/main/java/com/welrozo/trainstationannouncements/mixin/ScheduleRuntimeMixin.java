/*
 * Hooks the start of Create's schedule runtime transitInterrupted method and passes the runtime's
 * train to the announcement service together with a server level. The level comes from the first
 * carriage entity that lives in a server level, and otherwise from the overworld. If no server is
 * running, nothing is announced.
 */
package com.welrozo.trainstationannouncements.mixin;

import com.welrozo.trainstationannouncements.announcement.AnnouncementService;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.schedule.ScheduleRuntime;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScheduleRuntime.class)
public abstract class ScheduleRuntimeMixin {

    @Shadow public Train train;

    @Inject(method = "transitInterrupted", at = @At("HEAD"))
    private void trainstationannouncements$onTransitInterrupted(CallbackInfo ci) {
        // With no train there are no carriages to look up, so the hook does nothing.
        if (train == null) return;

        ServerLevel level = resolveLevel(train);
        if (level == null) return;

        AnnouncementService.onTransitInterrupted(train, level);
    }

    private static ServerLevel resolveLevel(Train train) {
        for (Carriage carriage : train.carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity != null && entity.level() instanceof ServerLevel lvl) return lvl;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        // Reached when no carriage has a server-side entity, so the announcement goes to the
        // overworld even if the train is in another dimension.
        return server.getLevel(net.minecraft.world.level.Level.OVERWORLD);
    }
}
