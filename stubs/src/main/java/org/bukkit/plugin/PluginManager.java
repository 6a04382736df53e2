// Stand-in for the Paper API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info, Class<?> type) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Public methods only; Paper also takes private handlers declared on the class.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, info, m.getParameterTypes()[0]));
        }
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    // Like the real server, a handler's exception is logged and the event goes on to the others.
    public <T extends Event> T callEvent(T event) {
        for (Handler h : handlers) {
            // Paper refuses handlers for classes without a handler list, such as PlayerEvent.
            if (!h.type.isInstance(event) || (h.info.ignoreCancelled() && event.isCancelled())) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }
}
