// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: events, and the older registration's names.
package org.bukkit.event;

public abstract class Event {
	public enum Type {
		PLAYER_JOIN, PLAYER_KICK
	}

	public enum Priority {
		Highest
	}
}
