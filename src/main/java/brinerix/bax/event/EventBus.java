package brinerix.bax.event;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static event bus: one {@link EventHandler} per event class, created on first registration.
 * Events are dispatched by their exact class, so a handler for a superclass does not see
 * subclasses.
 */
public final class EventBus {

    /**
     * computeIfAbsent on a ConcurrentHashMap creates at most one EventHandler per class, even when
     * registrations race.
     */
    private static final Map<Class<?>, EventHandler<?>> HANDLERS = new ConcurrentHashMap<>();

    private EventBus() {}

    /**
     * Registers every method declared by the object's class (non-public ones too) that carries
     * {@link HandleEvent} and takes exactly one parameter, the event.
     */
    public static void register(Object instance) {
        for (Method method : instance.getClass().getDeclaredMethods()) {
            HandleEvent annotation = method.getAnnotation(HandleEvent.class);
            // Methods with any other parameter count are skipped without notice, and so are
            // annotated methods inherited from superclasses, because getDeclaredMethods lists only
            // this class's own.
            if (annotation == null || method.getParameterCount() != 1) continue;
            HANDLERS.computeIfAbsent(method.getParameterTypes()[0], k -> new EventHandler<>())
                    .register(instance, method, annotation);
        }
    }

    /**
     * Posts to the handlers of the event's class; a type that nobody handles does nothing.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaxEvent> void post(T event) {
        // The cast holds because every entry is keyed by the parameter type of the methods
        // registered in it.
        EventHandler<T> handler = (EventHandler<T>) HANDLERS.get(event.getClass());
        if (handler != null) handler.post(event);
    }
}
