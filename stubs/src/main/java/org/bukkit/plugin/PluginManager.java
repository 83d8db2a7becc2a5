// Stand-in for the Bukkit server API: the loaded plug-ins and the listeners that they register.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Every public @EventHandler method with one event parameter becomes a handler, kept in priority order. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /**
     * Hands the event to each handler of an enabled plug-in whose parameter type accepts it, by priority,
     * then in registration order; a handler that ignores cancelled events skips one already cancelled.
     */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            boolean skipped = handler.method().getAnnotation(EventHandler.class).ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (!skipped && handler.plugin().isEnabled() && handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                } catch (InvocationTargetException exception) {
                    throw new IllegalStateException("Handler " + handler.method() + " failed", exception.getCause());
                }
            }
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method) {
        EventPriority priority() {
            return method.getAnnotation(EventHandler.class).priority();
        }
    }
}
