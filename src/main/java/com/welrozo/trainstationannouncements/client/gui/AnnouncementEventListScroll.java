/*
 * Keeps the vertical scroll state for a panel's list of rows and draws and handles a draggable
 * scrollbar beside it. The class stores only the offset, the drag state, and the pitch and spacing
 * of the active row kind. The owner passes panel geometry and the current row count into every
 * call. The viewport runs from LIST_TOP below the panel top to FOOTER_RESERVED above its bottom.
 * Every offset change is clamped to 0..maxScroll.
 */
package com.welrozo.trainstationannouncements.client.gui;

import net.minecraft.client.gui.GuiGraphics;

final class AnnouncementEventListScroll {

    static final int LIST_TOP = 22;
    static final int FOOTER_RESERVED = 38;
    static final int SCROLLBAR_WIDTH = 6;
    static final int SCROLLBAR_INSET = 5;

    /**
     * Pixels of content scrolled past the viewport top.
     */
    private int scrollOffset;
    private boolean dragging;
    /**
     * Mouse Y and offset captured when a thumb drag starts; the drag moves relative to these, so
     * the thumb does not jump to the cursor.
     */
    private int dragStartMouseY;
    private int dragStartScroll;
    private int rowPitch = AnnouncementEventRow.rowPitch();
    private int rowSpacing = AnnouncementEventRow.ROW_SPACING;

    /**
     * The offset is reset because an offset measured with the old pitch would land on a different
     * row.
     */
    void useEventRowMetrics() {
        rowPitch = AnnouncementEventRow.rowPitch();
        rowSpacing = AnnouncementEventRow.ROW_SPACING;
        scrollOffset = 0;
    }

    void useTimingRowMetrics() {
        rowPitch = AnnouncementTimingRow.rowPitch();
        rowSpacing = AnnouncementTimingRow.ROW_SPACING;
        scrollOffset = 0;
    }

    int rowPitch() {
        return rowPitch;
    }

    int getScrollOffset() {
        return scrollOffset;
    }

    int viewportHeight(int panelHeight) {
        return panelHeight - LIST_TOP - FOOTER_RESERVED;
    }

    /**
     * The last row has no gap after it, so the spacing is subtracted once: 5 event rows give
     * 5*62-4 = 306 pixels.
     */
    int contentHeight(int rowCount) {
        if (rowCount <= 0) {
            return 0;
        }
        return rowCount * rowPitch - rowSpacing;
    }

    /**
     * With a 200-pixel panel the viewport is 200-22-38 = 140, so 306 pixels of content give a
     * maximum of 166; content that fits gives 0.
     */
    int maxScroll(int rowCount, int panelHeight) {
        return Math.max(0, contentHeight(rowCount) - viewportHeight(panelHeight));
    }

    void clampScroll(int rowCount, int panelHeight) {
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll(rowCount, panelHeight)));
    }

    void setScrollOffset(int offset, int rowCount, int panelHeight) {
        scrollOffset = Math.max(0, Math.min(offset, maxScroll(rowCount, panelHeight)));
    }

    /**
     * Returns whether the offset actually moved, so a caller can tell a consumed scroll from one
     * already at a limit.
     */
    boolean scrollBy(int delta, int rowCount, int panelHeight) {
        int previous = scrollOffset;
        setScrollOffset(scrollOffset + delta, rowCount, panelHeight);
        return scrollOffset != previous;
    }

    int scrollbarX(int guiLeft, int panelWidth) {
        return guiLeft + panelWidth - SCROLLBAR_INSET - SCROLLBAR_WIDTH;
    }

    int viewportTop(int guiTop) {
        return guiTop + LIST_TOP;
    }

    int viewportBottom(int guiTop, int panelHeight) {
        return guiTop + panelHeight - FOOTER_RESERVED;
    }

    boolean isHoveringViewport(double mouseX, double mouseY, int guiLeft, int guiTop, int panelWidth, int panelHeight) {
        return mouseX >= guiLeft + AnnouncementEventRow.CARD_OFFSET_X
                && mouseX < scrollbarX(guiLeft, panelWidth)
                && mouseY >= viewportTop(guiTop)
                && mouseY < viewportBottom(guiTop, panelHeight);
    }

    /**
     * Handles only the left button on a list that can scroll. A press on the thumb starts a drag.
     * A press elsewhere on the track jumps so the thumb centres on the cursor.
     */
    boolean mouseClicked(double mouseX, double mouseY, int button, int guiLeft, int guiTop, int panelWidth,
                           int panelHeight, int rowCount) {
        if (button != 0 || maxScroll(rowCount, panelHeight) <= 0) {
            return false;
        }
        int trackX = scrollbarX(guiLeft, panelWidth);
        int trackTop = viewportTop(guiTop);
        int trackHeight = viewportHeight(panelHeight);
        if (mouseX < trackX || mouseX >= trackX + SCROLLBAR_WIDTH
                || mouseY < trackTop || mouseY >= trackTop + trackHeight) {
            return false;
        }
        int thumbY = thumbY(trackTop, trackHeight, rowCount, panelHeight);
        int thumbHeight = thumbHeight(trackHeight, rowCount, panelHeight);
        if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
            dragging = true;
            dragStartMouseY = (int) mouseY;
            dragStartScroll = scrollOffset;
            return true;
        }
        // Maps the cursor, minus half a thumb, over the free track length to the scroll range; the
        // Math.max keeps the divisor at 1 or more when the thumb fills the track.
        int targetScroll = (int) ((mouseY - trackTop - thumbHeight / 2.0)
                / Math.max(1, trackHeight - thumbHeight) * maxScroll(rowCount, panelHeight));
        return scrollBy(targetScroll - scrollOffset, rowCount, panelHeight);
    }

    boolean mouseDragged(double mouseY, int rowCount, int panelHeight) {
        if (!dragging) {
            return false;
        }
        int trackHeight = viewportHeight(panelHeight);
        int thumbHeight = thumbHeight(trackHeight, rowCount, panelHeight);
        int maxScroll = maxScroll(rowCount, panelHeight);
        // The drag is still reported as handled when nothing can scroll, so the event is consumed.
        if (maxScroll <= 0) {
            return true;
        }
        double delta = mouseY - dragStartMouseY;
        double scrollableTrack = Math.max(1, trackHeight - thumbHeight);
        // Scales the mouse travel since the press by the scroll range over the free track: with a
        // range of 166 and 76 free pixels, moving 38 pixels scrolls 83.
        int nextScroll = dragStartScroll + (int) (delta / scrollableTrack * maxScroll);
        setScrollOffset(nextScroll, rowCount, panelHeight);
        return true;
    }

    void mouseReleased() {
        dragging = false;
    }

    void renderScrollbar(GuiGraphics graphics, int guiLeft, int guiTop, int panelWidth, int panelHeight, int rowCount) {
        int maxScroll = maxScroll(rowCount, panelHeight);
        if (maxScroll <= 0) {
            return;
        }
        int trackX = scrollbarX(guiLeft, panelWidth);
        int trackTop = viewportTop(guiTop);
        int trackHeight = viewportHeight(panelHeight);
        int thumbY = thumbY(trackTop, trackHeight, rowCount, panelHeight);
        int thumbHeight = thumbHeight(trackHeight, rowCount, panelHeight);

        // Draws the translucent track, then the thumb, with a lighter left column and a darker
        // right column for a bevel.
        graphics.fill(trackX, trackTop, trackX + SCROLLBAR_WIDTH, trackTop + trackHeight, 0x55222222);
        graphics.fill(trackX, thumbY, trackX + SCROLLBAR_WIDTH, thumbY + thumbHeight, 0xFF8B8680);
        graphics.fill(trackX, thumbY, trackX + 1, thumbY + thumbHeight, 0xFFAAA49C);
        graphics.fill(trackX + SCROLLBAR_WIDTH - 1, thumbY, trackX + SCROLLBAR_WIDTH, thumbY + thumbHeight, 0xFF5A5752);
    }

    /**
     * Thumb size is the track height times the visible fraction, with a 12-pixel floor:
     * 140*140/306 gives 64.
     */
    private int thumbHeight(int trackHeight, int rowCount, int panelHeight) {
        int contentHeight = contentHeight(rowCount);
        if (contentHeight <= 0) {
            return trackHeight;
        }
        return Math.max(12, (int) (trackHeight * ((float) trackHeight / contentHeight)));
    }

    /**
     * Position is the scroll fraction applied to the free track: offset 83 of 166 puts the thumb
     * 38 pixels below the track top.
     */
    private int thumbY(int trackTop, int trackHeight, int rowCount, int panelHeight) {
        int maxScroll = maxScroll(rowCount, panelHeight);
        if (maxScroll <= 0) {
            return trackTop;
        }
        int thumbHeight = thumbHeight(trackHeight, rowCount, panelHeight);
        return trackTop + (int) ((float) scrollOffset / maxScroll * (trackHeight - thumbHeight));
    }
}
