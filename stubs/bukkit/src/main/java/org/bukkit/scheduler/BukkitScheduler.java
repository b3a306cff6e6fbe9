// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: delayed tasks on the server's thread, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private record Task(JavaPlugin plugin, long due, Runnable task) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long now;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, now + delay, task));
	}

	/** Drops every task of the plug-in that has not run yet. */
	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin() == plugin);
	}

	/** Advances the server's clock tick by tick, running each task as it falls due. */
	public void tick(long ticks) {
		for (long end = now + ticks; now < end;) {
			now++;
			for (Task task : List.copyOf(tasks)) {
				if (task.due() <= now) {
					tasks.remove(task);
					task.task().run();
				}
			}
		}
	}
}
