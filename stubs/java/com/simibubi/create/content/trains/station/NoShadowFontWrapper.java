// Stand-in for Create's com.simibubi.create.content.trains.station.NoShadowFontWrapper: a font drawing without shadow, with the wrapped font's (fixed) metrics.
package com.simibubi.create.content.trains.station;

import net.minecraft.client.gui.Font;

public class NoShadowFontWrapper extends Font {
    public NoShadowFontWrapper(Font wrapped) {
    }
}
