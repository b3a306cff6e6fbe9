/*
 * Refuses logins while a downtime mode is on, using static flags that the plugin's command handler
 * sets and clears.
 */
package me.pelvatro.EmergencyDowntime;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class EmergencyDowntimeplayerListener implements Listener {
	
	/**
	 * Set by full and partial downtime; players with the exempt permission may still log in.
	 */
	public static boolean downtimefull = false;
	public static EmergencyDowntime plugin;
	/**
	 * Set by kick-all; refuses every login, exempt or not.
	 */
	public static boolean downtimekickall = false;

	/**
	 * LOWEST priority runs this handler first, so handlers at later priorities see the refusal and
	 * may change it.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerLogin(PlayerLoginEvent event){
			
	//This handles the player login while downtime is active.
			
		if (downtimekickall == true) {
			Player player = event.getPlayer();
			event.disallow(PlayerLoginEvent.Result.KICK_OTHER, plugin.getConfig().getString("Kickmessage"));
			plugin.log.info("[EmergencyDowntime] " + player.getName() + " was kicked due to Downtime.");
		}
			
		if (downtimefull == true) {
			Player player = event.getPlayer();
		
			// Exempt players get through with the OPWarning message; everyone else is refused with
			// the configured Kickmessage.
			if (player.hasPermission("emergencydowntime.exempt")) {
				player.sendMessage(plugin.getConfig().getString("OPWarning"));
			} else {
				event.disallow(PlayerLoginEvent.Result.KICK_OTHER, plugin.getConfig().getString("Kickmessage"));
				plugin.log.info("[EmergencyDowntime] " + player.getName() + " was kicked due to Downtime.");
			}
		}
	}
		
		public EmergencyDowntimeplayerListener(EmergencyDowntime plugin) {
			// The field is static, so every instance shares one plugin reference.
			EmergencyDowntimeplayerListener.plugin = plugin;
	}
}
