// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton (level, player, options, font, screen, pause) with the execute queue the client tick drains.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final int guiWidth;
    private final int guiHeight;
    private final Queue<Runnable> queued = new ConcurrentLinkedQueue<>();
    private volatile boolean paused;

    /** Creates the client with a GUI-scaled window size; it becomes the instance getInstance() returns. */
    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues work for the client thread; it runs on the next client tick (any thread may call this). */
    public void execute(Runnable task) {
        queued.add(task);
    }

    /** Called by the host's client tick: runs the work queued before this call, in order. */
    public void runQueuedWork() {
        for (int n = queued.size(); n > 0; n--) {
            Runnable task = queued.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
    }

    /** Shows a screen (or none); the screen is (re)initialised at the window's GUI size every time it is shown. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Pauses or resumes the game (the host's stand-in for opening the pause menu). */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
