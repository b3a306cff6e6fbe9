// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins.
package org.bukkit.event;

public interface Listener {
}
