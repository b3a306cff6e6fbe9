// Stand-in for the Minecraft server's console, written for the EmergencyDowntime plug-ins: starts the plug-in in the
// folder given and reads lines until "stop", running them on the server's thread between ticks, 20 a second.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.entity.Player;

/**
 * Input is read on a daemon thread, which queues each line and adds "stop" when input ends, so the
 * server shuts down on end of input too; every 50 ms the main thread runs the queued lines,
 * printing any RuntimeException to the console, then advances the scheduler one tick.
 */
public final class Console {
	private static final String HELP = "Lines: /COMMAND | join NAME [op] [PERMISSION ...] | leave NAME | as NAME /COMMAND"
			+ " | click NAME block|air | list | stop";

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
		server.console.sendMessage(HELP);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		for (long next = System.currentTimeMillis();; next += 50) {
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					server.stop();
					return;
				}
				try {
					run(server, line.trim());
				} catch (RuntimeException e) {
					server.console.sendMessage("Error: " + e);
				}
			}
			server.getScheduler().tick(1);
			Thread.sleep(Math.max(0, next + 50 - System.currentTimeMillis()));
		}
	}

	private static void run(Server server, String line) {
		String[] words = line.split("\\s+", 3);
		Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
		if (line.startsWith("/")) {
			server.dispatch(server.console, line);
		} else if (words[0].equals("list")) {
			server.console.sendMessage("Online: " + Arrays.toString(server.getOnlinePlayers()));
		} else if (words[0].equals("join") && player == null && words.length > 1) {
			String[] rest = words.length > 2 ? words[2].split("\\s+") : new String[0];
			String[] permissions = Arrays.stream(rest).filter(p -> !p.equals("op")).toArray(String[]::new);
			server.join(words[1], permissions.length < rest.length, permissions);
		} else if (player != null && words[0].equals("leave")) {
			player.online = false;
			server.console.sendMessage(player + " left the game");
		} else if (player != null && words[0].equals("as") && words.length > 2) {
			server.dispatch(player, words[2]);
		} else if (player != null && words[0].equals("click") && words.length > 2) {
			server.click(player, words[2].equals("block"));
		} else {
			server.console.sendMessage(words.length < 2 ? HELP : words[1] + (player == null ? " is not online. " : " is online. ") + HELP);
		}
	}
}
