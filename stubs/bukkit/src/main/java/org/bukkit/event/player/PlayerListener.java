// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: the older registration's player listener.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
	public void onPlayerJoin(PlayerJoinEvent event) {
	}
}
