// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: a player who logs in to the stand-in server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public boolean online;
	/** The message this player was kicked or refused with; null while never kicked. */
	public String kickMessage;

	public Player(String name, boolean op, String... permissions) {
		super(name, op, permissions);
	}

	public String getDisplayName() {
		return getName();
	}

	public void kickPlayer(String message) {
		online = false;
		kickMessage = message;
		Bukkit.getServer().console.sendMessage(getName() + " was kicked: " + message);
	}

	@Override
	public String toString() {
		return getName();
	}
}
