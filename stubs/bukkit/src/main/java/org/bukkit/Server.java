// Stand-in for the Minecraft server, written for the EmergencyDowntime plug-ins: it loads the plug-in whose plugin.yml is
// on the class path, hands it typed commands, logins, joins and clicks, and shows every message on its console.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	/** The server's console: an operator, which also gets every line of the logger "Minecraft". */
	public final CommandSender console = new CommandSender("CONSOLE", true);
	private final List<Player> players = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Set<String> commands = new HashSet<>();
	private final Logger log = Logger.getLogger("Minecraft");
	private final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			console.sendMessage("[" + record.getLevel() + "] " + record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	private final JavaPlugin plugin;

	/** Starts the server in folder: creates the plug-in with its data folder plugins/NAME/ and enables it. */
	@SuppressWarnings("unchecked")
	public Server(File folder) throws IOException, ReflectiveOperationException {
		Bukkit.server = this;
		log.setUseParentHandlers(false);
		log.addHandler(logHandler);
		Map<String, Object> description;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Map<String, Map<String, List<String>>> declared = (Map<String, Map<String, List<String>>>) description.get("commands");
		declared.forEach((name, entry) -> {
			commands.add(name.toLowerCase());
			if (entry != null && entry.get("aliases") != null) {
				entry.get("aliases").forEach(alias -> commands.add(alias.toLowerCase()));
			}
		});
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
		log.removeHandler(logHandler);
	}

	public Player[] getOnlinePlayers() {
		return players.stream().filter(p -> p.online).toArray(Player[]::new);
	}

	/** The online player of that name, or null. */
	public Player getPlayer(String name) {
		return Arrays.stream(getOnlinePlayers()).filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** A typed line such as "/downtime-check" or "ed full 30", run as the sender if the plug-in declares its label. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		if (commands.contains(words[0].toLowerCase())) {
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		}
	}

	/** A player logs in: refused unless every login handler leaves it ALLOWED, else online and joined. */
	public Player join(String name, boolean op, String... permissions) {
		Player player = new Player(name, op, permissions);
		PlayerLoginEvent login = new PlayerLoginEvent(player);
		pluginManager.callEvent(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			player.kickMessage = login.getKickMessage();
			console.sendMessage(name + " could not log in: " + player.kickMessage);
			return player;
		}
		player.online = true;
		players.add(player);
		PlayerJoinEvent join = new PlayerJoinEvent(player, name + " joined the game");
		pluginManager.callEvent(join);
		if (join.getJoinMessage() != null) {
			console.sendMessage(join.getJoinMessage());
		}
		return player;
	}

	/** A player clicks a block or the air; false when a handler cancelled the click. */
	public boolean click(Player player, boolean block) {
		PlayerInteractEvent event = new PlayerInteractEvent(player, block);
		pluginManager.callEvent(event);
		console.sendMessage(player.getName() + (event.isCancelled() ? "'s click was blocked" : " clicked " + (block ? "a block" : "the air")));
		return !event.isCancelled();
	}
}
