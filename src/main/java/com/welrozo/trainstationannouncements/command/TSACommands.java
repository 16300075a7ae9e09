/*
 * Adds the operator-only server command /tsa reload defaults, which rebuilds announcement defaults
 * from the datapacks without a full resource reload. The merged result replaces the global
 * datapack defaults, and the command reports the number of templates it loaded.
 */
package com.welrozo.trainstationannouncements.command;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.announcement.DatapackAnnouncementDefaults;
import com.welrozo.trainstationannouncements.announcement.DatapackAnnouncementDefaultsLoader;
import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "trainstationannouncements")
public final class TSACommands {

    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private TSACommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        dispatcher.register(
            Commands.literal("tsa")
                .requires(source -> source.hasPermission(REQUIRED_PERMISSION_LEVEL))
                .then(Commands.literal("reload")
                    .then(Commands.literal("defaults")
                        .executes(ctx -> reloadDatapackDefaults(ctx.getSource()))))
        );
    }

    private static int reloadDatapackDefaults(CommandSourceStack source) {
        // Reads and merges the defaults from the server's current resource manager, then replaces
        // the shared datapack defaults in one call.
        DatapackAnnouncementDefaults reloaded = DatapackAnnouncementDefaultsLoader.loadMerged(source.getServer().getResourceManager());
        GlobalAnnouncementDefaults.setDatapackDefaults(reloaded);

        int count = reloaded.templates().size();
        // Passing true also broadcasts the success message to other operators.
        source.sendSuccess(
            () -> Component.translatable("trainstationannouncements.command.reload_defaults.success", count),
            true
        );
        TrainStationAnnouncements.LOGGER.info("Reloaded announcement datapack defaults via command ({} template(s)).", count);
        // One successful execution, as Brigadier's command result.
        return 1;
    }
}
