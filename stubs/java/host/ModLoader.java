// Stand-in for NeoForge's mod loading (FML): reads META-INF/neoforge.mods.toml, finds the @Mod and
// @EventBusSubscriber classes by scanning the mod's class files with ASM (nothing is loaded to find them),
// constructs the mods, registers the subscribers for the client dist on the bus each event belongs to, then runs
// the registry, setup and payload stages in NeoForge's order.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Dist DIST = Dist.CLIENT;

    private ModLoader() {
    }

    /** The mod descriptor of the mod on the class path. */
    static Config modsToml() {
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(MODS_TOML)) {
            if (in == null) {
                throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            }
            return new TomlParser().parse(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Loads the mod and returns its mod bus. Other mods the host knows of are only listed in ModList; extraMods are
     * further @Mod classes (e.g. a test's example mod), each constructed after the mod with its own container.
     */
    public static IEventBus load(List<String> otherMods, List<Class<?>> extraMods) {
        // Only the first [[mods]] entry of the descriptor becomes a loaded mod. FML makes a
        // container for every entry a mods.toml declares.
        Config mod = modsToml().<List<Config>>get("mods").get(0);
        String modId = mod.get("modId");
        ModContainer container = new ModContainer(modId, mod.get("version"));
        ModList.get().add(container);
        otherMods.forEach(id -> ModList.get().add(new ModContainer(id, "stand-in")));

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        scan(modId, mods, subscribers);
        for (Class<?> modClass : mods) {
            construct(modClass, modBus, container);
        }
        for (Class<?> extra : extraMods) {
            ModContainer extraContainer = new ModContainer(extra.getAnnotation(Mod.class).value(), "extra");
            ModList.get().add(extraContainer);
            construct(extra, modBus, extraContainer);
        }
        for (Class<?> subscriber : subscribers) {
            registerSubscriber(subscriber, modBus);
        }

        modBus.post(new NewRegistryEvent(BuiltInRegistries.REGISTRIES));
        for (ResourceKey<?> key : BuiltInRegistries.REGISTRIES.keys()) {
            modBus.post(new RegisterEvent((MappedRegistry<?>) BuiltInRegistries.REGISTRIES.registry(cast(key))));
        }
        runSetup(modBus, new FMLCommonSetupEvent());
        runSetup(modBus, new FMLClientSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        return modBus;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }

    private static void runSetup(IEventBus modBus, ParallelDispatchEvent event) {
        // Every listener gets the event in turn on this thread, and the enqueued work runs
        // straight after. FML dispatches these setup events to mods in parallel and runs enqueued
        // work on the main thread afterwards.
        modBus.post(event);
        event.runEnqueuedWork();
    }

    /** Client-dist @Mod classes come after the common ones, as NeoForge orders them. */
    private static void scan(String modId, List<Class<?>> mods, List<Class<?>> subscribers) {
        Path root = modRoot();
        List<Class<?>> clientMods = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                Map<String, Map<String, Object>> annotations = annotations(Files.readAllBytes(file));
                Map<String, Object> modAnnotation = annotations.get("Lnet/neoforged/fml/common/Mod;");
                Map<String, Object> subscriber = annotations.get("Lnet/neoforged/fml/common/EventBusSubscriber;");
                if (modAnnotation == null && subscriber == null) {
                    continue;
                }
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                if (modAnnotation != null && modId.equals(modAnnotation.get("value"))) {
                    Mod declared = type.getAnnotation(Mod.class);
                    if (List.of(declared.dist()).contains(DIST)) {
                        (declared.dist().length == 1 ? clientMods : mods).add(type);
                    }
                }
                EventBusSubscriber declared = type.getAnnotation(EventBusSubscriber.class);
                if (declared != null && modId.equals(declared.modid()) && List.of(declared.value()).contains(DIST)) {
                    subscribers.add(type);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mods.addAll(clientMods);
    }

    /** The class-path folder the mod descriptor was found in. */
    private static Path modRoot() {
        try {
            Path toml = Path.of(ModLoader.class.getClassLoader().getResource(MODS_TOML).toURI());
            return toml.getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Map<String, Object>> annotations(byte[] bytes) {
        Map<String, Map<String, Object>> found = new java.util.HashMap<>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new java.util.HashMap<>();
                found.put(descriptor, values);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        values.put(name, value);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found;
    }

    /** Each constructor parameter gets what its type asks for: the mod bus, the container or the dist. */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            if (type == IEventBus.class) {
                args[i] = modBus;
            } else if (type == ModContainer.class) {
                args[i] = container;
            } else if (type == Dist.class) {
                args[i] = DIST;
            } else {
                throw new IllegalStateException("Unsupported @Mod constructor parameter " + type);
            }
        }
        try {
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Static @SubscribeEvent methods go to the mod bus for IModBusEvent events, to the game bus otherwise. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class eventType = method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException runtime) {
            throw runtime;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        throw new IllegalStateException(cause);
    }
}
