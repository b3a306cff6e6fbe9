/*
 * Starts the EmergencyDowntime plugin in a fresh server over a temporary folder for each test.
 * Each test drives the plugin by slash commands and player joins, then checks the messages, kick
 * texts and online flags that result. Joins made after a command show whether a mode still refuses
 * logins. A restart reuses the same folder, so the config.yml written on the first enable is what
 * the second enable reads.
 */
package me.pelvatro.EmergencyDowntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Runs 001 in the stand-in server, as the server loads it from plugin.yml. */
public class EmergencyDowntimeTest {
	/**
	 * Default kick text as written to config.yml; the restart test replaces exactly this string in
	 * the file.
	 */
	private static final String KICK = "Server needs downtime! Come back later!";
	private static final String WARNING = "Warning: Server is in downtime!";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	@Before
	public void start() throws Exception {
		server = new Server(folder.getRoot());
	}

	@After
	public void stop() {
		// Every mode is ended from the console before stopping, so no test begins with logins
		// still refused.
		server.dispatch(server.console, "/downtime-off");
		server.stop();
	}

	@Test
	public void enableWritesTheDefaultsAndAnEditedKickmessageIsUsedAfterARestart() throws Exception {
		Path config = folder.getRoot().toPath().resolve("plugins/EmergencyDowntime/config.yml");
		Map<String, Object> written = new Yaml().load(Files.readString(config));
		assertEquals(Set.of("Kickmessage", "OPExempt", "PartialDowntimeMsg", "OPWarning"), written.keySet());
		// The edit is made while no server runs, and the new server uses the same folder, so the
		// kick text must come from config.yml as read on enable.
		server.stop();
		Files.writeString(config, Files.readString(config).replace(KICK, "Back at noon"));
		server = new Server(folder.getRoot());
		server.dispatch(server.console, "/downtime-kickall");
		assertEquals("Back at noon", server.join("Bob", false).kickMessage);
	}

	@Test
	public void kickallKeepsTheOnlineOperatorAndKicksEveryoneElseThenAndLater() {
		Player ann = server.join("Ann", true);
		Player bob = server.join("Bob", false);
		// Ann is an operator and the sender: she stays and gets only the confirmation, Bob is
		// kicked with the default text, and even the operator Carl is refused afterwards.
		server.dispatch(ann, "/downtime-kickall");
		assertTrue(ann.online);
		assertEquals(List.of("You have kicked everybody out of the server and stopped them from entering"), ann.messages);
		assertEquals(KICK, bob.kickMessage);
		assertFalse(server.join("Carl", true).online);
		// Sent from the console, kickall removes Ann as well, so being an operator alone does not
		// keep a player in.
		server.dispatch(server.console, "/downtime-kickall");
		assertFalse(ann.online);
	}

	@Test
	public void verTellsEveryOnlinePlayer() {
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/downtime-ver");
		assertEquals(List.of("This server is using EmergencyDowntime Alpha Build 4."), bob.messages);
	}

	@Test
	public void partialWarnsWhoIsOnlineAndKicksLaterNonOperators() {
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/downtime-partial");
		assertTrue(bob.online);
		assertEquals(List.of("Server is in partial lockdown! If you leave you may not be allowed to re-enter!"), bob.messages);
		assertFalse(server.join("Carl", false).online);
	}

	@Test
	public void fullKicksNonOperatorsAndWarnsOperatorsThenAndLater() {
		Player ann = server.join("Ann", true);
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/downtime-full");
		assertEquals(KICK, bob.kickMessage);
		assertTrue(ann.online);
		assertTrue(ann.messages.containsAll(List.of(WARNING, "As op you may remain in the Server while it is in downtime!")));
		assertFalse(server.join("Carl", false).online);
		// Dan, an operator logging in during full downtime, is let in with the warning as his only
		// message.
		Player dan = server.join("Dan", true);
		assertTrue(dan.online);
		assertEquals(List.of(WARNING), dan.messages);
	}

	@Test
	public void offLetsJoinsInAgain() {
		server.dispatch(server.console, "/downtime-kickall");
		server.dispatch(server.console, "/downtime-full");
		server.dispatch(server.console, "/downtime-off");
		assertTrue(server.join("Bob", false).online);
	}

	@Test
	public void aNonOperatorChangesNothing() {
		Player bob = server.join("Bob", false);
		for (String command : List.of("kickall", "ver", "partial", "full")) {
			server.dispatch(bob, "/downtime-" + command);
		}
		assertTrue(server.join("Carl", false).online);
		server.dispatch(server.console, "/downtime-partial");
		// Bob's off must not end the partial mode, and his messages hold only the partial warning,
		// so none of his refused commands, ver included, sent him anything.
		server.dispatch(bob, "/downtime-off");
		assertFalse(server.join("Dan", false).online);
		assertEquals(List.of("Server is in partial lockdown! If you leave you may not be allowed to re-enter!"), bob.messages);
	}
}
