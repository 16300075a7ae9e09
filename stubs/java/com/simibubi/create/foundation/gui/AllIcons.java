// Stand-in for Create's com.simibubi.create.foundation.gui.AllIcons: the GUI icons the mod puts on buttons (identity only; nothing is drawn).
package com.simibubi.create.foundation.gui;

public class AllIcons {
    public static final AllIcons I_CONFIRM = new AllIcons("I_CONFIRM");
    public static final AllIcons I_CONFIG_BACK = new AllIcons("I_CONFIG_BACK");
    public static final AllIcons I_CONFIG_OPEN = new AllIcons("I_CONFIG_OPEN");
    public static final AllIcons I_PLAY = new AllIcons("I_PLAY");
    public static final AllIcons I_VIEW_SCHEDULE = new AllIcons("I_VIEW_SCHEDULE");
    public static final AllIcons I_FX_FIELD_ON = new AllIcons("I_FX_FIELD_ON");
    public static final AllIcons I_FX_FIELD_OFF = new AllIcons("I_FX_FIELD_OFF");

    private final String name;

    private AllIcons(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
