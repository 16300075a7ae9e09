// Stand-in for NeoForge's net.neoforged.fml.ModContainer: one loaded mod, its configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId, String version) {
        this.modInfo = new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** Registers the config and loads (or creates) config/<modid>-<type>.toml under the run folder. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        String fileName = getModId() + "-" + type.extension() + ".toml";
        ModConfig config = new ModConfig(type, spec, getModId(), FMLPaths.CONFIGDIR.get().resolve(fileName));
        // Reads the file right away and posts no ModConfigEvent.Loading, while NeoForge's config
        // tracker loads it and posts that event on the mod's bus.
        spec.load(config.getFullPath());
        configs.add(config);
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
