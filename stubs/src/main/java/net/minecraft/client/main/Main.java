// Stand-in for Minecraft's client start (not the real class): boots the mod as Fabric would, joins a
// stand-in world and runs the client loop on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import baxapi.BaxApiStub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class Main {
    /** Every line printed, in order (tests read it). */
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());

    private static CommandDispatcher<FabricClientCommandSource> commands;

    private Main() {}

    /**
     * Once per JVM: the Bax API stand-in when {@code bax.apiStub} names its data folder, Minecraft,
     * the entrypoints of fabric.mod.json, then the stand-in world (the local
     * player, listed in the tab list as on a real server).
     */
    public static synchronized void boot() {
        if (commands != null) return;
        String stub = System.getProperty("bax.apiStub");
        if (stub != null && System.getProperty("bax.api") == null) {
            try {
                String api = BaxApiStub.start(0, Path.of(stub, "npcs.json"), Path.of(stub, "labels.json"));
                System.setProperty("bax.api", api);
                System.setProperty("bax.feedbackUrl", api + "/feedback");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Minecraft mc = new Minecraft(System.getenv("DISPLAY") != null);
        JsonObject entrypoints = FabricLoader.getInstance().modJson().getAsJsonObject("entrypoints");
        for (Object e : entrypoints("main", entrypoints)) ((ModInitializer) e).onInitialize();
        for (Object e : entrypoints("client", entrypoints)) ((ClientModInitializer) e).onInitializeClient();

        ClientPacketListener connection = new ClientPacketListener();
        mc.level = new ClientLevel();
        GameProfile profile = new GameProfile(mc.getUser().getProfileId(), mc.getUser().getName());
        connection.getOnlinePlayers().add(new PlayerInfo(profile));
        mc.player = new LocalPlayer(mc.level, profile, connection);
        mc.level.addEntity(mc.player);
        mc.gameMode = new MultiPlayerGameMode();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, null, mc);
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, null);
    }

    private static List<Object> entrypoints(String kind, JsonObject entrypoints) {
        List<Object> found = new ArrayList<>();
        if (!entrypoints.has(kind)) return found;
        for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
            try {
                found.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                print("The " + kind + " entrypoint " + name.getAsString() + " is not there.");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }

    /** One client tick: the tasks queued by Minecraft.execute, the open screen's tick, then END_CLIENT_TICK. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        mc.runAllTasks();
        if (mc.screen != null) mc.screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    /** One frame: the HUD, then the open screen. */
    public static void frame() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.render(graphics, mc.getDeltaTracker());
        int scale = mc.getWindow().getGuiScale();
        if (mc.screen != null) {
            mc.screen.render(graphics, (int) (mc.mouseHandler.xpos() / scale), (int) (mc.mouseHandler.ypos() / scale), 0.0F);
        }
        mc.getWindow().updateDisplay();
    }

    /**
     * A line of standard input: "/…" typed in chat (a client command when the tree has its first
     * word, else sent to the server), "actionbar: …" an action-bar message
     * from the server, anything else a chat message from the server.
     */
    public static void input(String line) {
        Minecraft mc = Minecraft.getInstance();
        if (line.startsWith("/")) {
            String command = line.substring(1);
            if (commands.getRoot().getChild(command.split(" ")[0]) != null) {
                try {
                    commands.execute(command, mc.gui.getChat()::addMessage);
                } catch (IllegalArgumentException e) {
                    mc.gui.getChat().addMessage(Component.literal(e.getMessage()));
                } catch (RuntimeException | LinkageError e) {
                    // Reported in chat as the game does; ImGui's natives, absent on Arm, fail here.
                    mc.gui.getChat().addMessage(Component.literal("An unexpected error occurred trying to execute that command: " + e));
                }
            } else {
                mc.getConnection().sendCommand(command);
            }
            return;
        }
        boolean overlay = line.startsWith("actionbar:");
        Component message = Component.literal(overlay ? line.substring("actionbar:".length()).strip() : line);
        message = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, overlay);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        if (!overlay) mc.gui.getChat().addMessage(message);
    }

    /** A key press on the open screen: its allowKeyPress listeners, then its keyPressed. */
    public static void pressKey(int key) {
        Screen screen = Minecraft.getInstance().screen;
        KeyEvent event = new KeyEvent(key, 0, 0);
        if (screen != null && ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) {
            screen.keyPressed(event);
        }
    }

    /** A click at GUI coordinates on the open screen: its allowMouseClick listeners, then its mouseClicked. */
    public static void click(double x, double y, int button) {
        Screen screen = Minecraft.getInstance().screen;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
            screen.mouseClicked(event, false);
        }
    }

    /** A vertical wheel step at GUI coordinates on the open screen: beforeMouseScroll, then mouseScrolled. */
    public static void scroll(double x, double y, double amount) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return;
        ScreenMouseEvents.beforeMouseScroll(screen).invoker().beforeMouseScroll(screen, x, y, 0, amount);
        screen.mouseScrolled(x, y, 0, amount);
    }

    public static void print(String line) {
        System.out.println(line);
        OUTPUT.add(line);
    }

    /** Boots, then ticks 20 times a second taking a line of standard input a tick; at its end disconnects, stops and exits. */
    public static void main(String[] args) throws InterruptedException {
        boot();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean ended = new AtomicBoolean();
        Thread.ofPlatform().daemon().start(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            ended.set(true);
        });
        int grace = 0;
        for (boolean last = false; !last; ) {
            long start = System.nanoTime();
            String line = lines.poll();
            if (line != null) input(line);
            // After the input ends, one more second runs so that work it started can settle.
            else if (ended.get()) last = ++grace >= 20;
            tick();
            frame();
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        Minecraft mc = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        try {
            ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        } finally {
            System.exit(0);
        }
    }
}
