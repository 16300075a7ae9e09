// Stand-in for NeoForge's net.neoforged.neoforgespi.language.IModInfo: a loaded mod's id and version.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();
}
