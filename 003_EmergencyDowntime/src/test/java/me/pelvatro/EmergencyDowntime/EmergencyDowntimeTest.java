/*
 * Starts the plugin in a fresh server over a temporary folder for each test and checks its
 * /downtime-... commands by messages, kick texts and online flags. A login refused by a mode
 * leaves no join line on the console, which the full test counts. Rights come from the operator
 * flag or from permission nodes given to join. A sender without them gets a red refusal, and no
 * mode changes.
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
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Runs 003 in the stand-in server, as the server loads it from plugin.yml: players are kicked as they join. */
public class EmergencyDowntimeTest {
	private static final String KICK = "Server needs downtime! Come back later!";
	/**
	 * Permission node that keeps a player online through full downtime and lets them join again
	 * with a warning.
	 */
	private static final String EXEMPT = "emergencydowntime.exempt";
	private static final String REFUSED = ChatColor.RED + "You do not have permission to use this!";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	@Before
	public void start() throws Exception {
		server = new Server(folder.getRoot());
	}

	@After
	public void stop() {
		server.dispatch(server.console, "/downtime-off");
		server.stop();
	}

	@Test
	public void enableWritesTheDefaultsAndAnEditedKickmessageIsUsedAfterARestart() throws Exception {
		Path config = folder.getRoot().toPath().resolve("plugins/EmergencyDowntime/config.yml");
		Map<String, Object> written = new Yaml().load(Files.readString(config));
		assertEquals(Set.of("Kickmessage", "OPExempt", "PartialDowntimeMsg", "OPWarning"), written.keySet());
		server.stop();
		Files.writeString(config, Files.readString(config).replace(KICK, "Back at noon"));
		server = new Server(folder.getRoot());
		server.dispatch(server.console, "/downtime-full");
		assertEquals("Back at noon", server.join("Bob", false).kickMessage);
	}

	@Test
	public void partialWarnsWhoIsOnlineKicksLaterJoinsAndCountsForCheck() {
		Player ann = server.join("Ann", true);
		server.dispatch(ann, "/downtime-check");
		server.dispatch(server.console, "/downtime-partial");
		assertTrue(server.console.messages.contains(ChatColor.GOLD + "You have turned on partial downtime!"));
		// Partial refuses the non-operator Bob and counts as downtime for check.
		assertFalse(server.join("Bob", false).online);
		server.dispatch(ann, "/downtime-check");
		// Status lines are matched as written: neither has a space between the red code and the
		// text, and only the second has one after the colon.
		assertEquals(List.of(ChatColor.GOLD + "Server Status:" + ChatColor.RED + "Server is not under downtime!",
				"Server is in partial lockdown! If you leave you may not be allowed to re-enter!",
				ChatColor.GOLD + "Server Status: " + ChatColor.RED + "Server under downtime!"), ann.messages);
	}

	@Test
	public void kickallKicksEveryoneButTheSenderAndEveryLaterJoin() {
		Player ann = server.join("Ann", false, "emergencydowntime.kickall");
		Player bob = server.join("Bob", true);
		// Ann holds only the kickall node and is spared as the sender; the operators Bob and Carl
		// are kicked and refused.
		server.dispatch(ann, "/downtime-kickall");
		assertTrue(ann.online);
		assertEquals(List.of(ChatColor.GOLD + "You have kicked everybody out of the server!"), ann.messages);
		assertEquals(KICK, bob.kickMessage);
		assertFalse(server.join("Carl", true).online);
	}

	@Test
	public void verTellsTheSender() {
		Player bob = server.join("Bob", false);
		server.dispatch(bob, "/downtime-ver");
		assertEquals(List.of(ChatColor.GOLD + "This server is using EmergencyDowntime Beta Build 3!"), bob.messages);
	}

	@Test
	public void offClearsAllThreeModes() {
		// One off after kickall, full and partial ends all three, so Bob gets in.
		for (String command : List.of("kickall", "full", "partial", "off")) {
			server.dispatch(server.console, "/downtime-" + command);
		}
		assertTrue(server.join("Bob", false).online);
	}

	@Test
	public void fullKicksPlayersWithoutExemptThenAndAsTheyJoinWithoutAJoinMessage() {
		Player ann = server.join("Ann", false, EXEMPT);
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/downtime-full");
		assertEquals(KICK, bob.kickMessage);
		assertTrue(ann.online);
		assertEquals(List.of("As op you may remain in the Server while it is in downtime!"), ann.messages);
		assertFalse(server.join("Bob", false).online);
		// Bob joined twice, yet only the join before full downtime left a join line, so the
		// refused join is silent.
		assertEquals(1, Collections.frequency(server.console.messages, "Bob joined the game"));
		// The second join for Ann gives a player whose messages hold only the login warning.
		Player again = server.join("Ann", false, EXEMPT);
		assertTrue(again.online);
		assertEquals(List.of("Warning: Server is in downtime!"), again.messages);
	}

	@Test
	public void eachCommandWithoutItsPermissionIsRefusedAndChangesNothing() {
		Player bob = server.join("Bob", false);
		for (String command : List.of("check", "kickall", "partial", "full")) {
			server.dispatch(bob, "/downtime-" + command);
		}
		assertTrue(server.join("Carl", false).online);
		server.dispatch(server.console, "/downtime-partial");
		server.dispatch(bob, "/downtime-off");
		assertFalse(server.join("Dan", false).online);
		// Four commands and Bob's off give five refusals.
		assertEquals(Collections.nCopies(5, REFUSED), bob.messages.stream().filter(REFUSED::equals).toList());
	}
}
