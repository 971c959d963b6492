// Stand-in for Minecraft's Minecraft (not the real class): the client's state and what Bax calls on it.
package net.minecraft.client;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.GpuSurface;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;

    private final Window window;
    /**
     * This is a fixed account; the game takes it from the launch arguments.
     */
    private final User user = new User("Player", UUID.fromString("4c3b1f7e-2a5d-4e8b-9f6a-1d2c3b4a5e6f"));
    private final ToastManager toastManager = new ToastManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Created once, by Main; {@code withWindow} opens a real GLFW window. */
    public Minecraft(boolean withWindow) {
        window = new Window(withWindow);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The local player's connection; null outside a world. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ZERO;
    }

    public User getUser() {
        return user;
    }

    public String getLaunchedVersion() {
        // This is fixed here; the game returns the version it was launched as.
        return "26.1";
    }

    /** The stand-in has no GPU device, so no window surface. */
    public GpuSurface windowSurface() {
        return null;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    /** Queues the task; it runs on the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the queued tasks (Main.tick). */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /**
     * Closes the open screen ({@code removed}), then opens the new one at the scaled window size
     * and fires {@link ScreenEvents#AFTER_INIT}; null leaves no screen open.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        Main.print("[SCREEN] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        // Null always leaves no screen here; the game opens its title screen instead when no level
        // is loaded.
        if (screen == null) return;
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        screen.init(width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, width, height);
    }
}
