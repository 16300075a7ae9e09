/*
 * Registers a client-side /tsa tts command that synthesizes text to an audio file as a quick check
 * of the speech engine. With no argument it speaks a fixed greeting; otherwise it takes the rest
 * of the line. It reports the start at once and the saved file or the error when synthesis
 * finishes.
 */
package com.welrozo.trainstationannouncements.command;

import com.welrozo.trainstationannouncements.TrainStationAnnouncements;
import com.welrozo.trainstationannouncements.tts.TtsSynthesizer;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

@EventBusSubscriber(modid = "trainstationannouncements", value = Dist.CLIENT)
public final class TtsTestCommands {

    private TtsTestCommands() {
    }

    @SubscribeEvent
    public static void registerClientCommands(RegisterClientCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        dispatcher.register(
            Commands.literal("tsa")
                .then(Commands.literal("tts")
                    .executes(ctx -> runSynthesis(ctx.getSource(), "Hello world"))
                    .then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> runSynthesis(ctx.getSource(), StringArgumentType.getString(ctx, "text")))))
        );
    }

    /**
     * Starts asynchronous synthesis and returns 1 right away; the outcome is reported later on the
     * client main thread, where the error is also logged with its stack trace.
     */
    private static int runSynthesis(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal("Synthesizing: \"" + text + "\"..."), false);
        TtsSynthesizer.synthesize(text).whenComplete((path, error) -> Minecraft.getInstance().execute(() -> {
            if (error != null) {
                TrainStationAnnouncements.LOGGER.error("TTS test command failed.", error);
                source.sendFailure(Component.literal("TTS failed: " + error.getMessage()));
                return;
            }
            // Shows the absolute path so the generated file can be found on disk.
            source.sendSuccess(() -> Component.literal("TTS saved to " + path.toAbsolutePath()), false);
        }));
        return 1;
    }
}
