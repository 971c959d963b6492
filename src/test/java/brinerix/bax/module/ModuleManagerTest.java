/*
 * Checks that starting the client registers each @BaxModule class on the event bus once if it has
 * a @HandleEvent method and not at all otherwise, and that the client command callbacks build the
 * expected command tree. The test boots the host, reads the bus's private static handler map by
 * reflection and groups the registered instances by class. It then compares those groups with the
 * module classes found by scanning the compiled classes, and finally replays command registration
 * into a fresh dispatcher.
 */
package brinerix.bax.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

import brinerix.bax.TestHost;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.EventHandler;
import brinerix.bax.event.HandleEvent;

class ModuleManagerTest {

    @Test
    void startRegistersEveryModuleOnceAndBuildsTheCommandTree() throws Exception {
        TestHost.boot();
        // The bus has no read access, so its handler map is read as it stands after the start.
        Map<Class<?>, Set<Object>> registered = new HashMap<>();
        // Each map value is an EventHandler whose private "handlers" list holds entries, each with
        // an "instance" field; collecting those into per-class sets counts distinct instances, so
        // a module subscribed to several events still counts once.
        for (Object handler : ((Map<?, ?>) read(null, EventBus.class, "HANDLERS")).values()) {
            for (Object entry : (List<?>) read(handler, EventHandler.class, "handlers")) {
                Object module = read(entry, entry.getClass(), "instance");
                registered.computeIfAbsent(module.getClass(), c -> new HashSet<>()).add(module);
            }
        }
        List<Class<?>> modules = moduleClasses();
        // The supplier prints the classes found only when the count of 19 does not match.
        assertEquals(19, modules.size(), modules::toString);
        for (Class<?> module : modules) {
            // Modules without handlers work through what their constructors register (Commands: the tree below).
            boolean handles = Arrays.stream(module.getDeclaredMethods()).anyMatch(m -> m.isAnnotationPresent(HandleEvent.class));
            // getOrDefault with an empty set gives 0 for a class never registered, so a module
            // without handlers passes and a handler module missing from the bus fails with its
            // class name.
            assertEquals(handles ? 1 : 0, registered.getOrDefault(module, Set.of()).size(), module.getName());
        }

        CommandDispatcher<FabricClientCommandSource> tree = new CommandDispatcher<>();
        // Fires every registered command callback at once and passes null as the build context, so
        // the callbacks must build these nodes without it.
        ClientCommandRegistrationCallback.EVENT.invoker().register(tree, null);
        LiteralArgumentBuilder<FabricClientCommandSource> bax = tree.getRoot().getChild("bax");
        for (String sub : List.of("npc", "auto", "gui")) assertNotNull(bax.getChild(sub), sub);
        assertNotNull(tree.getRoot().getChild("lava"));
    }

    /**
     * Looks the field up on exactly the given type, not on its supertypes, and makes it accessible
     * first; a null owner reads a static field, as for HANDLERS.
     */
    private static Object read(Object owner, Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Every class in the mod's build that carries @BaxModule. */
    private static List<Class<?>> moduleClasses() throws Exception {
        // The code source location of BaxModule is the root of the compiled classes, and the walk
        // below treats it as a directory.
        Path root = Path.of(BaxModule.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("brinerix"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // For example brinerix/bax/module/Foo.class, relative to the root, becomes
                // brinerix.bax.module.Foo.
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                // Passing false loads each class without running its static initializers, so the
                // scan itself starts no module code.
                Class<?> type = Class.forName(name, false, BaxModule.class.getClassLoader());
                if (type.isAnnotationPresent(BaxModule.class)) found.add(type);
            }
        }
        return found;
    }
}
