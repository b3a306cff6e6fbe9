/*
 * Enforces the downtime flags that the plugin's commands set: logins are checked against kick-all
 * and full downtime, and block clicks against build blocking.
 */
package me.pelvatro.EmergencyDowntime;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class EmergencyDowntimeplayerListener implements Listener {
	public static EmergencyDowntime plugin;
	/**
	 * In-memory switches written by the plugin's commands; full is also set by partial downtime or
	 * by a true reload key at enable.
	 */
	public static boolean downtimefull = false;
	public static boolean downtimekickall = false;
	public static boolean downtimebuild = false;

	@EventHandler(priority = EventPriority.HIGHEST) //runs late so it overrides earlier handlers
	public void onPlayerLogin(PlayerLoginEvent event) {
		final Player player = event.getPlayer();
			// Kick-all refuses every login, exempt players included; disallow gets a null result,
			// so the setResult call right after supplies KICK_OTHER.
			if(downtimekickall){
				event.disallow(null, plugin.getConfig().getString("Kickmessage"));
				event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
				plugin.log.info("[EmergencyDowntime] " + player + " was kicked due to Downtime."); //tells console
			}
			
			// Checked separately from kick-all, so with both flags on a non-exempt login is
			// disallowed twice with the same message.
			if(downtimefull)
				if(!player.hasPermission("emergencydowntime.exempt")){
					event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, plugin.getConfig().getString("Kickmessage"));
					plugin.log.info("[EmergencyDowntime] " + player + " was kicked due to Downtime."); //tells console
					
				}
	}

	/**
	 * While downtime-build is on, a click on a block is cancelled and the player told why; a click
	 * in the air still goes through.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerInteraction(PlayerInteractEvent event) {
		if (downtimebuild) {
			if (event.hasBlock()) {
				event.setCancelled(true);
				event.getPlayer().sendMessage(ChatColor.RED + "Building/Destroying is currently disabled by the Admins. Please build later.");
			}
		}
	}
		
public EmergencyDowntimeplayerListener(EmergencyDowntime instance) {
		plugin = instance;
}		
		
	}
