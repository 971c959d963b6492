package brinerix.bax.event;

import java.lang.invoke.CallSite;
import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import brinerix.bax.Bax;
import brinerix.bax.data.HypixelData;
import brinerix.bax.data.Island;
import brinerix.bax.data.Location;
import brinerix.bax.module.BaxModule;

/**
 * Holds the registered listener methods for one event type.
 * Caches invocation via LambdaMetafactory for fast dispatch.
 */
public class EventHandler<T extends BaxEvent> {

    private static final MethodHandles.Lookup LOOKUP = MethodHandles.lookup();

    /**
     * Invoker function that calls the handler method on the instance.
     */
    @FunctionalInterface
    public interface EventInvoker {
        void invoke(Object instance, BaxEvent event) throws Throwable;
    }

    private static class HandlerEntry {
        final Object instance;
        final Method method;
        final EventInvoker invoker;
        final EventPriority priority;
        final boolean onlyOnSkyblock;
        final Island[] onlyOnIsland;
        final String[] onlyInLocation;
        final boolean receiveCancelled;

        HandlerEntry(Object instance, Method method, EventInvoker invoker, EventPriority priority,
                     boolean onlyOnSkyblock, Island[] onlyOnIsland, String[] onlyInLocation, boolean receiveCancelled) {
            this.instance = instance;
            this.method = method;
            this.invoker = invoker;
            this.priority = priority;
            this.onlyOnSkyblock = onlyOnSkyblock;
            this.onlyOnIsland = onlyOnIsland;
            this.onlyInLocation = onlyInLocation;
            this.receiveCancelled = receiveCancelled;
        }
    }

    /**
     * Copy-on-write lets post iterate safely while another thread registers; each add copies the
     * array.
     */
    private final CopyOnWriteArrayList<HandlerEntry> handlers = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a registration on one thread makes the next post on another thread re-sort.
     */
    private volatile boolean sorted = false;

    /**
     * Register a handler method. Builds a fast invoker via LambdaMetafactory.
     */
    public void register(Object instance, Method method, HandleEvent annotation) {
        EventInvoker invoker = buildInvoker(method);
        handlers.add(new HandlerEntry(
            instance, method, invoker,
            annotation.priority(),
            annotation.onlyOnSkyblock(),
            annotation.onlyOnIsland(),
            annotation.onlyInLocation(),
            annotation.receiveCancelled()
        ));
        // Forces post to re-sort before the next dispatch so the new entry lands in priority
        // order.
        sorted = false;
    }

    /**
     * Build a fast EventInvoker using MethodHandle + LambdaMetafactory.
     */
    private static EventInvoker buildInvoker(Method method) {
        // Assumes the handler takes exactly one parameter, the event; the lambda signature is
        // built from it.
        Class<?> eventType = method.getParameterTypes()[0];
        try {
            // A private lookup in the declaring class lets non-public handler methods be bound.
            MethodHandles.Lookup priv = MethodHandles.privateLookupIn(method.getDeclaringClass(), LOOKUP);
            MethodHandle impl = priv.unreflect(method);

            CallSite site = LambdaMetafactory.metafactory(
                priv,
                "invoke",
                MethodType.methodType(EventInvoker.class),
                MethodType.methodType(void.class, Object.class, BaxEvent.class),
                impl,
                MethodType.methodType(void.class, method.getDeclaringClass(), eventType)
            );

            return (EventInvoker) site.getTarget().invoke();
        } catch (Throwable t) {
            // Fallback to reflection
            Bax.LOGGER.warn("metafactory fail for {}.{}, using reflection: {}",
                method.getDeclaringClass().getSimpleName(), method.getName(), t.toString());
            // Reflection needs access forced for non-public methods; its exceptions arrive wrapped
            // in InvocationTargetException.
            method.setAccessible(true);
            return (inst, evt) -> method.invoke(inst, evt);
        }
    }

    /**
     * Post an event to all registered handlers.
     * Each handler runs in an isolated try-catch: a single throwing listener
     * never prevents other listeners from running.
     */
    @SuppressWarnings("unchecked")
    public void post(T event) {
        if (!sorted) {
            // Ascending by priority value, so lower values run first; the sort is stable, keeping
            // registration order among equal priorities.
            // The flag is set first, so a registration during the sort clears it again.
            sorted = true;
            handlers.sort(Comparator.comparingInt(h -> h.priority.getValue()));
        }

        // Location state is read once per post so every handler sees the same snapshot.
        boolean isSkyblock = HypixelData.isOnSkyblock();
        Island currentIsland = HypixelData.getCurrentIsland();
        Location currentLocation = HypixelData.getCurrentLocation();

        int errorCount = 0;
        for (HandlerEntry entry : handlers) {
            // Cancellation is rechecked per handler, so once an earlier handler cancels, later
            // ones without receiveCancelled are skipped.
            if (event instanceof CancellableBaxEvent ce) {
                if (ce.isCancelled() && !entry.receiveCancelled) continue;
            }
            if (entry.onlyOnSkyblock && !isSkyblock) continue;

            // An empty island list means no island filter.
            if (entry.onlyOnIsland.length > 0) {
                boolean match = false;
                for (Island island : entry.onlyOnIsland) {
                    if (island == currentIsland) { match = true; break; }
                }
                if (!match) continue;
            }

            if (entry.onlyInLocation.length > 0) {
                // With a location filter set and no known location the handler is skipped.
                if (currentLocation == null) continue;
                boolean match = false;
                String locName = currentLocation.getDisplayName();
                for (String loc : entry.onlyInLocation) {
                    if (loc.equals(locName)) { match = true; break; }
                }
                if (!match) continue;
            }

            try {
                entry.invoker.invoke(entry.instance, event);
            } catch (Throwable e) {
                // Only the first three failures per post are logged in full; the rest are only
                // counted.
                if (++errorCount <= 3) {
                    String className = entry.instance.getClass().getSimpleName();
                    // Try to grab the @BaxModule name to make the log easy to attribute
                    BaxModule annotation = entry.instance.getClass().getAnnotation(BaxModule.class);
                    String moduleName = (annotation != null && !annotation.value().isEmpty())
                            ? annotation.value() : className;
                    // Unwrap reflective wrapper exceptions
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    Bax.LOGGER.error("[{}] handler fail: {}.{}({}) -- {}",
                            moduleName, className, entry.method.getName(),
                            event.getClass().getSimpleName(),
                            cause.getMessage(), cause);
                }
            }
        }

        // One summary line for failures beyond three, e.g. five failures logs "+2 more".
        if (errorCount > 3) {
            Bax.LOGGER.error("+{} more handler errors for {}", errorCount - 3, event.getClass().getSimpleName());
        }
    }

    /**
     * Check if any handler exists.
     */
    public boolean hasHandlers() {
        return !handlers.isEmpty();
    }
}
