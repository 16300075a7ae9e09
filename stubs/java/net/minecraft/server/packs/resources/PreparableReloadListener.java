// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: run when a server's
// resources are (re)loaded (here in one step, on the calling thread).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
