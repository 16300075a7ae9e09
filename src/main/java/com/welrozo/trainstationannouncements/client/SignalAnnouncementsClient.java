/*
 * Opens the signal announcements screen on the client when a player right-clicks a Create signal
 * block with an empty main hand. Side, hand and held item are checked before the block entity
 * lookup. A match shows the screen and cancels the event so the normal signal interaction is
 * skipped.
 */
package com.welrozo.trainstationannouncements.client;

import com.welrozo.trainstationannouncements.client.gui.SignalAnnouncementsScreen;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "trainstationannouncements", value = Dist.CLIENT)
public final class SignalAnnouncementsClient {

    private SignalAnnouncementsClient() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Filtering to the client side and the main hand stops the off-hand pass from reopening
        // the screen.
        if (!event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!event.getEntity().getMainHandItem().isEmpty()) {
            return;
        }
        BlockEntity blockEntity = event.getLevel().getBlockEntity(event.getPos());
        if (blockEntity instanceof SignalBlockEntity signalBlockEntity) {
            Minecraft.getInstance().setScreen(new SignalAnnouncementsScreen(signalBlockEntity));
            event.setCanceled(true);
        }
    }
}
