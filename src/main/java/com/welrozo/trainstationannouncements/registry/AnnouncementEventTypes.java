/*
 * Defines the fixed set of announcement event types, each built once with a namespaced id, a scope
 * and a translation key, then stored both in a local id map and in a deferred register that feeds
 * a custom registry. Lookups check the local map first and fall back to the running server's copy
 * of the registry, so types bound later through bindRuntimeType or added by other registrants can
 * still resolve. Both codecs turn an id into a type through that same lookup, and the list helpers
 * choose which types each GUI offers.
 */
package com.welrozo.trainstationannouncements.registry;

import com.welrozo.trainstationannouncements.event.AnnouncementEventScope;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Built-in announcement event type definitions. */
public final class AnnouncementEventTypes {

  /**
   * The registry name is trainstationannouncements:announcement_event_type, and lookupRegistry
   * uses the same key to fetch the server's copy.
   */
  public static final ResourceKey<Registry<AnnouncementEventType>> REGISTRY_KEY =
      ResourceKey.createRegistryKey(
          ResourceLocation.fromNamespaceAndPath("trainstationannouncements",
              "announcement_event_type"));

  /**
   * Has to be initialized before REGISTRY and before the constants below, because each of them
   * calls into it while the class is still loading.
   */
  private static final DeferredRegister<AnnouncementEventType> DEFERRED =
      DeferredRegister.create(REGISTRY_KEY, "trainstationannouncements");

  /** Created by this mod, so its DEFERRED entries and other mods' registers bind, and servers hold it. */
  public static final Registry<AnnouncementEventType> REGISTRY = DEFERRED.makeRegistry(builder -> {});

  /**
   * Must stay above the constants: static fields initialize in source order, so if this map came
   * after them it would still be null when register(...) runs and class loading would fail.
   * Insertion order is kept, and that order is what forScope returns.
   */
  private static final Map<ResourceLocation, AnnouncementEventType> BY_ID = new LinkedHashMap<>();

  private AnnouncementEventTypes() {}

  /**
   * The id path comes from the register argument, not from the field name. ARRIVE is
   * trainstationannouncements:arrival and DEPART is trainstationannouncements:departure, and these
   * paths are what the codecs read and write.
   */
  public static final AnnouncementEventType APPROACH =
      register("approach", AnnouncementEventScope.STATION,
          "trainstationannouncements.gui.approach");
  public static final AnnouncementEventType ARRIVE =
      register("arrival", AnnouncementEventScope.STATION,
          "trainstationannouncements.gui.arrival");
  public static final AnnouncementEventType DEPART =
      register("departure", AnnouncementEventScope.STATION,
          "trainstationannouncements.gui.departure");
  public static final AnnouncementEventType SIGNAL_WAIT =
      register("signal_wait", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.signal_wait");
  public static final AnnouncementEventType SCHEDULE_WAIT =
      register("schedule_wait", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.schedule_wait");
  public static final AnnouncementEventType SCHEDULE_WAIT_REASON =
      register("schedule_wait_reason", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.schedule_wait_reason");
  public static final AnnouncementEventType TRANSIT_INTERRUPTED =
      register("transit_interrupted", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.transit_interrupted");
  public static final AnnouncementEventType TRANSIT_RESTORED =
      register("transit_restored", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.transit_restored");
  public static final AnnouncementEventType SCHEDULE_COMPLETE =
      register("schedule_complete", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.schedule_complete");
  public static final AnnouncementEventType SCHEDULE_MESSAGE =
      register("schedule_message", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.schedule_message");
  public static final AnnouncementEventType END_OF_TRACKS =
      register("end_of_tracks", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.end_of_tracks");
  public static final AnnouncementEventType TRAIN_CRASH =
      register("train_crash", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.train_crash");
  public static final AnnouncementEventType TRAIN_CRASH_RESOLVED =
      register("train_crash_resolved", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.train_crash_resolved");
  public static final AnnouncementEventType OBSERVER_ENTER =
      register("observer_enter", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.observer_enter");
  public static final AnnouncementEventType OBSERVER_EXIT =
      register("observer_exit", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.observer_exit");
  public static final AnnouncementEventType WAYPOINT_APPROACH =
      register("waypoint_approach", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.waypoint_approach");
  public static final AnnouncementEventType WAYPOINT_PASS =
      register("waypoint_pass", AnnouncementEventScope.GLOBAL,
          "trainstationannouncements.gui.waypoint_pass");

  /**
   * Decoding goes through byId, so an unknown id gives an error result rather than an exception.
   * Encoding writes only the id.
   */
  public static final Codec<AnnouncementEventType> CODEC =
      ResourceLocation.CODEC.comapFlatMap(
          id -> {
            AnnouncementEventType type = byId(id);
            return type == null
                ? DataResult.error(() -> "Unknown announcement event type: " + id)
                : DataResult.success(type);
          },
          AnnouncementEventType::id);

  /**
   * Unlike CODEC, decoding an unknown id here throws IllegalArgumentException through requireById.
   */
  public static final StreamCodec<ByteBuf, AnnouncementEventType> STREAM_CODEC =
      ResourceLocation.STREAM_CODEC.map(
          AnnouncementEventTypes::requireById, AnnouncementEventType::id);

  /**
   * Has to be called with the mod event bus so that the deferred entries and the registry itself
   * get created during registration.
   */
  public static void register(IEventBus modEventBus) {
    DEFERRED.register(modEventBus);
  }

  /**
   * Builds the type, records it in BY_ID and queues that same instance for the registry, so the
   * constant, the map value and the registry entry are one object.
   */
  private static AnnouncementEventType register(String path, AnnouncementEventScope scope,
      String translationKey) {
    ResourceLocation id =
        ResourceLocation.fromNamespaceAndPath("trainstationannouncements", path);
    AnnouncementEventType type = new AnnouncementEventType(id, scope, translationKey);
    BY_ID.put(id, type);
    DEFERRED.register(path, () -> type);
    return type;
  }

  /**
   * The local map wins. The server registry is consulted only on a miss, and the result is null
   * when neither one knows the id.
   */
  public static AnnouncementEventType byId(ResourceLocation id) {
    AnnouncementEventType known = BY_ID.get(id);
    if (known != null)
      return known;
    return lookupRegistry(id);
  }

  /**
   * Adds a map entry keyed by the type's id, or replaces an existing one. A replaced key keeps its
   * original position in iteration order, and null is ignored.
   */
  public static void bindRuntimeType(AnnouncementEventType type) {
    if (type != null)
      BY_ID.put(type.id(), type);
  }

  private static AnnouncementEventType lookupRegistry(ResourceLocation id) {
    // When no server is running this is null, and the method then returns null.
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server != null) {
      // Throws if the server's registry access has no registry under REGISTRY_KEY. An id missing
      // inside that registry gives null.
      return server.registryAccess().registryOrThrow(REGISTRY_KEY).get(id);
    }
    return null;
  }

  public static AnnouncementEventType requireById(ResourceLocation id) {
    AnnouncementEventType type = byId(id);
    if (type == null)
      throw new IllegalArgumentException("Unknown announcement event type: " + id);
    return type;
  }

  /**
   * Scans only BY_ID, so a type that exists only in the server registry and was never bound is not
   * listed. With the built-ins, STATION yields approach, arrival and departure in that order.
   */
  public static List<AnnouncementEventType> forScope(AnnouncementEventScope scope) {
    List<AnnouncementEventType> result = new ArrayList<>();
    for (AnnouncementEventType type : BY_ID.values()) {
      if (type.scope() == scope)
        result.add(type);
    }
    return Collections.unmodifiableList(result);
  }

  /** Station GUI triggers, including specific-waypoint events. */
  public static List<AnnouncementEventType> forStationGui() {
    // Copies into a mutable list because forScope returns an unmodifiable one. The two waypoint
    // types are GLOBAL-scoped and are appended after the station types, which gives five entries
    // with the built-ins.
    List<AnnouncementEventType> result = new ArrayList<>(forScope(AnnouncementEventScope.STATION));
    result.add(WAYPOINT_APPROACH);
    result.add(WAYPOINT_PASS);
    return Collections.unmodifiableList(result);
  }

  public static List<AnnouncementEventType> forObserverGui() {
    return List.of(OBSERVER_ENTER, OBSERVER_EXIT);
  }

  public static List<AnnouncementEventType> forSignalGui() {
    return List.of(SIGNAL_WAIT);
  }

  public static boolean isStationWaypointType(AnnouncementEventType type) {
    // Compares against the two waypoint constants with equals, and null gives false.
    return type != null && (type.equals(WAYPOINT_APPROACH) || type.equals(WAYPOINT_PASS));
  }
}
