/*
 * Declares the mod's single creative tab. Its title comes from a translation key, its icon is the
 * speaker item and that item is its only entry. register(modEventBus) attaches the register to the
 * bus.
 */
package com.welrozo.trainstationannouncements.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TSACreativeTabs {

  public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
      DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "trainstationannouncements");

  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
      CREATIVE_TABS.register(
          "main",
          () ->
              CreativeModeTab.builder()
                  .title(Component.translatable("itemGroup.trainstationannouncements.main"))
                  .icon(() -> new ItemStack(TSAItems.ANNOUNCEMENT_SPEAKER.get()))
                  .displayItems(
                      (parameters, output) -> {
                        // The item holder is resolved inside this callback, when the tab's
                        // contents are built, rather than when the tab is declared. By then the
                        // item register has filled it.
                        output.accept(TSAItems.ANNOUNCEMENT_SPEAKER.get());
                      })
                  .build());

  private TSACreativeTabs() {}

  public static void register(IEventBus modEventBus) {
    CREATIVE_TABS.register(modEventBus);
  }
}
