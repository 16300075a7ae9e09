/*
 * Checks the per-train, per-type announcement throttle kept in TrainAnnouncementTracker's static
 * state. A recorded announcement blocks the same type on the same train for the interval.
 * retainOnly drops the records of trains not in the given set.
 */
package com.welrozo.trainstationannouncements.announcement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TrainAnnouncementTrackerTest {

    @Test
    void sameTypeIsThrottledForTheIntervalOnlyOnThatTrain() {
        // Fresh random UUIDs keep this test's records apart from other records in the tracker's
        // shared static state.
        UUID train = UUID.randomUUID();
        TrainAnnouncementTracker.recordAnnouncement(train, 1000L, "ns:arrival");

        // 30 s is 600 ticks, so the record at tick 1000 blocks until 1599 and frees at 1600.
        // Another type, another train or a zero interval is never blocked.
        assertFalse(TrainAnnouncementTracker.canAnnounce(train, 1599L, "ns:arrival", 30));
        assertTrue(TrainAnnouncementTracker.canAnnounce(train, 1600L, "ns:arrival", 30));
        assertTrue(TrainAnnouncementTracker.canAnnounce(train, 1001L, "ns:departure", 30));
        assertTrue(TrainAnnouncementTracker.canAnnounce(UUID.randomUUID(), 1001L, "ns:arrival", 30));
        assertTrue(TrainAnnouncementTracker.canAnnounce(train, 1001L, "ns:arrival", 0));
    }

    @Test
    void retainOnlyForgetsTrainsThatAreGone() {
        UUID kept = UUID.randomUUID();
        UUID gone = UUID.randomUUID();
        TrainAnnouncementTracker.recordAnnouncement(kept, 10L, "ns:arrival");
        TrainAnnouncementTracker.recordAnnouncement(gone, 10L, "ns:arrival");

        // Only kept's record survives, so kept stays throttled while gone may announce at once.
        TrainAnnouncementTracker.retainOnly(Set.of(kept));

        assertFalse(TrainAnnouncementTracker.canAnnounce(kept, 11L, "ns:arrival", 30));
        assertTrue(TrainAnnouncementTracker.canAnnounce(gone, 11L, "ns:arrival", 30));
    }
}
