/*
 * Bukkit plugin main class that lets staff put the server into downtime through chat commands.
 * onCommand matches each command label in its long and short form and checks a permission. It then
 * sets or clears the static flags held by EmergencyDowntimeplayerListener and kicks or messages
 * online players. The listener reads those same flags on every login. loadConfiguration runs first
 * in onEnable so the kick and warning messages read through getConfig() are present.
 */
package me.pelvatro.EmergencyDowntime;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class EmergencyDowntime extends JavaPlugin implements Listener {
	
	
	
	/**
	 * Shared with the listener, which logs refused logins through plugin.log.
	 */
	Logger log = Logger.getLogger("Minecraft"); //Console logger
	/**
	 * Holds the sender name from the last kick-all; the off command resets it to null.
	 */
	String playerexempt; // Buffer String for kickall
	/**
	 * Created during field initialisation, so its constructor stores this plugin in the listener's
	 * static field before onEnable registers it.
	 */
	private EmergencyDowntimeplayerListener playerlistener = new EmergencyDowntimeplayerListener(this);
	
	
	
	@Override
	public void onEnable() {
	 //Loads Config
	  loadConfiguration();
	  log.info("[EmergencyDowntime]has loaded config!");
	  
	//Label for enabling log
	 log.info("[EmergencyDowntime] is enabled and ready to start! v0.8");
	 
	//Registers player listener
	 getServer().getPluginManager().registerEvents(this.playerlistener, this);
	  
	}
	
	@Override
	public void onDisable() {
		
		log.info("[EmergencyDowntime] has been unloaded!"); //Tells console that plugin has properly been unloaded
		
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Command: Check
		if ((commandLabel.equalsIgnoreCase("downtime-check")) ||(commandLabel.equalsIgnoreCase("ed-check"))) {
			if (sender.hasPermission("emergencydowntime.check")){
				// Partial downtime also sets downtimefull, so this reports it as downtime too.
				if ((EmergencyDowntimeplayerListener.downtimefull == true) || (EmergencyDowntimeplayerListener.downtimekickall == true)){
					sender.sendMessage(ChatColor.GOLD + "Server Status: " + ChatColor.RED + " Server under downtime!");
				} else {
					sender.sendMessage(ChatColor.GOLD + "Server Status:" + ChatColor.RED + " Server is not under downtime!");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
		}
		
		// Command: Kick All
		if ((commandLabel.equalsIgnoreCase("downtime-kickall")) ||(commandLabel.equalsIgnoreCase("ed-kickall"))) {
			if (sender.hasPermission("emergencydowntime.kickall")){
				
				sender.sendMessage(ChatColor.GOLD + "You have kicked everybody out of the server!");
				// kickallmethod keeps this player online and logs the name. Turning downtime off
				// clears it.
				playerexempt = sender.getName();
				// Set before the kick so anyone reconnecting is refused at login, whether or not
				// they have the exempt permission.
				EmergencyDowntimeplayerListener.downtimekickall = true;
				
				this.kickallmethod();
				
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
		}
		
		// Command: Ver
		if ((commandLabel.equalsIgnoreCase("downtime-ver")) ||(commandLabel.equalsIgnoreCase("ed-ver"))) {
			sender.sendMessage(ChatColor.GOLD + "This server is using EmergencyDowntime Beta Build 3!");
		}
		
		// Command: Partial
		if ((commandLabel.equalsIgnoreCase("downtime-partial")) || (commandLabel.equalsIgnoreCase("ed-partial"))) {
			if (sender.hasPermission("emergencydowntime.partial")){
				sender.sendMessage(ChatColor.GOLD + "You have turned on partial downtime!");
				this.downtimepartial();
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
		}
		
		// Command: Turn downtime off
		if ((commandLabel.equalsIgnoreCase("downtime-off")) || (commandLabel.equalsIgnoreCase("ed-off"))) {
			if (sender.hasPermission("emergencydowntime.off")) {
				sender.sendMessage(ChatColor.GOLD + "You have turned off downtime!");
				// Clearing both flags ends full, partial and kick-all modes at once, since partial
				// downtime shares downtimefull.
				EmergencyDowntimeplayerListener.downtimefull = false;
				EmergencyDowntimeplayerListener.downtimekickall = false;
				if (playerexempt != null) { playerexempt = null;
				}
			
				log.info("[EmergencyDowntime] Downtime has been disabled by a OP!");
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
		}
			
		
		
		
		
		
		// Command: Turn Full Downtime on
		if ((commandLabel.equalsIgnoreCase("downtime-full")) || (commandLabel.equalsIgnoreCase("ed-full"))) {
			if (sender.hasPermission("emergencydowntime.full")) {
				// The flag is set before kicking so kicked players who try to rejoin are refused
				// by the listener.
				EmergencyDowntimeplayerListener.downtimefull = true;

				sender.sendMessage(ChatColor.GOLD + "You have turned on full downtime!");
				Player players[] = Bukkit.getServer().getOnlinePlayers();
			    // An empty server only skips the kick loop and logs; downtime stays on.
			    if(players.length == 0){
			    	log.info("[EmergencyDowntime] No players online! Skipping kick!");
			    } else {
			    	kickplayers();
			    }
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
		}
		
		
		
		
		
		
		// Always true, so Bukkit never prints the command's usage text, even when the sender
		// lacked permission.
		return true;
	}
	
	private void kickplayers() {
	//This kicks all players that are currently on at the time of /downtime-full
		for (Player player : getServer().getOnlinePlayers()) {
			// Players with the exempt permission stay online and get the OPExempt message instead
			// of a kick.
			if (player.hasPermission("emergencydowntime.exempt")){
				player.sendMessage(getConfig().getString("OPExempt"));
			} else {
				player.kickPlayer(getConfig().getString("Kickmessage"));
			}
		}
	}
	
	private void kickallmethod() {
		//Kicks every online player but the one who used /downtime-kickall, and logs that player
		for (Player player : getServer().getOnlinePlayers()) {
			if (player.getName() == playerexempt){
				this.log.info("[EmergencyDowntime] " + playerexempt + " has kicked everyone out of the server!");
			} else {
				player.kickPlayer(getConfig().getString("Kickmessage"));
			}
		}
	}
	
	public void loadConfiguration() {
		//Keeps all the config Strings
		String Kickmsg = "Kickmessage";
		String OPExem = "OPExempt";
		String partialmsg = "PartialDowntimeMsg";
		String OPWarn = "OPWarning";
			
		//Loads default config
		getConfig().addDefault(Kickmsg, "Server needs downtime! Come back later!");
		getConfig().addDefault(OPExem, "As op you may remain in the Server while it is in downtime!");
		getConfig().addDefault(partialmsg, "Server is in partial lockdown! If you leave you may not be allowed to re-enter!");
		getConfig().addDefault(OPWarn, "Warning: Server is in downtime!");
		
		// With copyDefaults(true), saveConfig writes any key missing from the file and keeps
		// values already set. These four keys must match the names passed to getString elsewhere.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
		
	private void downtimepartial() {
		//This function also sends the partial downtime message when enabled.
		EmergencyDowntimeplayerListener.downtimefull = true;
		
		// Only messages current players and kicks no one, but later logins are filtered as in full
		// downtime because downtimefull is set.
		for (Player player : getServer().getOnlinePlayers()) {
			player.sendMessage(getConfig().getString("PartialDowntimeMsg"));
		}
	}

}
