/*
 * Lets a timing row hand its edit box to the screen that owns it, so the screen registers it as a
 * rendered, focusable and narrated widget and returns it.
 */
package com.welrozo.trainstationannouncements.client.gui;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

interface AnnouncementTimingRowHost {
    <T extends GuiEventListener & Renderable & NarratableEntry> T addTimingWidget(T widget);
}
