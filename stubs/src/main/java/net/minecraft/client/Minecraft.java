// Stand-in for Minecraft 1.21.1: the client: its level, player, HUD and chat, options and tick.
package net.minecraft.client;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final Font font = new Font();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer(this);
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    private final net.minecraft.client.renderer.texture.TextureManager textureManager = new net.minecraft.client.renderer.texture.TextureManager();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * Fixed true here; Minecraft reads the graphics option.
     */
    public static boolean useFancyGraphics() {
        return true;
    }

    public boolean isPaused() {
        return false;
    }

    /**
     * Fixed 20 here, unlike Minecraft, which reports the measured frame rate.
     */
    public int getFps() {
        return 20;
    }

    /**
     * Always true in this stub, whatever thread calls it.
     */
    public boolean isSameThread() {
        return true;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null)
            screen.init(this, 854, 480);
    }

    /** Runs the queued client work (between ticks). */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null)
            task.run();
    }
}
