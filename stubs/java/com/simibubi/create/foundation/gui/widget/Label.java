// Stand-in for Create's com.simibubi.create.foundation.gui.widget.Label: a text widget whose text a ScrollInput writes.
package com.simibubi.create.foundation.gui.widget;

import net.minecraft.network.chat.Component;

public class Label extends AbstractSimiWidget {
    public Component text;

    public Label(int x, int y, Component text) {
        super(x, y, 0, 0);
        this.text = text;
    }

    public Label colored(int color) {
        // display only: nothing is drawn
        return this;
    }
}
