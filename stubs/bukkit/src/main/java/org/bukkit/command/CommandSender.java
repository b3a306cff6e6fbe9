// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: the console or a player.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class CommandSender {
	private final String name;
	private final boolean op;
	private final Set<String> permissions;
	/** Every message this sender was sent, in order. */
	public final List<String> messages = new ArrayList<>();

	public CommandSender(String name, boolean op, String... permissions) {
		this.name = name;
		this.op = op;
		this.permissions = Set.of(permissions);
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	/** Operators hold every permission. */
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println((this instanceof Player ? "[to " + name + "] " : "") + ChatColor.toAnsi(String.valueOf(message)));
	}
}
