/*
 * Opens the announcements screen on the client when a player right-clicks a Create track observer
 * with an empty main hand. The handler first filters by logical side, hand and held item. It then
 * looks up the block entity at the clicked position. Only when that entity is an observer does it
 * show the screen and cancel the event, so the block's own interaction does not also run.
 */
package com.welrozo.trainstationannouncements.client;

import com.welrozo.trainstationannouncements.client.gui.ObserverAnnouncementsScreen;
import com.simibubi.create.content.trains.observer.TrackObserverBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "trainstationannouncements", value = Dist.CLIENT)
public final class ObserverAnnouncementsClient {

    private ObserverAnnouncementsClient() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Right-click events arrive once per hand, so accepting only the client side and the main
        // hand opens the screen once per click.
        if (!event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!event.getEntity().getMainHandItem()
                .isEmpty()) {
            return;
        }
        BlockEntity blockEntity = event.getLevel()
                .getBlockEntity(event.getPos());
        if (blockEntity instanceof TrackObserverBlockEntity observerBlockEntity) {
            Minecraft.getInstance()
                    .setScreen(new ObserverAnnouncementsScreen(observerBlockEntity));
            event.setCanceled(true);
        }
    }
}
