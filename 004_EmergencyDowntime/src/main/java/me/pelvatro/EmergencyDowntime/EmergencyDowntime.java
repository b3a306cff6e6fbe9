/*
 * Runs a server downtime switch: each command flips one of the listener's static flags, and the
 * listener reads those flags on every login and block click to refuse or cancel them. Full and
 * partial downtime both set the same full flag, so they differ only in that full also kicks online
 * players without the exempt permission while partial just warns them. Kick-all remembers the
 * sender's name, sets its own flag and kicks every other online player. Only the full flag can
 * outlive a restart, through the config key reload, which onEnable reads after the defaults are
 * loaded.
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
	 * Built during field setup, so its constructor stores this plugin in the listener's static
	 * field before onEnable registers it for events.
	 */
	private  EmergencyDowntimeplayerListener playerlistener = new EmergencyDowntimeplayerListener(this);

	/**
	 * Package-visible so the listener can write its login messages through the same logger.
	 */
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Name of the player spared by kick-all; set just before the kick loop and cleared by the off
	 * command.
	 */
	String playerexempt;


	public void onEnable() {
		// Defaults must be in place before the reload key is read below; on a fresh config that
		// key comes back false.
		loadConfiguration();
		log.info("[EmergencyDowntime]has loaded config!");
		log.info("[EmergencyDowntime] is enabled and ready to start! v0.11.5");
		getServer().getPluginManager().registerEvents(playerlistener, this);
		
		// Restores only full downtime; kick-all and build blocking always start off after an
		// enable.
		if(getConfig().getBoolean("reload")){
			EmergencyDowntimeplayerListener.downtimefull = true;

		}
		}

	public void onDisable() {
		log.info("[EmergencyDowntime] has been unloaded!");

	}
	/**
	 * Each label is tested in its own if block, and the method returns true in every case, so an
	 * unknown or refused command never makes the server print the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (commandLabel.equalsIgnoreCase("downtime-build") || commandLabel.equalsIgnoreCase("ed-build")) {
			if (sender.hasPermission("emergencydowntime.build")) {
				// Sets the flag with no reply to the sender; only block interactions are affected,
				// and logins still go through.
				EmergencyDowntimeplayerListener.downtimebuild = true;
			}
		}
		
		if (commandLabel.equalsIgnoreCase("downtime-reload") || commandLabel.equalsIgnoreCase("ed-reload")) {
			if (sender.hasPermission("emergencydowntime.reload")) { // Enables downtime that persists across reloads via the config.
				// Persisting is allowed only while the full flag is already set, because onEnable
				// restores just that flag; for example after ed-kickall alone this branch refuses.
				if(EmergencyDowntimeplayerListener.downtimefull){
					getConfig().set("reload", true);
					saveConfig();
					sender.sendMessage("Persistant downtime after reloading has been enabled.");
					log.info("[EmergencyDowntime] Persistant downtime has been enabled.");
				}else{
					sender.sendMessage("Full downtime must be enabled before allowing persistant downtime reloading!");
				}}

		}
		
		if (commandLabel.equalsIgnoreCase("downtime-check") || commandLabel.equalsIgnoreCase("ed-check")) {
			if (sender.hasPermission("emergencydowntime.check")) {
				if (EmergencyDowntimeplayerListener.downtimefull || EmergencyDowntimeplayerListener.downtimekickall) //Takes the boolean of both downtimefull and kickall. Display accordingly.
				{
					sender.sendMessage(ChatColor.GOLD + "Server Status: " + ChatColor.RED + " Server under downtime!");
				}
				else
				{
					sender.sendMessage(ChatColor.GOLD + "Server Status:" + ChatColor.RED + " Server is not under downtime!");
				}
				}else{
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
		}
		if (commandLabel.equalsIgnoreCase("downtime-help") || commandLabel.equalsIgnoreCase("ed-help")) {
			if (sender.hasPermission("emergencydowntime.help")) {
				sender.sendMessage(ChatColor.UNDERLINE + "COMMANDS"); // Simply just displays help menu to player
				sender.sendMessage(ChatColor.RED + "/ed-check  ~ Check if server is in downtime.");
				sender.sendMessage(ChatColor.RED + "/ed-help ~ Help for EmergencyDowntime.");
				sender.sendMessage(ChatColor.RED + "/ed-kickall  ~ Kick EVERYBODY in the server and keep them out.");
				sender.sendMessage(ChatColor.RED + "/ed-ver  ~ Check what version of EmergencyDowntime you are running!");
				sender.sendMessage(ChatColor.RED + "/ed-partial  ~Allows current players to play, but blocks entry to server.");
		        sender.sendMessage(ChatColor.RED + "/ed-off ~ Turn off any type of downtime! ");
		         sender.sendMessage(ChatColor.RED + "/ed-full ~ Kick non-ops and stop them from entering!");
		         sender.sendMessage(ChatColor.RED + "/ed-reload ~ Enable persistant reloading");
		}
	

		}
		
		if (commandLabel.equalsIgnoreCase("downtime-kickall") || commandLabel.equalsIgnoreCase("ed-kickall")){
			if (sender.hasPermission("emergencydowntime.kickall")) {
				sender.sendMessage(ChatColor.GOLD + "You have kicked everybody out of the server!");
				
				// Must be stored before kickallmethod, which kicks every online player but this one.
				playerexempt = sender.getName();
				// From now on every login is refused, including exempt players.
				EmergencyDowntimeplayerListener.downtimekickall = true; //makes the server kick players if they reconnect.
				kickallmethod();

			}else{
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
		}
}
		
		if (commandLabel.equalsIgnoreCase("downtime-ver") || commandLabel.equalsIgnoreCase("ed-ver")) {
			sender.sendMessage(ChatColor.GOLD + "This server is using EmergencyDowntime Beta, Build 11.5!");
		}
		
		// Partial sets the same flag as full but kicks nobody, so current players stay and only
		// new logins without the exempt permission are refused.
		if (commandLabel.equalsIgnoreCase("downtime-partial") || commandLabel.equalsIgnoreCase("ed-partial")) {
			if (sender.hasPermission("emergencydowntime.partial"))
			{
				sender.sendMessage(ChatColor.GOLD + "You have turned on partial downtime!");
				downtimepartial(); //method will partial the server........
			}else{
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
			}
			
		if (commandLabel.equalsIgnoreCase("downtime-off") || commandLabel.equalsIgnoreCase("ed-off")) {
			if (sender.hasPermission("emergencydowntime.off"))
			{
				sender.sendMessage(ChatColor.GOLD + "You have turned off downtime!");
				// Clearing all three flags and writing reload false together keep the next enable
				// from bringing full downtime back.
				EmergencyDowntimeplayerListener.downtimefull = false;
				EmergencyDowntimeplayerListener.downtimekickall = false;
				EmergencyDowntimeplayerListener.downtimebuild = false;
				getConfig().set("reload", false);
				saveConfig();
				
				if (playerexempt != null){
					playerexempt = null;
				}

				log.info("[EmergencyDowntime] Downtime has been disabled by a OP!");
				
			}else{
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
			}
		
		if(commandLabel.equalsIgnoreCase("downtime-full") || commandLabel.equalsIgnoreCase("ed-full")){
			if (sender.hasPermission("emergencydowntime.full"))
			{
				EmergencyDowntimeplayerListener.downtimefull = true;
				sender.sendMessage(ChatColor.GOLD + "You have turned on full downtime!");
				// The empty check only skips the loop and logs; the flag is already set, so later
				// logins are refused either way.
				Player[] onlinePlayers = Bukkit.getServer().getOnlinePlayers();
				if(onlinePlayers.length == 0){
					log.info("[EmergencyDowntime] No players online! Skipping kick!");
				}else{
				kickplayers(); //method will kick the players without the exempt permission.
				}
			}else{
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");
			}
		}
		return true;
		}


	/**
	 * addDefault plus copyDefaults writes any missing keys into the saved config while leaving
	 * values the admin already set untouched.
	 */
	public void loadConfiguration() {
		String path = "Kickmessage";
		String path2 = "OPExempt";
		String path3 = "PartialDowntimeMsg";
		String path4 = "OPWarning";
		getConfig().addDefault(path, "Server needs downtime! Come back later!");
		getConfig().addDefault(path2, "As op you may remain in the Server while it is in downtime!");
		getConfig().addDefault(path3, "Server is in partial lockdown! If you leave you may not be allowed to re-enter!");
		getConfig().addDefault(path4, "Warning: Server is in downtime!");
		getConfig().addDefault("reload", false); //used to persistant downtime after reloading when downtime is enabled.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
	}
	
	/**
	 * Exempt players are told they may stay; everyone else is kicked with the configured
	 * Kickmessage.
	 */
	private void kickplayers(){
		for (Player player : getServer().getOnlinePlayers()) {
			if (player.hasPermission("emergencydowntime.exempt")) {
				player.sendMessage(getConfig().getString("OPExempt"));
				
			}else{
				player.kickPlayer(getConfig().getString("Kickmessage"));
				
		}	
	}
		}
		private void kickallmethod(){ //kicks everyone but the online player who ran the kick-all command, and logs that player
			for (Player player : getServer().getOnlinePlayers()) { 
				// Compares by exact name, so if the sender is not an online player nobody is
				// spared and nothing is logged.
				if(player.getName().equals(playerexempt)){
			log.info("[EmergencyDowntime] " + playerexempt + " has kicked everyone out of the server!");
				}else{
					player.kickPlayer(getConfig().getString("Kickmessage"));
				}
		}
		}
		private void downtimepartial(){ //this method will message all players
			// Only the flag changes here; unlike kickplayers, nobody online is kicked.
			EmergencyDowntimeplayerListener.downtimefull = true;
			for (Player player : getServer().getOnlinePlayers()) { 
				player.sendMessage(getConfig().getString("PartialDowntimeMsg"));
			
			}
			
	}
		
	}
