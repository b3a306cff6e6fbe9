/*
 * A Bukkit plugin that puts a server into one of several downtime modes through the /ed command.
 * Four static flags hold the current mode. The login listener reads the full, partial and kickall
 * flags to refuse joins, and the interaction listener reads the build flag to cancel block use.
 * onCommand sets these flags either at once or from a delayed scheduler task, and /ed off clears
 * them all and cancels any pending tasks. The kick message is read from config and
 * colour-translated into a shared field, and a saved reload key lets full downtime resume on the
 * next enable.
 */
package me.pelvatro.EmergencyDowntime;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EmergencyDowntime extends JavaPlugin implements Listener {
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Name of the sender who ran /ed kickall; kickallmethod leaves this one player online.
	 */
	String playerexempt;
	/**
	 * The flags are static, so every instance and the scheduled tasks share them; full and partial
	 * both block logins of players who lack emergencydowntime.exempt.
	 */
	public static boolean downtimefull = false;
	/**
	 * Blocks every login, including players who have the exempt permission.
	 */
	public static boolean downtimekickall = false;
	public static boolean downtimepartial = false;
	/**
	 * While set, any interaction that involves a block is cancelled.
	 */
	public static boolean downtimebuild = false;
	/**
	 * The Kickmessage config value with & codes turned into colour codes; it is set in onEnable
	 * and refreshed before full-downtime kicks.
	 */
	String ConvertedUserColor;

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerLogin(final PlayerLoginEvent event) {
		final Player player = event.getPlayer();
		// Both checks run in turn, so with kickall and full both set, a player without the exempt
		// permission is disallowed twice with the same message.
		if (downtimekickall) {
			event.disallow(null, ConvertedUserColor);
			event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
			log.info("[EmergencyDowntime] " + player.getDisplayName()
					+ " was kicked due to Downtime.");
		}
		if (downtimefull || downtimepartial) {
			if (!player.hasPermission("emergencydowntime.exempt")) {
				event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
				event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ConvertedUserColor);
				log.info("[EmergencyDowntime] " + player.getDisplayName()
						+ " was kicked due to Downtime.");
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerInteraction(PlayerInteractEvent event) {
		if (downtimebuild) {
			// Only interactions on a block are cancelled, so clicks in the air still go through;
			// left and right clicks on a block are both stopped.
			if (event.hasBlock()) {
				event.setCancelled(true);
				event.getPlayer().sendMessage(
						ChatColor.RED
								+ "Building/Destroying is currently disabled by the Admins. Please build later.");
			}
		}
	}

	@Override
	public void onEnable() {
		loadConfiguration();
		log.info("[EmergencyDowntime]has loaded config!");
		getServer().getPluginManager().registerEvents(this, this);
		// A reload key saved as true by /ed reload brings full downtime back when the plugin
		// starts.
		if (getConfig().getBoolean("reload")) {
			downtimefull = true;
		}
		ConvertedUserColor = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("Kickmessage"));
	}

	@Override
	public void onDisable() {
		log.info("[EmergencyDowntime] has been unloaded!");
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		if (commandLabel.equalsIgnoreCase("ed")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.RED
						+ "For a list of commands use /ed help");
			} else if (args[0].equalsIgnoreCase("build")) {
				if (sender.hasPermission("emergencydowntime.build")) {
					// Only "/ed build off" re-enables building; "/ed build" with no argument or
					// with three or more arguments disables it, while any other single argument
					// such as "/ed build on" does nothing.
					if (args.length == 2) {
						if (args[1].equalsIgnoreCase("off")) {
							downtimebuild = false;
							log.info("[EmergencyDowntime] " + sender.getName()
									+ " has re-enabled building and destroying.");
							sender.sendMessage(ChatColor.GOLD
									+ "You have re-enabled building and destroying.");
						}
					} else {
						downtimebuild = true;
						log.info("[EmergencyDowntime] " + sender.getName()
								+ " has disabled building and destroying.");
						sender.sendMessage(ChatColor.GOLD
								+ "You have disabled building and destroying.");
					}
				} else {
					sender.sendMessage(ChatColor.RED
							+ "You do not have permission to use this!");
				}

			} else if (args[0].equalsIgnoreCase("full")) {
				if (sender.hasPermission("emergencydowntime.full")) {
					// With no delay argument, full downtime starts at once and non-exempt players
					// are kicked immediately.
					if (args.length <= 1) {
						downtimefull = true;
						sender.sendMessage(ChatColor.GOLD
								+ "You have turned on full downtime!");
						Player[] onlinePlayers = Bukkit.getServer().getOnlinePlayers();
						// When nobody is online, the kick is skipped and only a note is logged.
						if (onlinePlayers.length == 0) {
							log
									.info("[EmergencyDowntime] No players online! Skipping kick!");
						} else {
							kickplayers();
						}
					} else {
						// A value that is not a number ends the command here, after testInt has
						// told the sender.
						int secsInt = testInt(sender, args[1]);
						if (secsInt == -1) {
							return false;
						}
						sender
								.sendMessage("You have set full downtime in "
										+ secsInt + " seconds.");
						// The delay is counted in ticks at 20 per second, so /ed full 30 waits 600
						// ticks; the cast to long happens before the multiply, so a large second
						// count does not overflow int.
						getServer().getScheduler()
								.scheduleSyncDelayedTask(this, new Runnable() {
									public void run() {
										downtimefull = true;
										// The kick message is read again from the loaded config
										// when the task fires, not when the command was typed.
										ConvertedUserColor = ChatColor
												.translateAlternateColorCodes(
														'&',
														getConfig()
																.getString(
																		"Kickmessage"));
										for (Player player : getServer()
												.getOnlinePlayers()) {
											if (player
													.hasPermission("emergencydowntime.exempt")) {
												player
														.sendMessage(ChatColor
																.translateAlternateColorCodes(
																		'&',
																		getConfig()
																				.getString(
																						"OPExempt")));
											} else
												player
														.kickPlayer(ConvertedUserColor);
										}
									}
								}, (long) secsInt * 20);
					}
				} else {
					sender.sendMessage(ChatColor.RED
							+ "You do not have permission to use this!");
				}
			} else if (args[0].equalsIgnoreCase("partial")) {
				if (!sender.hasPermission("emergencydowntime.partial")) {
					sender.sendMessage(ChatColor.RED
							+ "You do not have permission to use this!");
					return false;
				}
				// Partial downtime lets online players stay; it only broadcasts a warning and sets
				// the flag that blocks later logins.
				if (args.length == 1) {
					sender.sendMessage(ChatColor.GOLD
							+ "You have turned on partial downtime!");
					downtimepartial = true;
					downtimepartial();
				} else {
					int secsInt = testInt(sender, args[1]);
					if (secsInt <= -1) {
						return false;
					}
					sender
							.sendMessage("You have set partial downtime in "
									+ secsInt + " seconds.");
					getServer().getScheduler().scheduleSyncDelayedTask(this,
							new Runnable() {
								public void run() {
									for (Player player : getServer()
											.getOnlinePlayers()) {
										player
												.sendMessage(ChatColor
														.translateAlternateColorCodes(
																'&',
																getConfig()
																		.getString(
																				"PartialDowntimeMsg")));
									}
									// In the timed form, the warning goes out before the flag is
									// set, and both happen inside the same task run.
									downtimepartial = true;
								}
							}, (long) secsInt * 20);
				}
			} else if (args[0].equalsIgnoreCase("check")) {
				// The first flag that is set decides the status, in the order full, kickall,
				// partial, build, so only one mode is reported when several are active.
				if (downtimefull) {
					sender.sendMessage(ChatColor.GOLD + "Server Status: "
							+ ChatColor.RED + " Server under full downtime!");
				} else if (downtimekickall) {
					sender.sendMessage(ChatColor.GOLD + "Server Status:"
							+ ChatColor.RED
							+ " Server cannot be entered by anyone! (/ed kickall)");
				} else if (downtimepartial) {
					sender.sendMessage(ChatColor.GOLD + "Server Status:"
							+ ChatColor.RED
							+ " Server is under partial downtime!");
				} else if (downtimebuild) {
					sender
							.sendMessage(ChatColor.GOLD
									+ "Server Status:"
									+ ChatColor.RED
									+ " Server is blocking any building! (/ed build)");
				} else {
					sender.sendMessage(ChatColor.GOLD + "Server Status:"
							+ ChatColor.RED + " Server is NOT under downtime!");
				}
			} else if (args[0].equalsIgnoreCase("kickall")) {
				if (!sender.hasPermission("emergencydowntime.kickall")) {
					sender.sendMessage(ChatColor.RED
							+ "You do not have permission to use this!");
					return false;
				} else {
					if (args.length == 1) {
						sender
								.sendMessage(ChatColor.GOLD
										+ "You have kicked everybody out of the server!");
						// The sender's name is recorded before kickallmethod runs, so the sender
						// is the one player left online.
						playerexempt = sender.getName();
						downtimekickall = true;
						kickallmethod();
					} else {
						int secsInt = testInt(sender, args[1]);
						if (secsInt <= -1) {
							return false;
						}
						playerexempt = sender.getName();
						sender.sendMessage("You are kicking everyone out in "
								+ args[1] + "seconds.");
						for (Player player : getServer().getOnlinePlayers()) {
							// Every other online player is warned; the sender gets only the
							// confirmation above.
							if (!player.getName().equals(sender.getName())) {
							player.sendMessage("You are being kicked out in "
									+ args[1] + "seconds");
							}
						}
						getServer().getScheduler().scheduleSyncDelayedTask(
								this, new Runnable() {
									public void run() {
										downtimekickall = true;
										kickallmethod();
									}
								}, (long) secsInt * 20);
						return true;
					}
				}
			} else if (args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(ChatColor.UNDERLINE + "COMMANDS");
				sender.sendMessage(ChatColor.RED
						+ "/ed check  ~ Check if server is in downtime.");
				sender.sendMessage(ChatColor.RED + "/ed help ~ Help for EmergencyDowntime.");
				sender
						.sendMessage(ChatColor.RED
								+ "/ed kickall  ~ Kick EVERYBODY in the server and keep them out.");
				sender
						.sendMessage(ChatColor.RED
								+ "/ed ver  ~ Check what version of EmergencyDowntime you are running!");
				sender
						.sendMessage(ChatColor.RED
								+ "/ed partial  ~Allows current players to play, but blocks entry to server.");
				sender
						.sendMessage(ChatColor.RED
								+ "/ed off ~ Turn off any type of downtime! ");
				sender
						.sendMessage(ChatColor.RED
								+ "/ed full ~ Kick non-ops and stop them from entering!");
				sender
						.sendMessage(ChatColor.RED
								+ "/ed reload ~ Enable persistant reloading");
			} else if (args[0].equalsIgnoreCase("off")) {
				if (sender.hasPermission("emergencydowntime.off")) {
					// Timed downtime that has not started yet is cancelled, so it never fires.
					getServer().getScheduler().cancelTasks(this);
					// The flags are checked after pending tasks are cancelled, so a scheduled
					// downtime that had not fired yet is reported as never enabled.
					if (!(downtimefull || downtimekickall || downtimepartial || downtimebuild)) {
						sender.sendMessage(ChatColor.RED
								+ "[EmergencyDowntime] Downtime was never enabled at all!");
					} else {
						downtimefull = false;
						downtimepartial = false;
						downtimekickall = false;
						downtimebuild = false;
						// Clearing the saved reload key stops full downtime from returning on the
						// next enable.
						getConfig().set("reload", false);
						saveConfig();
						log.info("[EmergencyDowntime] " + sender.getName()
								+ " has turned off downtime.");
					}
				} else {
					sender.sendMessage(ChatColor.RED
							+ "You do not have permission to use this!");
				}

			} else if (args[0].equalsIgnoreCase("ver")) {
				sender.sendMessage(ChatColor.GOLD
						+ "This server is using EmergencyDowntime Build 1.2!");
			} else if (args[0].equalsIgnoreCase("reload")) {
				if (sender.hasPermission("emergencydowntime.reload")) {
					// Persistence is only offered while full downtime is on, since onEnable
					// restores just that mode.
					if (downtimefull) {
						getConfig().set("reload", true);
						saveConfig();
						sender
								.sendMessage("Persistant downtime after reloading has been enabled.");
						log
								.info("[EmergencyDowntime] Persistant downtime has been enabled.");
					} else {
						sender.sendMessage(ChatColor.GOLD
								+ "Full downtime must be enabled before allowing persistant downtime reloading!");
					}

				} else {
					sender.sendMessage(ChatColor.RED
							+ "You do not have permission to use this!");
				}

			}
		}
		return true;
	}

	/**
	 * Kicks every online player without emergencydowntime.exempt and sends the OPExempt message to
	 * those who have it, refreshing ConvertedUserColor first.
	 */
	private void kickplayers() {
		ConvertedUserColor = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("Kickmessage"));
		for (Player player : getServer().getOnlinePlayers()) {
			if (player.hasPermission("emergencydowntime.exempt")) {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&',
						getConfig().getString("OPExempt")));
			} else
				player.kickPlayer(ConvertedUserColor);
		}
	}

	/**
	 * Kicks every online player whose name differs from playerexempt, using the kick message
	 * already held in ConvertedUserColor; unlike kickplayers, it ignores the exempt permission.
	 */
	private void kickallmethod() {
		for (Player player : getServer().getOnlinePlayers()) {
			if (!player.getName().equals(playerexempt)) {
				player.kickPlayer(ConvertedUserColor);
			}
			log.info("[EmergencyDowntime] " + playerexempt
					+ " has kicked everyone out of the server!");
		}
	}

	/**
	 * addDefault together with copyDefaults(true) fills in any missing keys and keeps values
	 * already in the file, and saveConfig then writes the result out.
	 */
	public void loadConfiguration() {
		String path = "Kickmessage";
		String path1 = "OPExempt";
		String path2 = "PartialDowntimeMsg";
		getConfig().addDefault(path,
				"&fServer needs downtime! Come back later!");
		getConfig().addDefault(path1,
				"&fAs op you may remain in the Server while it is in downtime!");
		getConfig()
				.addDefault(
						path2,
						"&fServer is in partial lockdown! If you leave you may not be allowed to re-enter!");
		getConfig().addDefault("reload", false);
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	/**
	 * Only broadcasts the partial-downtime message; the login blocking comes from the
	 * downtimepartial flag that the caller sets.
	 */
	private void downtimepartial() {
		for (Player player : getServer().getOnlinePlayers()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("PartialDowntimeMsg")));
		}
	}

	/**
	 * Parses the delay in seconds; on a non-number it tells the sender and returns -1, which the
	 * callers treat as a signal to stop.
	 */
	public int testInt(CommandSender sender, String userStrInput) {
		try {
			return Integer.parseInt(userStrInput);
		} catch (NumberFormatException e) {
			sender
					.sendMessage(ChatColor.RED
							+ "You did not give a number for timed downtime. See /ed for help.");
		}
		return -1;
	}
}
