// Stand-in for the Hypixel Mod API (not the real library): keeps handlers and subscriptions, records what the client sends, and lets the server side hand packets to the handlers.
package net.hypixel.modapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.main.Main;

public class HypixelModAPI {
    private static final HypixelModAPI INSTANCE = new HypixelModAPI();

    private final Map<Class<?>, List<Consumer<Object>>> handlers = new ConcurrentHashMap<>();
    /** The event packets subscribed to. */
    public final Set<Class<?>> subscriptions = ConcurrentHashMap.newKeySet();
    /** What the client has sent, in order. */
    public final List<Object> sent = Collections.synchronizedList(new ArrayList<>());

    public static HypixelModAPI getInstance() {
        return INSTANCE;
    }

    public boolean subscribeToEventPacket(Class<?> packetClass) {
        return subscriptions.add(packetClass);
    }

    @SuppressWarnings("unchecked")
    public <T> void createHandler(Class<T> packetClass, Consumer<T> handler) {
        handlers.computeIfAbsent(packetClass, c -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) handler);
    }

    public boolean sendPacket(Object packet) {
        sent.add(packet);
        Main.print("[SERVER] " + packet.getClass().getSimpleName());
        // This is always true here; the real API returns false when the packet could not be sent.
        return true;
    }

    /** Server side (host or test): hands a clientbound packet to the handlers of its class. */
    public void handle(Object packet) {
        handlers.getOrDefault(packet.getClass(), List.of()).forEach(h -> h.accept(packet));
    }
}
