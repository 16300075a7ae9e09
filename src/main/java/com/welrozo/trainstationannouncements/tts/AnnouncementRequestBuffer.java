/*
 * Holds pending announcement requests in arrival order, with at most one per train. A new request
 * for a train removes that train's older entry and joins at the back, and the oldest entries are
 * dropped whenever the cap is exceeded. Every method synchronizes on the instance.
 */
package com.welrozo.trainstationannouncements.tts;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Buffers pending TTS requests: at most one entry per train (latest wins), FIFO across trains.
 */
public final class AnnouncementRequestBuffer {

    public record Entry(UUID trainId, String text) {
    }

    private final Deque<Entry> entries = new ArrayDeque<>();

    public synchronized void offer(UUID trainId, String text, int maxSize) {
        Objects.requireNonNull(trainId, "trainId");
        if (text == null || text.isBlank()) {
            return;
        }

        // A cap of zero or below becomes 1, so the newest request always survives.
        int limit = Math.max(1, maxSize);

        entries.removeIf(entry -> entry.trainId.equals(trainId));
        entries.addLast(new Entry(trainId, text));

        while (entries.size() > limit) {
            entries.pollFirst();
        }
    }

    public synchronized Optional<Entry> poll() {
        return Optional.ofNullable(entries.pollFirst());
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized void clear() {
        entries.clear();
    }
}
