package com.welrozo.trainstationannouncements.announcement;

import com.welrozo.trainstationannouncements.registry.TSABlocks;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

/**
 * Tells whether a train carries an Announcement Speaker block, cached per train id.
 */
public final class TrainSpeakerDetector {

    private static final Map<UUID, Boolean> HAS_SPEAKER = new ConcurrentHashMap<>();

    private TrainSpeakerDetector() {
    }

    /**
     * Looks through the blocks of every carriage's contraption. The answer is cached only when at
     * least one carriage entity was loaded to look at, so an unloaded train is asked again later.
     */
    public static boolean hasSpeaker(Train train) {
        Boolean cached = HAS_SPEAKER.get(train.id);
        if (cached != null) {
            return cached;
        }
        Block speaker = TSABlocks.ANNOUNCEMENT_SPEAKER.get();
        boolean inspected = false;
        boolean found = false;
        for (Carriage carriage : train.carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity == null || entity.getContraption() == null) {
                continue;
            }
            inspected = true;
            found = entity.getContraption().getBlocks().values().stream()
                    .anyMatch(info -> info.state().is(speaker));
            if (found) {
                break;
            }
        }
        if (inspected) {
            HAS_SPEAKER.put(train.id, found);
        }
        return found;
    }

    public static void invalidate(UUID trainId) {
        if (trainId != null) {
            HAS_SPEAKER.remove(trainId);
        }
    }

    public static void retainOnly(Set<UUID> liveTrainIds) {
        HAS_SPEAKER.keySet().removeIf(id -> !liveTrainIds.contains(id));
    }
}
