// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: handlers run from the first to the last.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL, HIGHEST
}
