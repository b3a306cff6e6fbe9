/*
 * Applies the downtime modes to joining players, using static flags set by the plugin's commands
 * and messages from the plugin's config. Kickall mode kicks every joiner, while full and partial
 * modes kick only players without emergencydowntime.exempt and warn the rest.
 */
package me.pelvatro.EmergencyDowntime;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;

public class EmergencyDowntimeplayerListener extends PlayerListener {
	
	public static boolean downtimefull = false;
	public static boolean downtimekickall = false;
	public static boolean downtimepartial = false;
	/**
	 * Static, and set by the constructor; join handling relies on the plugin having built this
	 * listener first, for config and log access.
	 */
	public static EmergencyDowntime plugin;
	
	public void onPlayerJoin(PlayerJoinEvent event) 
	{
		//Downtimekickall listener
		if(downtimekickall)
		{
			//Kicks player if player joins server with Downtime activated
			Player player = event.getPlayer();
			player.kickPlayer(plugin.getConfig().getString("Kickmessage"));
			plugin.log.info("[EmergencyDowntime] " + player.getName() + " was kicked due to Downtime.");
			// Clearing the join message hides the join broadcast for a player who is kicked
			// straight away.
			event.setJoinMessage(null);
		}

		//DowntimeFull Listener
		if(downtimefull || downtimepartial)
		{
			//Kicks player if player joins server with Downtime activated
			Player player = event.getPlayer();
			
			if(player.hasPermission("emergencydowntime.exempt"))
			{
				player.sendMessage(plugin.getConfig().getString("OPWarning"));	
			}
			else
			{
				player.kickPlayer(plugin.getConfig().getString("Kickmessage"));
				plugin.log.info("[EmergencyDowntime] " + player.getName() + " was kicked due to Downtime.");
				event.setJoinMessage(null);
			}
		}
	}
	public EmergencyDowntimeplayerListener(EmergencyDowntime plugin) {
		EmergencyDowntimeplayerListener.plugin = plugin;
	}
	
}
