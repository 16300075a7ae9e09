/*
 * Holds the mod's deferred block register and its one speaker block; the block is created only
 * after register(modEventBus) has attached the register to the bus.
 */
package com.welrozo.trainstationannouncements.registry;

import com.welrozo.trainstationannouncements.block.AnnouncementSpeakerBlock;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TSABlocks {

  public static final DeferredRegister.Blocks BLOCKS =
      DeferredRegister.createBlocks("trainstationannouncements");

  public static final DeferredBlock<Block> ANNOUNCEMENT_SPEAKER =
      BLOCKS.register(
          "announcement_speaker",
          () -> new AnnouncementSpeakerBlock());

  private TSABlocks() {}

  public static void register(IEventBus modEventBus) {
    BLOCKS.register(modEventBus);
  }
}
