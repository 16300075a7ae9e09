/*
 * Lets an event row hand its widgets to the owning screen, and read or clear the screen's lock
 * that holds templates to global defaults.
 */
package com.welrozo.trainstationannouncements.client.gui;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

interface AnnouncementEventRowHost {

    <T extends GuiEventListener & Renderable & NarratableEntry> T addRowWidget(T widget);

    boolean locksTemplatesToDefaults();

    void unlockDefaults();
}
