// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: the running stand-in server.
package org.bukkit;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}
}
