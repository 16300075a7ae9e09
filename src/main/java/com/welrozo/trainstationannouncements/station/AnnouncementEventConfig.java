/*
 * Per-event enabled flag and template override, shared by the station and signal settings.
 */
package com.welrozo.trainstationannouncements.station;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record AnnouncementEventConfig(boolean enabled, String template) {
    /**
     * The empty template here counts as blank, so templateFor uses the global template instead;
     * the codec's missing-field values equal this constant.
     */
    public static final AnnouncementEventConfig DEFAULT = new AnnouncementEventConfig(true, "");

    public static final Codec<AnnouncementEventConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(AnnouncementEventConfig::enabled),
            Codec.STRING.optionalFieldOf("template", "").forGetter(AnnouncementEventConfig::template)
    ).apply(instance, AnnouncementEventConfig::new));
}
