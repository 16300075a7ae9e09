// Stand-in for Create's com.simibubi.create.foundation.gui.widget.ScrollInput: a wheel-driven integer in [min, max); setState clamps and writes its Label, a wheel step also calls back.
package com.simibubi.create.foundation.gui.widget;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class ScrollInput extends AbstractSimiWidget {
    protected int state;
    protected int min;
    protected int max = 1;
    protected Function<Integer, Component> formatter = value -> Component.literal(String.valueOf(value));
    protected Label displayLabel;
    protected Consumer<Integer> onScroll;

    public ScrollInput(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public ScrollInput withRange(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /** The title becomes the tooltip. */
    public ScrollInput titled(Component title) {
        toolTip.clear();
        toolTip.add(title);
        return this;
    }

    public ScrollInput format(Function<Integer, Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    public ScrollInput writingTo(Label label) {
        this.displayLabel = label;
        writeToLabel();
        return this;
    }

    public ScrollInput calling(Consumer<Integer> onScroll) {
        this.onScroll = onScroll;
        return this;
    }

    public int getState() {
        return state;
    }

    public ScrollInput setState(int state) {
        this.state = Math.clamp(state, min, max - 1);
        writeToLabel();
        return this;
    }

    /** One step per wheel notch, up raising the state; takes the event whenever the mouse is over it. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        int previous = state;
        setState(state + (int) Math.signum(scrollY));
        if (state != previous && onScroll != null) {
            onScroll.accept(state);
        }
        return true;
    }

    protected void writeToLabel() {
        if (displayLabel != null) {
            displayLabel.text = formatter.apply(state);
        }
    }
}
