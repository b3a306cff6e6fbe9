// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: hands events to the registered handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Handler(Listener listener, Method method, EventHandler handler) {
	}

	private final List<Handler> handlers = new ArrayList<>();
	private final List<PlayerListener> joinListeners = new ArrayList<>();

	/** The older registration; no plug-in here handles PLAYER_KICK, so only PLAYER_JOIN is ever called. */
	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
		if (type == Event.Type.PLAYER_JOIN) {
			joinListeners.add((PlayerListener) listener);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null) {
				handlers.add(new Handler(listener, method, handler));
			}
		}
		handlers.sort(Comparator.comparing(h -> h.handler().priority()));
	}

	/** Calls each handler of the event's class, lowest priority first, then the older join listeners. */
	public void callEvent(Event event) {
		try {
			for (Handler h : handlers) {
				if (h.method().getParameterTypes()[0].isInstance(event)) {
					h.method().invoke(h.listener(), event);
				}
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (event instanceof PlayerJoinEvent join) {
			joinListeners.forEach(l -> l.onPlayerJoin(join));
		}
	}
}
