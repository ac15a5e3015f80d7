// Stand-in for Forge's IEventBus (host: Forge 47's event bus); a plain bus that dispatches by the
// event type each listener takes.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers the static @SubscribeEvent methods of a class, or the instance methods of an object. */
    void register(Object target);

    boolean post(Event event);

    static IEventBus create() {
        return new Bus();
    }

    final class Bus implements IEventBus {
        private final List<Consumer<Event>> listeners = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override public <T extends Event> void addListener(Consumer<T> listener) {
            listeners.add((Consumer<Event>) (Consumer<?>) listener);
        }

        @Override public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> type = statics ? (Class<?>) target : target.getClass();
            for (Method method : type.getMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class) || method.getParameterCount() != 1
                        || Modifier.isStatic(method.getModifiers()) != statics) continue;
                Class<?> eventType = method.getParameterTypes()[0];
                listeners.add(event -> {
                    if (!eventType.isInstance(event)) return;
                    try {
                        method.invoke(statics ? null : target, event);
                    } catch (InvocationTargetException ex) {
                        if (ex.getCause() instanceof RuntimeException r) throw r;
                        if (ex.getCause() instanceof Error e) throw e;
                        throw new IllegalStateException(ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                });
            }
        }

        @Override public boolean post(Event event) {
            for (Consumer<Event> listener : List.copyOf(listeners)) {
                try {
                    listener.accept(event);
                } catch (ClassCastException ex) {
                    // A lambda listener that takes another event type fails its cast before its own
                    // code runs: the failing frame is this bus (the lambda's frame is hidden).
                    StackTraceElement[] trace = ex.getStackTrace();
                    boolean mismatch = trace.length > 0 && (trace[0].getClassName().equals(Bus.class.getName())
                            || trace[0].getClassName().contains("$$Lambda"));
                    if (!mismatch) throw ex;
                }
            }
            return false;
        }
    }
}
