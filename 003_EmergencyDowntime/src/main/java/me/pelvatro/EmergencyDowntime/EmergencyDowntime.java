/*
 * Bukkit plugin that lets permitted senders put the server into one of three downtime modes by
 * command, and then kicks or warns players to match. The active modes are kept in static flags on
 * the player listener. onEnable writes the default messages into the config first, then registers
 * the listener for join and kick events. Each command checks its own permission node and sets the
 * shared flags. Full and kickall modes kick online players at once, and the listener applies the
 * same flags to later joins. downtime-off clears every flag and the kickall exempt name.
 */
package me.pelvatro.EmergencyDowntime;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class EmergencyDowntime extends JavaPlugin {
	
	/**
	 * Shared with the listener, which logs its kicks through plugin.log.
	 */
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Name of the sender who last ran downtime-kickall; kickallmethod spares the online player
	 * with exactly this name, and downtime-off resets it to null.
	 */
	String playerexempt;
	
	//Register ur listener(s)
	private EmergencyDowntimeplayerListener playerlisten = new EmergencyDowntimeplayerListener(this);
	
	@Override
	public void onEnable()
	{			
		//Config creation stuff
		loadConfiguration();
		log.info("[EmergencyDowntime]has loaded config!");
		
		//Register ur events!
        
		log.info("[EmergencyDowntime] is enabled and ready to start! v1.0.0");
		// The listener was built when this object's fields were set up, so its static plugin
		// reference is already in place when joins arrive.
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_JOIN, this.playerlisten, Event.Priority.Highest, this);
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_KICK, this.playerlisten, Event.Priority.Highest, this);
	}
 
 	@Override
	public void onDisable()
 	{
 		log.info("[EmergencyDowntime] has been unloaded!");
	}
	
 	@Override
  	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
 	{
 	
 		// Labels are compared case-insensitively in separate if blocks, and at most one can match;
 		// the method returns true for every label, so Bukkit never shows usage text.
 		if(commandLabel.equalsIgnoreCase("downtime-check"))
 		{
 			if(sender.hasPermission("emergencydowntime.check"))
 			{
 		 		// Full, kickall and partial downtime each count.
 		 		if((EmergencyDowntimeplayerListener.downtimefull == false)&&(EmergencyDowntimeplayerListener.downtimekickall == false)&&(EmergencyDowntimeplayerListener.downtimepartial == false))
 		 		{
 		 			sender.sendMessage(ChatColor.GOLD + "Server Status:" + ChatColor.RED + "Server is not under downtime!");
 				}
 				else
 				{
 					sender.sendMessage(ChatColor.GOLD + "Server Status: " + ChatColor.RED + "Server under downtime!");
 				}
 			}
 			else
 			{
 				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
 			}
 		}
 		if(commandLabel.equalsIgnoreCase("downtime-kickall"))
 		{
 			if(sender.hasPermission("emergencydowntime.kickall"))
 			{	
 				sender.sendMessage(ChatColor.GOLD + "You have kicked everybody out of the server!");
 				// Stored before the kick loop runs, because kickallmethod reads it to spare the
 				// sender; a sender whose name matches no online player spares no one.
 				playerexempt = sender.getName();
 				EmergencyDowntimeplayerListener.downtimekickall = true;
 				// Kicks every online player but the sender, and logs the sender's name.
 				kickallmethod();
 			}
 			else
 			{
 				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
 			}
 		}
 		if(commandLabel.equalsIgnoreCase("downtime-ver"))
 		{
 			sender.sendMessage(ChatColor.GOLD + "This server is using EmergencyDowntime Beta Build 3!");
 		}
 		if(commandLabel.equalsIgnoreCase("downtime-partial"))
 		{
 			if(sender.hasPermission("emergencydowntime.partial"))
 			{
 				sender.sendMessage(ChatColor.GOLD + "You have turned on partial downtime!");
 				// Partial mode kicks no one now; it only warns online players, while the listener
 				// turns away non-exempt joiners.
 				downtimepartial();
 			}
 			else
 			{
 				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
 			}
 			
 		}
 		if(commandLabel.equalsIgnoreCase("downtime-off"))
 		{
 			if(sender.hasPermission("emergencydowntime.off"))
 			{
 				sender.sendMessage(ChatColor.GOLD + "You have turned off downtime!");
 				// Clearing all three flags makes both the check command and the join listener
 				// treat the server as normal again.
 				EmergencyDowntimeplayerListener.downtimefull = false;
 				EmergencyDowntimeplayerListener.downtimekickall = false;
 				EmergencyDowntimeplayerListener.downtimepartial = false;
 				playerexempt = null;
 				log.info("[EmergencyDowntime] Downtime has been disabled by a OP!");
 			}
 			else
 			{
 				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
 			}
 		}
 		if(commandLabel.equalsIgnoreCase("downtime-full"))
 		{
 			if(sender.hasPermission("emergencydowntime.full"))
 			{
 				// The flag is set before the kick, so kicked players who try to rejoin are stopped
 				// by the listener unless they are exempt.
 				EmergencyDowntimeplayerListener.downtimefull = true;
 				sender.sendMessage(ChatColor.GOLD + "You have turned on full downtime!");
 				Player[] onlinePlayers = Bukkit.getServer().getOnlinePlayers();
 				
 				// With no one online the loop would do nothing; this branch only adds a log line.
 				if(onlinePlayers.length==0)
 				{
 					log.info("[EmergencyDowntime] No players online! Skipping kick!");	
 				}
 				else
 				{
 					kickplayers();
 				}
 			}
 			else
 			{
 				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
 			}
 		}
 		return true;
 	
 	}
 	
 	/**
 	 * Exemption comes from the emergencydowntime.exempt permission, not from who ran the command;
 	 * exempt players get the OPExempt message instead of a kick.
 	 */
 	private void kickplayers()
 	{
 		//Used to check ENABLING of downtime and kicks all online players except for exempt ones
 		//Exempt players get a string to let them know that the server is in downtime
 		for (Player player:getServer().getOnlinePlayers()) 
 		{
 			if(player.hasPermission("emergencydowntime.exempt"))
 			{
 				player.sendMessage(this.getConfig().getString("OPExempt"));
 			}
 			else
 			{
 				player.kickPlayer(this.getConfig().getString("Kickmessage"));
 			}
 		}
 	}
 	
 	private void kickallmethod()
 	{
 		//Kicks everyone online but whoever enabled kickall, and logs that player
 		for (Player player:getServer().getOnlinePlayers()) 
 		{
 			// Case-sensitive match against playerexempt; that player stays online and is logged as
 			// the one who cleared the server.
 			if(player.getName().equals(playerexempt))
 			{
 				log.info("[EmergencyDowntime] " + playerexempt + " has kicked everyone out of the server!");
 			}
 			else
 			{
 				player.kickPlayer(this.getConfig().getString("Kickmessage"));
 			}
 		}
 	}
 	
 	public void loadConfiguration()
 	{
 		//Config creation
 		String path = "Kickmessage";
 		String path2 = "OPExempt";
 		String path3 = "PartialDowntimeMsg";
 		String path4 = "OPWarning";
 		
		getConfig().addDefault(path, "Server needs downtime! Come back later!");
		getConfig().addDefault(path2, "As op you may remain in the Server while it is in downtime!");
		getConfig().addDefault(path3, "Server is in partial lockdown! If you leave you may not be allowed to re-enter!");
		getConfig().addDefault(path4, "Warning: Server is in downtime!");
		// addDefault alone only supplies fallback values; copyDefaults with saveConfig writes any
		// missing keys to the config file and keeps values already there.
		getConfig().options().copyDefaults(true);
		saveConfig();
 	}
 	
 	private void downtimepartial()
 	{
 		//Turns on partial downtime and warns everyone online
 		EmergencyDowntimeplayerListener.downtimepartial = true;
 		
 		// Every online player gets the warning, exempt or not.
 		for(Player player:getServer().getOnlinePlayers())
 		{
 			player.sendMessage(this.getConfig().getString("PartialDowntimeMsg"));
 		}
 		
 	}
}
