/*
 * Entry points for other mods: create a register for announcement event types, register
 * global-scope types and their defaults, and play an announcement for a Create train. play checks
 * its inputs and the global enable flag, finds a server level through the train's carriages,
 * settles the template and context, then hands off to the announcement service and converts its
 * outcome.
 */
package com.welrozo.trainstationannouncements.api;

import com.welrozo.trainstationannouncements.announcement.AnnouncementService;
import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.config.ExternalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.event.AnnouncementDispatchContext;
import com.welrozo.trainstationannouncements.event.AnnouncementEventScope;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.station.GlobalStation;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

public final class AnnouncementsAPI {

    private AnnouncementsAPI() {
    }

    public static DeferredRegister<AnnouncementEventType> createEventRegister(String modId) {
        return DeferredRegister.create(AnnouncementEventTypes.REGISTRY_KEY, modId);
    }

    public static Supplier<AnnouncementEventType> registerGlobalEvent(
            DeferredRegister<AnnouncementEventType> register,
            String path,
            String translationKey) {
        // The id is the register's namespace plus the given path, the same path the entry is
        // registered under. For example, namespace "mymod" and path "delay" give "mymod:delay".
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(register.getNamespace(), path);
        return register.register(path, () -> new AnnouncementEventType(
                id,
                AnnouncementEventScope.GLOBAL,
                translationKey
        ));
    }

    /**
     * The defaults are stored first and the type is bound to the runtime registry afterwards.
     */
    public static void registerGlobalDefaults(AnnouncementEventType type, boolean enabledDefault,
                                              String templateDefault) {
        ExternalAnnouncementDefaults.register(type, enabledDefault, templateDefault);
        AnnouncementEventTypes.bindRuntimeType(type);
    }

    public static AnnouncementDispatchResult play(
            Train train,
            @Nullable GlobalStation station,
            AnnouncementEventType type,
            @Nullable String template,
            AnnouncementDispatchContext context) {

        // Null arguments and the global off switch both report DISABLED before any level lookup,
        // so NO_LEVEL only occurs when announcements are on.
        if (train == null || type == null) {
            return AnnouncementDispatchResult.DISABLED;
        }
        if (!TSAConfig.ANNOUNCEMENTS_ENABLED.get()) {
            return AnnouncementDispatchResult.DISABLED;
        }

        ServerLevel level = resolveLevel(train);
        if (level == null) {
            return AnnouncementDispatchResult.NO_LEVEL;
        }

        // A caller's template wins unless it is null or blank, in which case the type's global
        // default is used. If that is also empty, the result is DISABLED.
        String resolvedTemplate = template;
        if (resolvedTemplate == null || resolvedTemplate.isBlank()) {
            resolvedTemplate = GlobalAnnouncementDefaults.templateFor(type);
        }
        if (resolvedTemplate == null || resolvedTemplate.isBlank()) {
            return AnnouncementDispatchResult.DISABLED;
        }

        // A null context is replaced by EMPTY, so the service always receives a context object.
        AnnouncementDispatchContext dispatchContext = context == null
                ? AnnouncementDispatchContext.EMPTY
                : context;
        return AnnouncementDispatchResult.from(
                AnnouncementService.playFromApi(train, station, type, resolvedTemplate, level, dispatchContext)
        );
    }

    @Nullable
    private static ServerLevel resolveLevel(Train train) {
        for (Carriage carriage : train.carriages) {
            CarriageContraptionEntity entity = carriage.anyAvailableEntity();
            if (entity != null && entity.level() instanceof ServerLevel serverLevel) {
                return serverLevel;
            }
        }
        return null;
    }
}
