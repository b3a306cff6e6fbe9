/*
 * Handles player joins by applying the downtime flags set by the plugin's commands. The flags are
 * static, so every listener instance shares them.
 */
package me.pelvatro.EmergencyDowntime;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;

public class EmergencyDowntimeplayerListener extends PlayerListener {
	/**
	 * When set, non-op joiners are kicked and operators get the OPWarning message.
	 */
	public static boolean downtimefull = false;
	/**
	 * When set, every joiner is kicked, operators included.
	 */
	public static boolean downtimekickall = false;
	
	
	
	@Override
	public void onPlayerJoin(PlayerJoinEvent event) {
		 	//Kicks every joining player after the kickall command
		if(downtimekickall) {
			Player player = event.getPlayer();
				String kickmsg = plugin.getConfig().getString("Kickmessage");
				player.kickPlayer(kickmsg);
				plugin.log.info("[EmergencyDowntime] "+player.getName()+" was kicked due to Downtime.");
				// A null join message stops the join broadcast for a kicked player.
				event.setJoinMessage(null);
		
			} if (downtimefull) {
				
				// This check runs separately from the kickall one, so with both flags set one join
				// goes through both branches.
				Player player = event.getPlayer(); 
				
		if(player.isOp() == false) { 
			String kickmsg = plugin.getConfig().getString("Kickmessage");
			player.kickPlayer(kickmsg);
			plugin.log.info("[EmergencyDowntime] "+player.getName()+" was kicked due to Downtime.");
			event.setJoinMessage(null);
		} else {	
					player.sendMessage(plugin.getConfig().getString("OPWarning"));
		}
		
	}
			}

		
	
	public static EmergencyDowntime plugin;
	public EmergencyDowntimeplayerListener(EmergencyDowntime instance) {
		plugin = instance;
		
	}

}
