// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig: one registered config of a mod and its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private final Path file;

    public ModConfig(Type type, ModConfigSpec spec, String modId, Path file) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.file = file;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public Path getFullPath() {
        return file;
    }

    /**
     * NeoForge also has a STARTUP type, which this enum lacks.
     */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
