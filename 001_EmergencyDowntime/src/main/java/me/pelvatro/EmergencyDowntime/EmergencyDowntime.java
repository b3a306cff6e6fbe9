/*
 * Bukkit plugin that lets operators lock players out during maintenance. On enable it writes
 * default messages to the config and registers one listener for player join and kick events. The
 * commands set or clear two static flags on that listener, which decide who may join, and kick
 * online players using the configured messages. The "downtime-off" command clears both flags.
 */
package me.pelvatro.EmergencyDowntime;

import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

/*Main Java File Plugin*/

public class EmergencyDowntime extends JavaPlugin {
	 Logger log = Logger.getLogger("Minecraft");
	 /**
	  * Name of the sender of "downtime-kickall", who stays online while everyone else is kicked;
	  * "downtime-off" resets it to null.
	  */
	 String playerexempt;
	 
	 /**
	  * The listener's constructor stores this instance in its static plugin field, which is how
	  * the listener reads the config and logger.
	  */
	 private EmergencyDowntimeplayerListener playerlisten = new EmergencyDowntimeplayerListener(this);

	public void onEnable() {
		// Config defaults are written before the listener is registered, so the message keys exist
		// before any join event reads them.
		loadConfiguration();
		log.info("[EmergencyDowntime]has loaded config!");
		log.info("[EmergencyDowntime] is enabled and ready to start! v1.0.0");
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_JOIN, playerlisten, Event.Priority.Highest, this);
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_KICK, playerlisten, Event.Priority.Highest, this);        
	  
	}
	public void onDisable() {
		
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		
		// Every command needs an operator sender; a non-op falls through to the final else and
		// gets false.
		if (commandLabel.equalsIgnoreCase("downtime-kickall") && sender.isOp()) {
			playerexempt = sender.getName();
			// The flag is set before the loop, so anyone who rejoins while others are being kicked
			// is caught by the join listener.
			EmergencyDowntimeplayerListener.downtimekickall = true;
			
			for(Player player: getServer().getOnlinePlayers()) {
				if (player.getName().equals(playerexempt)) {
					player.sendMessage("You have kicked everybody out of the server and stopped them from entering");
					log.info("[EmergencyDowntime] "+playerexempt+" has kicked everyone out of the server!");
					
				} else {
					player.kickPlayer(getConfig().getString("Kickmessage"));
				}
			}
		}
		else if (commandLabel.equalsIgnoreCase("downtime-ver") && sender.isOp()) {
			for(Player player: getServer().getOnlinePlayers()) {
			player.sendMessage("This server is using EmergencyDowntime Alpha Build 4.");
		}
		}
		else if(commandLabel.equalsIgnoreCase("downtime-partial") && sender.isOp()) {
			downtimepartial();
		}
		else if (commandLabel.equalsIgnoreCase("downtime-off") && sender.isOp()) {
			// Clearing both flags lets everyone join again.
			EmergencyDowntimeplayerListener.downtimefull = false;
			EmergencyDowntimeplayerListener.downtimekickall = false;
			playerexempt = null;
			log.info("[EmergencyDowntime] Downtime has been disabled by a OP!");
		}
		else if(commandLabel.equalsIgnoreCase("downtime-full") && sender.isOp()) {
				EmergencyDowntimeplayerListener.downtimefull = true;
			for(Player player: getServer().getOnlinePlayers()) {
				// Operators get the warning, while kickplayers messages them with OPExempt and
				// kicks the non-operators.
				if(player.isOp()) {
					player.sendMessage(this.getConfig().getString("OPWarning"));
				} 
				kickplayers();
			}
		}
			
		else {
			// Returning false makes Bukkit show the command's usage text.
			return false;
		
	}
		return true;
	}
	
	

	
	
	/**
	 * Operators stay online with the OPExempt message; every other online player is kicked with
	 * Kickmessage.
	 */
	private void kickplayers() {
		for(Player player: getServer().getOnlinePlayers())
			if(player.isOp()) {
				
				player.sendMessage(this.getConfig().getString("OPExempt"));
			} else	
			player.kickPlayer(this.getConfig().getString("Kickmessage"));
		
		
	}

	public void loadConfiguration() {
		String kickpath = "Kickmessage";
		String opexemptpath = "OPExempt";
		String partialpath = "PartialDowntimeMsg";
		String warningpath = "OPWarning";
		getConfig().addDefault(kickpath, "Server needs downtime! Come back later!");
		getConfig().addDefault(opexemptpath, "As op you may remain in the Server while it is in downtime!");
		getConfig().addDefault(partialpath, "Server is in partial lockdown! If you leave you may not be allowed to re-enter!");
		getConfig().addDefault(warningpath, "Warning: Server is in downtime!");
		// copyDefaults makes saveConfig write any missing keys while keeping values already in the
		// file.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	

		
		private void downtimepartial() {
			// This sets the same flag as "downtime-full", so later non-op joins are kicked, but
			// online players only get the notice.
			EmergencyDowntimeplayerListener.downtimefull = true;
			for(Player player: getServer().getOnlinePlayers()) {
				player.sendMessage(this.getConfig().getString("PartialDowntimeMsg"));
		}
		
		}

	
}
