// Stand-in for Create's com.simibubi.create.foundation.gui.widget.AbstractSimiWidget: a Create widget with a tooltip and a callback run on click.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public abstract class AbstractSimiWidget extends AbstractWidget {
    protected final List<Component> toolTip = new ArrayList<>();
    /**
     * Create's widget takes a callback that receives the click's x and y; this stub keeps a plain
     * Runnable, so the click position is not passed on.
     */
    protected Runnable onClick = () -> {
    };

    protected AbstractSimiWidget(int x, int y, int width, int height) {
        super(x, y, width, height, CommonComponents.EMPTY);
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T withCallback(Runnable callback) {
        this.onClick = callback;
        return (T) this;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onClick.run();
    }
}
