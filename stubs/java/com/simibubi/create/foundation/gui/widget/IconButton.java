// Stand-in for Create's com.simibubi.create.foundation.gui.widget.IconButton: an 18 x 18 icon button with a tooltip; a click runs its callback.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllIcons;

import net.minecraft.network.chat.Component;

public class IconButton extends AbstractSimiWidget {
    protected AllIcons icon;

    public IconButton(int x, int y, AllIcons icon) {
        super(x, y, 18, 18);
        this.icon = icon;
    }

    public void setIcon(AllIcons icon) {
        this.icon = icon;
    }

    public void setToolTip(Component text) {
        toolTip.clear();
        toolTip.add(text);
    }
}
