// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths: the game folders, under the run directory
// (the system property "tsa.runDir", else the working directory).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("tsa.runDir", ".")).toAbsolutePath().normalize().resolve(relative);
    }
}
