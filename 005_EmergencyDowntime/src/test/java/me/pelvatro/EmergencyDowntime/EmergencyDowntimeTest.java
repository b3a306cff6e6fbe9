/*
 * Starts the plugin in a fresh server over a temporary folder for each test and drives its single
 * /ed command, whose first word picks the action. full, partial and kickall take an optional delay
 * in seconds and run it on the server scheduler, which the tests advance by hand; without a number
 * these three act at once. Texts from config.yml carry &-codes that reach players as colours. off
 * ends every mode, cancels pending timed ones and saves reload as false.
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

/** Runs 005 in the stand-in server, as the server loads it from plugin.yml: one command, /ed. */
public class EmergencyDowntimeTest {
	/**
	 * Default kick text as players see it: config.yml holds it with &f in front, which becomes the
	 * white colour code.
	 */
	private static final String KICK = ChatColor.WHITE + "Server needs downtime! Come back later!";
	private static final String PARTIAL = ChatColor.WHITE + "Server is in partial lockdown! If you leave you may not be allowed to re-enter!";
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
		server.dispatch(server.console, "/ed off");
		server.stop();
	}

	private Object saved(String key) throws Exception {
		return new Yaml().<Map<String, Object>>load(Files.readString(config)).get(key);
	}

	/**
	 * Advances the server scheduler by hand; delays are in seconds at 20 ticks each, so a delay of
	 * 2 fires on the 40th tick.
	 */
	private void ticks(long ticks) {
		server.getScheduler().tick(ticks);
	}

	@Test
	public void enableWritesTheDefaultsAndLoginsGetTheEditedKickmessageInColour() throws Exception {
		assertEquals("&fServer needs downtime! Come back later!", saved("Kickmessage"));
		assertEquals(false, saved("reload"));
		server.stop();
		// &c becomes red and &L the section sign with a lower-case l, as the expected text shows.
		Files.writeString(config, Files.readString(config).replace("&fServer needs downtime! Come back later!", "&cClosed &Lnow"));
		server = new Server(folder.getRoot());
		server.dispatch(server.console, "/ed full");
		assertEquals(ChatColor.RED + "Closed \u00A7lnow", server.join("Bob", false).kickMessage);
	}

	@Test
	public void edAloneNamesTheHelp() {
		Player bob = server.join("Bob", false);
		// /ed with no action points the sender to the help.
		server.dispatch(bob, "/ed");
		assertEquals(List.of(ChatColor.RED + "For a list of commands use /ed help"), bob.messages);
	}

	@Test
	public void buildCancelsBlockClicksUntilBuildOff() {
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/ed build");
		assertFalse(server.click(bob, true));
		assertTrue(server.click(bob, false));
		assertEquals(List.of(ChatColor.RED + "Building/Destroying is currently disabled by the Admins. Please build later."), bob.messages);
		server.dispatch(server.console, "/ed build off");
		assertTrue(server.click(bob, true));
	}

	@Test
	public void fullKicksPlayersWithoutExemptAfterTheDelayOrAtOnce() {
		Player ann = server.join("Ann", false, EXEMPT);
		Player bob = server.join("Bob", false);
		// Two seconds are 40 ticks. After 39, Bob is still online and Carl can join, since the
		// mode is not yet on; the 40th tick kicks Bob and sends the exempt Ann the op note.
		server.dispatch(server.console, "/ed full 2");
		ticks(39);
		assertTrue(bob.online);
		assertTrue(server.join("Carl", false).online);
		ticks(1);
		assertEquals(KICK, bob.kickMessage);
		assertEquals(List.of(ChatColor.WHITE + "As op you may remain in the Server while it is in downtime!"), ann.messages);
		// Once on, full refuses Dan, while Eve with the exempt node gets in.
		assertFalse(server.join("Dan", false).online);
		assertTrue(server.join("Eve", false, EXEMPT).online);
		server.dispatch(server.console, "/ed off");
		Player fay = server.join("Fay", false);
		server.dispatch(server.console, "/ed full");
		assertEquals(KICK, fay.kickMessage);
	}

	@Test
	public void partialWarnsAfterTheDelayOrAtOnceAndRefusesLoginsWithoutExempt() {
		Player bob = server.join("Bob", false);
		server.dispatch(server.console, "/ed partial 1");
		// One second is 20 ticks, so nothing reaches Bob before the 20th.
		ticks(19);
		assertTrue(bob.messages.isEmpty());
		ticks(1);
		assertEquals(List.of(PARTIAL), bob.messages);
		assertEquals(KICK, server.join("Carl", false).kickMessage);
		assertTrue(server.join("Eve", false, EXEMPT).online);
		server.dispatch(server.console, "/ed off");
		// An untimed partial warns at once, giving Bob a second copy, and leaves him online.
		server.dispatch(server.console, "/ed partial");
		assertEquals(List.of(PARTIAL, PARTIAL), bob.messages);
		assertTrue(bob.online);
	}

	@Test
	public void kickallKicksEveryoneButTheSenderAfterTheDelayOrAtOnce() {
		Player ann = server.join("Ann", false, "emergencydowntime.kickall");
		Player bob = server.join("Bob", true);
		server.dispatch(ann, "/ed kickall 3");
		// Bob is told of the delay as soon as the command runs, 60 ticks before the kick.
		assertEquals(List.of("You are being kicked out in 3seconds"), bob.messages);
		ticks(59);
		assertTrue(bob.online);
		ticks(1);
		assertEquals(KICK, bob.kickMessage);
		assertTrue(ann.online);
		// The sender Ann stays, and even the operator Carl is refused afterwards.
		assertFalse(server.join("Carl", true).online);
		server.dispatch(server.console, "/ed off");
		// Sent from the console, kickall removes Ann, so only the sender is spared.
		server.dispatch(server.console, "/ed kickall");
		assertEquals(KICK, ann.kickMessage);
	}

	@Test
	public void aDelayThatIsNoNumberIsRefused() {
		Player bob = server.join("Bob", false);
		// A delay that is not a number turns nothing on: 1000 ticks later Bob is still online.
		server.dispatch(server.console, "/ed full soon");
		assertTrue(server.console.messages.contains(ChatColor.RED + "You did not give a number for timed downtime. See /ed for help."));
		ticks(1000);
		assertTrue(bob.online);
	}

	@Test
	public void checkNamesTheFirstModeOn() {
		Player ann = server.join("Ann", true);
		// Modes pile up without off, yet each check names the newest. So check tries full, then
		// kickall, then partial, then build, and names the first that is on.
		for (String command : List.of("check", "build", "check", "partial", "check", "kickall", "check", "full", "check")) {
			server.dispatch(ann, "/ed " + command);
		}
		// Each status line is the gold prefix, then red, then the text; splitting on the red code
		// keeps the text.
		assertEquals(List.of(" Server is NOT under downtime!", " Server is blocking any building! (/ed build)",
				" Server is under partial downtime!", " Server cannot be entered by anyone! (/ed kickall)", " Server under full downtime!"),
				ann.messages.stream().filter(m -> m.startsWith(ChatColor.GOLD + "Server Status:")).map(m -> m.split(ChatColor.RED.toString())[1]).toList());
	}

	@Test
	public void offEndsEveryModeCancelsTimedOnesAndSavesReloadFalseOrSaysNothingWasOn() throws Exception {
		// With no mode on, off answers with a red console line.
		server.dispatch(server.console, "/ed off");
		assertTrue(server.console.messages.contains(ChatColor.RED + "[EmergencyDowntime] Downtime was never enabled at all!"));
		for (String command : List.of("build", "partial", "kickall", "full", "reload", "off")) {
			server.dispatch(server.console, "/ed " + command);
		}
		// reload under full downtime saved true, and off wrote it back to false.
		assertEquals(false, saved("reload"));
		Player bob = server.join("Bob", false);
		assertTrue(bob.online);
		assertTrue(server.click(bob, true));
		// Each timed mode is due after 20 ticks, but off comes first and cancels them, so after 20
		// ticks Bob and Carl are untouched.
		for (String command : List.of("full 1", "partial 1", "kickall 1", "off")) {
			server.dispatch(server.console, "/ed " + command);
		}
		ticks(20);
		assertTrue(bob.online);
		assertTrue(server.join("Carl", false).online);
	}

	@Test
	public void verTellsTheSender() {
		Player bob = server.join("Bob", false);
		server.dispatch(bob, "/ed ver");
		assertEquals(List.of(ChatColor.GOLD + "This server is using EmergencyDowntime Build 1.2!"), bob.messages);
	}

	@Test
	public void helpListsTheCommands() {
		Player bob = server.join("Bob", false);
		server.dispatch(bob, "/ed help");
		// Help needs no node or operator rights here: the non-operator Bob gets all nine lines.
		assertEquals(9, bob.messages.size());
		assertEquals(ChatColor.RED + "/ed reload ~ Enable persistant reloading", bob.messages.get(8));
	}

	@Test
	public void reloadNeedsFullDowntimeAndBringsItBackAfterARestart() throws Exception {
		server.dispatch(server.console, "/ed reload");
		// reload before full downtime is refused with a gold console line.
		assertTrue(server.console.messages.contains(ChatColor.GOLD + "Full downtime must be enabled before allowing persistant downtime reloading!"));
		server.dispatch(server.console, "/ed full");
		server.dispatch(server.console, "/ed reload");
		assertEquals(true, saved("reload"));
		server.stop();
		EmergencyDowntime.downtimefull = false; // a restarted server starts with fresh statics
		server = new Server(folder.getRoot());
		assertFalse(server.join("Bob", false).online);
	}

	@Test
	public void eachSubCommandWithoutItsPermissionIsRefusedAndChangesNothing() {
		Player bob = server.join("Bob", false);
		for (String command : List.of("build", "full", "partial", "kickall", "reload")) {
			server.dispatch(bob, "/ed " + command);
		}
		assertTrue(server.join("Carl", false).online);
		assertTrue(server.click(bob, true));
		server.dispatch(server.console, "/ed partial");
		server.dispatch(bob, "/ed off");
		assertFalse(server.join("Dan", false).online);
		assertEquals(Collections.nCopies(6, REFUSED), bob.messages.stream().filter(REFUSED::equals).toList());
	}
}
