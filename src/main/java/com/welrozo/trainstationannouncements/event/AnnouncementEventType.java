/*
 * Describes one announcement kind by its id, scope and translation key, and its identity rests on
 * the id alone.
 */
package com.welrozo.trainstationannouncements.event;

import net.minecraft.resources.ResourceLocation;

public final class AnnouncementEventType {
    private final ResourceLocation id;
    private final AnnouncementEventScope scope;
    private final String translationKey;

    public AnnouncementEventType(ResourceLocation id, AnnouncementEventScope scope, String translationKey) {
        this.id = id;
        this.scope = scope;
        this.translationKey = translationKey;
    }

    public ResourceLocation id() {
        return id;
    }

    public AnnouncementEventScope scope() {
        return scope;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * Equality and hash use only the id, so two types with the same id but a different scope or
     * key count as one in sets and maps.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof AnnouncementEventType eventType && id.equals(eventType.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Prints just the id, which is what the log lines show for a type.
     */
    @Override
    public String toString() {
        return id.toString();
    }
}
