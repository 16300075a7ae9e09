/*
 * Shows the missing-speaker message on the action bar of players riding a train, at most once per
 * train every 200 ticks. notifyIfNeeded gathers riders through collectRiders and stores the tick
 * of the last notice in a static concurrent map. clear and retainOnly drop those entries.
 */
package com.welrozo.trainstationannouncements.announcement;

import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class SpeakerSkipFeedback {
    private static final int COOLDOWN_TICKS = 200;
    private static final Map<UUID, Long> LAST_NOTIFIED = new ConcurrentHashMap<>();

    private SpeakerSkipFeedback() {
    }

    public static void notifyIfNeeded(Train train, ServerLevel level) {
        if (train == null || level == null) {
            return;
        }

        long now = level.getGameTime();
        Long last = LAST_NOTIFIED.get(train.id);
        // If notified at tick 1000, the train stays silent until tick 1200.
        if (last != null && now - last < COOLDOWN_TICKS) {
            return;
        }

        Component message = Component.translatable("trainstationannouncements.message.missing_speaker");
        boolean notified = false;
        for (Player rider : collectRiders(train)) {
            if (rider instanceof ServerPlayer serverPlayer) {
                serverPlayer.displayClientMessage(message, true);
                notified = true;
            }
        }

        // The tick is stored only if someone was told. A train with no riders therefore does not
        // start the cooldown, and the next rider is told at once.
        if (notified) {
            LAST_NOTIFIED.put(train.id, now);
        }
    }

    public static void clear(UUID trainId) {
        if (trainId != null) {
            LAST_NOTIFIED.remove(trainId);
        }
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        LAST_NOTIFIED.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }

    /**
     * Only players mounted on carriage contraption entities that are currently present count. The
     * contains check keeps a player from being listed twice.
     */
    private static Iterable<Player> collectRiders(Train train) {
        List<Player> riders = new ArrayList<>();
        for (Carriage carriage : train.carriages) {
            carriage.forEachPresentEntity(entity -> {
                if (!(entity instanceof CarriageContraptionEntity contraptionEntity)) {
                    return;
                }
                for (Entity passenger : contraptionEntity.getPassengers()) {
                    if (passenger instanceof Player player && !riders.contains(player)) {
                        riders.add(player);
                    }
                }
            });
        }
        return riders;
    }
}
