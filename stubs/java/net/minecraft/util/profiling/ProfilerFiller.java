// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: the profiler handed to reload listeners;
// the host does no profiling (EMPTY).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
