/*
 * Registers a block item for the speaker block under the same name, which ties this register to
 * TSABlocks. It exists only once register(modEventBus) has run.
 */
package com.welrozo.trainstationannouncements.registry;

import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TSAItems {

  public static final DeferredRegister.Items ITEMS =
      DeferredRegister.createItems("trainstationannouncements");

  public static final DeferredItem<BlockItem> ANNOUNCEMENT_SPEAKER =
      ITEMS.registerSimpleBlockItem("announcement_speaker", TSABlocks.ANNOUNCEMENT_SPEAKER);

  private TSAItems() {}

  public static void register(IEventBus modEventBus) {
    ITEMS.register(modEventBus);
  }
}
