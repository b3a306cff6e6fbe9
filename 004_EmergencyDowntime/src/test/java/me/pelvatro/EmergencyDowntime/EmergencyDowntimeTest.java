/*
 * Starts the plugin in a fresh server over a temporary folder for each test and checks its
 * commands, reached as /downtime-... or /ed-.... The tests read messages, kick texts, online flags
 * and block clicks. Besides the kick modes, build makes the server cancel block clicks until off.
 * reload is allowed only under full downtime and saves true under the reload key of config.yml, so
 * a new server over the same folder starts in full downtime; off saves false again. Rights come
 * from the operator flag or from permission nodes given to join.
 */
package me.pelvatro.EmergencyDowntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Runs 004 in the stand-in server, as the server loads it from plugin.yml. */
public class EmergencyDowntimeTest {
	private static final String KICK = "Server needs downtime! Come back later!";
	private static final String EXEMPT = "emergencydowntime.exempt";
	private static final String REFUSED = ChatColor.RED + "You do not have permission to use this!";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private Path config;

	@Before
	public void start() throws Exception {
		server = new Server(folder.getRoot());
		config = folder.getRoot().toPath().resolve("plugins/EmergencyDowntime/config.yml");
	}

	@After
	public void stop() {
		server.dispatch(server.console, "/downtime-off");
		server.stop();
	}

	/**
	 * Parses config.yml anew on each call, so it sees the plugin's latest write; a missing key
	 * gives null.
	 */
	private Object saved(String key) throws Exception {
		return new Yaml().<Map<String, Object>>load(Files.readString(config)).get(key);
	}

	@Test
	public void enableWritesTheDefaultsAndAnEditedKickmessageIsUsedAfterARestart() throws Exception {
		// The saved reload flag starts as a YAML boolean false, not a string.
		assertEquals(false, saved("reload"));
		assertEquals("Warning: Server is in downtime!", saved("OPWarning"));
		server.stop();
		Files.writeString(config, Files.readString(config).replace(KICK, "Back at noon"));
		server = new Server(folder.getRoot());
		server.dispatch(server.console, "/downtime-full");
		assertEquals("Back at noon", server.join("Bob", false).kickMessage);
	}

	@Test
	public void buildCancelsBlockClicksUntilOff() {
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/ed-build");
		// A block click is cancelled, so click reports false; a click in air goes through, and Bob
		// is told only once.
		assertFalse(server.click(bob, true));
		assertTrue(server.click(bob, false));
		assertEquals(List.of(ChatColor.RED + "Building/Destroying is currently disabled by the Admins. Please build later."), bob.messages);
		// off ends the build block as well.
		server.dispatch(server.console, "/downtime-off");
		assertTrue(server.click(bob, true));
	}

	@Test
	public void reloadNeedsFullDowntimeAndBringsItBackAfterARestart() throws Exception {
		// reload before full downtime is refused with a console line.
		server.dispatch(server.console, "/downtime-reload");
		assertTrue(server.console.messages.contains("Full downtime must be enabled before allowing persistant downtime reloading!"));
		server.dispatch(server.console, "/downtime-full");
		server.dispatch(server.console, "/ed-reload");
		assertEquals(true, saved("reload"));
		server.stop();
		EmergencyDowntimeplayerListener.downtimefull = false; // a restarted server starts with fresh statics
		// Only the saved reload key can turn full downtime back on in this new server.
		server = new Server(folder.getRoot());
		assertFalse(server.join("Bob", false).online);
		// off also writes reload back to false, and logins work again.
		server.dispatch(server.console, "/downtime-off");
		assertEquals(false, saved("reload"));
		assertTrue(server.join("Bob", false).online);
	}

	@Test
	public void helpListsTheCommandsWithItsPermissionOnly() {
		Player ann = server.join("Ann", false, "emergencydowntime.help");
		server.dispatch(ann, "/downtime-help");
		// Nine lines with the reload line last; Bob, lacking the help node, gets no line at all,
		// not even a refusal.
		assertEquals(9, ann.messages.size());
		assertEquals(ChatColor.RED + "/ed-reload ~ Enable persistant reloading", ann.messages.get(8));
		Player bob = server.join("Bob", false);
		server.dispatch(bob, "/ed-help");
		assertTrue(bob.messages.isEmpty());
	}

	@Test
	public void checkAnswersWhetherDowntimeIsOn() {
		Player ann = server.join("Ann", true);
		server.dispatch(ann, "/downtime-check");
		// kickall alone is enough for check to report downtime.
		server.dispatch(server.console, "/downtime-kickall");
		server.dispatch(ann, "/ed-check");
		assertEquals(List.of(ChatColor.GOLD + "Server Status:" + ChatColor.RED + " Server is not under downtime!",
				ChatColor.GOLD + "Server Status: " + ChatColor.RED + " Server under downtime!"), ann.messages);
	}

	@Test
	public void kickallKicksEveryoneButTheSenderAndRefusesEveryLaterLogin() {
		Player ann = server.join("Ann", false, "emergencydowntime.kickall");
		Player bob = server.join("Bob", true);
		server.dispatch(ann, "/ed-kickall");
		assertTrue(ann.online);
		assertEquals(List.of(ChatColor.GOLD + "You have kicked everybody out of the server!"), ann.messages);
		assertEquals(KICK, bob.kickMessage);
		// The exempt node does not get Carl past kickall.
		assertFalse(server.join("Carl", false, EXEMPT).online);
	}

	@Test
	public void verTellsTheSender() {
		Player bob = server.join("Bob", false);
		server.dispatch(bob, "/downtime-ver");
		assertEquals(List.of(ChatColor.GOLD + "This server is using EmergencyDowntime Beta, Build 11.5!"), bob.messages);
	}

	@Test
	public void partialWarnsWhoIsOnlineAndRefusesLaterLoginsWithoutExempt() {
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/downtime-partial");
		assertTrue(bob.online);
		assertEquals(List.of("Server is in partial lockdown! If you leave you may not be allowed to re-enter!"), bob.messages);
		assertEquals(KICK, server.join("Carl", false).kickMessage);
		// During partial downtime the exempt node still lets Dan in.
		assertTrue(server.join("Dan", false, EXEMPT).online);
	}

	@Test
	public void fullKicksPlayersWithoutExemptAndSkipsTheKickOnAnEmptyServer() {
		server.dispatch(server.console, "/downtime-full");
		assertTrue(server.console.messages.contains("[INFO] [EmergencyDowntime] No players online! Skipping kick!"));
		Player ann = server.join("Ann", false, EXEMPT);
		assertFalse(server.join("Bob", false).online);
		server.dispatch(server.console, "/downtime-off");
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/downtime-full");
		assertEquals(KICK, bob.kickMessage);
		// Ann joined with the exempt node during the first full downtime, yet she holds only the
		// note from the second full command, so her login brought no warning.
		assertEquals(List.of("As op you may remain in the Server while it is in downtime!"), ann.messages);
	}

	@Test
	public void eachCommandWithoutItsPermissionIsRefusedAndChangesNothing() {
		Player bob = server.join("Bob", false);
		for (String command : List.of("check", "kickall", "partial", "full", "build", "reload")) {
			server.dispatch(bob, "/downtime-" + command);
		}
		assertTrue(server.join("Carl", false).online);
		// Bob's build command did not block clicks.
		assertTrue(server.click(bob, true));
		server.dispatch(server.console, "/downtime-partial");
		server.dispatch(bob, "/downtime-off");
		assertFalse(server.join("Dan", false).online);
		// Six commands plus off are seven sent without rights, yet five refusals are expected, so
		// two of them answer Bob otherwise or not at all.
		assertEquals(Collections.nCopies(5, REFUSED), bob.messages.stream().filter(REFUSED::equals).toList());
	}
}
