/*
 * Drives the plug-in the way a server and its players would: each test builds a Server, which
 * reads plugin.yml and enables ProtocolLib first unless told not to, then feeds typed lines
 * through server.type and compares the chat messages the typing player received. The files under
 * plugins/ are shared state, both between the tests and between two starts inside one test, which
 * is how edits on disk, reloads and defaults are checked. Each test begins with config.yml deleted
 * and metrics opted out, so only the metrics test posts reports, and each ends with the server
 * stopped so no plug-in stays enabled.
 */
package me.cyvevan.NoPluginStealers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Starts the plug-in in the stand-in server, as a server does, and types lines as players would.
 */
class NoPluginStealersTest
{
	/**
	 * Resolved against the working directory; the plug-in writes its defaults here on a first
	 * start, and several tests read the file back to check what a command saved.
	 */
	private static final File CONFIG = new File("plugins/NoPluginStealers/config.yml");
	/**
	 * The same file Metrics reads, so writing opt-out here decides whether Metrics.start schedules
	 * any report.
	 */
	private static final File METRICS = new File("plugins/PluginMetrics/config.yml");
	/**
	 * The default Prefix '&7[&cNoPluginStealers&7]&r' after each & before a colour code has become
	 * §.
	 */
	private static final String PREFIX = "§7[§cNoPluginStealers§7]§r";
	/**
	 * The default CmdMessage text behind the prefix, which is what a blocked command answers.
	 */
	private static final String DENIED = said("§6You are not allowed to use this command.");
	/**
	 * The server's own reply for a name it does not know, so getting it proves the line was
	 * neither cancelled nor handled by a plug-in.
	 */
	private static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";
	/**
	 * The server's own /pl reply with both plug-ins loaded; receiving it means the command was let
	 * through.
	 */
	private static final String PLUGINS = "Plugins (2): ProtocolLib, NoPluginStealers";

	/**
	 * Set by start and stopped after each test; it stays null when a test fails before starting
	 * one.
	 */
	private Server server;

	@BeforeEach
	void cleanServerFolder() throws IOException
	{
		// Removes the previous test's file so the next start writes fresh defaults; a missing file
		// is fine, since the returned false is ignored.
		CONFIG.delete();
		// opt-out true makes Metrics.start return before it creates a timer, so no test but the
		// metrics one contacts any host.
		write(METRICS, "opt-out: true\n");
	}

	@AfterEach
	void stopServer()
	{
		// Stopping disables every plug-in, so no listener of this test reacts in the next one.
		if(server != null)
			server.stop();
	}

	private void start(boolean protocolLib) throws Exception
	{
		// Constructing the Server enables the plug-ins, so the plug-in starts here; the object
		// replaces any earlier one, which callers stop first.
		server = new Server(protocolLib);
	}

	/** Starts once to write the defaults, edits config.yml and starts again. */
	private void startWithConfig(String defaults, String edited) throws Exception
	{
		start(true);
		server.stop();
		// String.replace silently leaves the file unchanged when defaults does not match the
		// written text exactly, so a wrong argument shows up only as a failing assertion later.
		write(CONFIG, read(CONFIG).replace(defaults, edited));
		start(true);
	}

	/** Types the line and returns what its player received from it, a line a message. */
	private String type(String line)
	{
		// For "tab bob /pl" the player is the second word, for "alice /pl" the first.
		String[] words = line.split(" ");
		List<String> messages = server.getPlayer(words[0].equals("tab") ? words[1] : words[0]).messages;
		// Counting first means only messages caused by this line are returned; a player seen for
		// the first time is created by getPlayer with an empty list, so before is 0.
		int before = messages.size();
		server.type(line);
		// An empty string means no reply at all, which the tests use to show that a command
		// without its permission answers nothing.
		return String.join("\n", messages.subList(before, messages.size()));
	}

	private static String said(String text)
	{
		return PREFIX + " " + text;
	}

	private static String read(File file) throws IOException
	{
		// Read and written as UTF-8 because the § sign is not ASCII.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws IOException
	{
		// Creates plugins/... before the first start, when the folder may not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void firstStartWritesTheDefaultsAndALaterStartKeepsAnEdit() throws Exception
	{
		start(true);
		// Compares the whole default file, so order, quoting and the header lines all count.
		assertEquals("# If you write in Blocked-Cmds\n# as an example 'command all' the whole command would be blocked!\nCmdMessage:\n"
				+ "  '?': '&6You are not allowed to use this command.'\n  plugins: '&6You are not allowed to use this command.'\n"
				+ "  pl: '&6You are not allowed to use this command.'\n  version: '&6You are not allowed to use this command.'\n"
				+ "Prefix: '&7[&cNoPluginStealers&7]&r'\nBlocked-List:\n- '? all'\n- plugins all\n- pl all\n- version all\nWorld-Whitelist: []\n", read(CONFIG));

		server.stop();
		// Edited while the plug-in is stopped; the second start must keep the edit instead of
		// rewriting defaults.
		write(CONFIG, read(CONFIG).replace("Prefix: '&7[&cNoPluginStealers&7]&r'", "Prefix: '&aEdited'"));
		start(true);
		// "§aEdited" plus a space plus the pl message shows the prefix now comes from the file.
		assertEquals("§aEdited §6You are not allowed to use this command.", type("alice /pl"));
	}

	@Test
	void blockedCommandsAreCancelledWithTheirMessage() throws Exception
	{
		// Leaves "version" blocked only with the argument x and adds "nps all" and "bar all",
		// which has no CmdMessage entry yet.
		startWithConfig("- version all", "- version x\n- nps all\n- bar all");
		assertEquals(DENIED, type("alice /pl"));
		// Blocked despite the capital letters and the extra argument, because the entry is "pl
		// all".
		assertEquals(DENIED, type("alice /PL x"));
		assertEquals(UNKNOWN, type("alice /foo"));
		// /nps still reaches the plug-in's own handler although "nps all" is listed.
		assertTrue(type("alice /nps").contains("Type /nps help for more informations."));
		assertEquals(DENIED, type("alice /version x"));
		// "version y" passes because only "version x" is listed.
		assertEquals("This server is running stand-in server 1.0", type("alice /version y"));
		// bar has no CmdMessage entry, yet the test expects the same default text.
		assertEquals(DENIED, type("alice /bar"));
		assertEquals(DENIED, type("alice /bar x"));
	}

	@Test
	void bypassPermissionsAndWhitelistedWorldsPass() throws Exception
	{
		startWithConfig("World-Whitelist: []", "World-Whitelist: [lobby]");
		// The player is in "Lobby" while the whitelist says "lobby", so the world test ignores
		// case.
		server.type("world alice Lobby");
		assertEquals(PLUGINS, type("alice /pl"));
		// Server.type lowercases the node, so the mixed case seen here is stored as
		// nopluginstealers.bypass.
		server.type("perm bob NoPluginStealers.bypass");
		assertEquals(PLUGINS, type("bob /pl"));
		// A node for the command and its argument lets through exactly "/pl x"; plain "/pl" stays
		// blocked below.
		server.type("perm carol nopluginstealers.bypass.pl.x");
		assertEquals(PLUGINS, type("carol /pl x"));
		assertEquals(DENIED, type("carol /pl"));
	}

	@Test
	void helpNeedsAdmin() throws Exception
	{
		start(true);
		// Without NoPluginStealers.admin the help gets no reply at all.
		assertEquals("", type("alice /nps help"));
		server.type("perm alice NoPluginStealers.admin");
		String help = type("alice /nps help");
		assertEquals(4, help.split("\n").length);
		assertTrue(help.startsWith("§7/nps §6reload - Reloads the config\n"));
	}

	@Test
	void reloadBringsAnEditOnDiskToTheListener() throws Exception
	{
		start(true);
		// Adds "foo all" and a CmdMessage for foo on disk while the plug-in runs; the running
		// listener keeps its old list until a permitted reload.
		write(CONFIG, read(CONFIG).replace("- version all", "- version all\n- foo all").replace("CmdMessage:\n", "CmdMessage:\n  foo: '&cNo foo.'\n"));
		// The unpermitted reload answers nothing and changes nothing, hence /foo is still unknown.
		assertEquals("", type("alice /nps reload"));
		assertEquals(UNKNOWN, type("alice /foo"));
		server.type("perm alice NoPluginStealers.reload");
		assertEquals(said("§cThe config has been reloaded successfully."), type("alice /nps reload"));
		assertEquals(said("§cNo foo."), type("alice /foo"));
	}

	@Test
	void addWritesTheConfigAndBlocksAtOnce() throws Exception
	{
		start(true);
		assertEquals("", type("alice /nps add foo"));
		server.type("perm alice NoPluginStealers.add");
		// "Foo" is stored and reported as "foo".
		assertEquals(said("§aThe command 'foo' has been added to the Blocked-List."), type("alice /nps add Foo"));
		assertEquals(said("§aThe command 'bar' has been added to the Blocked-List and so all sub-commands are blocked too."), type("alice /nps add bar all"));
		assertEquals(said("§aThe command 'baz x' has been added to the Blocked-List."), type("alice /nps add baz x"));
		assertEquals(DENIED, type("alice /foo"));
		assertEquals(DENIED, type("alice /bar y"));
		assertEquals(DENIED, type("alice /baz x"));
		// "baz x" blocks that argument only, so "baz y" reaches the server.
		assertEquals(UNKNOWN, type("alice /baz y"));
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(CONFIG);
		// New entries are appended after the defaults in the order added, each with the default
		// message under CmdMessage.
		assertEquals(Arrays.asList("? all", "plugins all", "pl all", "version all", "foo", "bar all", "baz x"), cfg.getStringList("Blocked-List"));
		for(String command : Arrays.asList("foo", "bar", "baz"))
			assertEquals("&6You are not allowed to use this command.", cfg.getString("CmdMessage." + command));

		// "pl" counts as already added because "pl all" covers it; "bar y" is covered by "bar all"
		// in the same way.
		assertEquals(said("§cThe command 'pl' has been already added to the Blocked-List."), type("alice /nps add pl"));
		assertEquals(said("§cThe command 'bar y' has been already added to the Blocked-List."), type("alice /nps add bar y"));
		assertEquals(said("§cThe command 'bar' has been already added to the Blocked-List."), type("alice /nps add bar all"));
	}

	@Test
	void removeDropsOneEntryOrEveryEntryOfACommand() throws Exception
	{
		// The list becomes "? all", "plugins all", "pl all", "pl x", "foo", "version all".
		startWithConfig("- pl all", "- pl all\n- pl x\n- foo");
		assertEquals("", type("alice /nps remove foo"));
		server.type("perm alice NoPluginStealers.remove");
		assertEquals(said("§aThe command 'foo' has been removed from the Blocked-List."), type("alice /nps remove foo"));
		// "remove pl all" drops both "pl all" and "pl x", leaving the three entries checked next.
		assertEquals(said("§aThe command 'pl' and all sub-commands have been removed from the Blocked-List."), type("alice /nps remove pl all"));
		assertEquals(Arrays.asList("? all", "plugins all", "version all"), YamlConfiguration.loadConfiguration(CONFIG).getStringList("Blocked-List"));
		assertEquals(PLUGINS, type("alice /pl x"));
		// plugins is its own entry, so removing pl leaves it blocked.
		assertEquals(DENIED, type("alice /plugins"));

		assertEquals(said("§cThe command 'foo' is not in the Blocked-List."), type("alice /nps remove foo"));
		// Each missing form has its own message: a plain entry, a command with "all", and a
		// command with an argument.
		assertEquals(said("§cThe command 'pl' is not on the Blocked-List and so it can´t be removed with his sub-commands."), type("alice /nps remove pl all"));
		assertEquals(said("§cThe command 'version x' has been not added to the Blocked-List."), type("alice /nps remove version x"));
	}

	@Test
	void whitelistAddsAndRemovesWorldsInLowerCase() throws Exception
	{
		start(true);
		server.type("world alice Lobby");
		assertEquals("", type("alice /nps whitelist add Lobby"));
		server.type("perm alice NoPluginStealers.whitelist.add");
		// The world is saved in lower case, and adding it again in any case is refused.
		assertEquals(said("§aYou have added the world 'lobby' to the World-Whitelist."), type("alice /nps whitelist add Lobby"));
		assertEquals(said("§cThis world is already on the whitelist."), type("alice /nps whitelist add lobby"));
		assertEquals(Collections.singletonList("lobby"), YamlConfiguration.loadConfiguration(CONFIG).getStringList("World-Whitelist"));
		// alice is in Lobby since the earlier "world" line, so whitelisting that world lets /pl
		// through.
		assertEquals(PLUGINS, type("alice /pl"));

		assertEquals("", type("alice /nps whitelist remove lobby"));
		server.type("perm alice NoPluginStealers.whitelist.remove");
		// "LOBBY" matches the stored "lobby" as well.
		assertEquals(said("§cYou have removed the world 'lobby' from the World-Whitelist."), type("alice /nps whitelist remove LOBBY"));
		assertEquals(said("§cThis world is not on the whitelist."), type("alice /nps whitelist remove lobby"));
		assertEquals(DENIED, type("alice /pl"));
	}

	@Test
	void tabCompletionOfCommandsIsAnsweredEmpty() throws Exception
	{
		startWithConfig("World-Whitelist: []", "World-Whitelist: [lobby]");
		// The server's reply for "/pl": the names from its sorted set that start with "/pl",
		// ignoring case.
		String serverAnswer = "tab: [/pl, /plugins]";
		// alice has no bypass and is not in a whitelisted world, so the plug-in cancels the
		// request and replies with an empty list itself.
		assertEquals("tab: []", type("tab alice /pl"));
		// Text that is not a command is left to the server, which completes the last word "al"
		// among player names; alice is the only player created so far.
		assertEquals("tab: [alice]", type("tab alice hello al"));
		server.type("perm bob NoPluginStealers.bypass");
		assertEquals(serverAnswer, type("tab bob /pl"));
		server.type("perm carol NoPluginStealers.bypass.pl");
		// NoPluginStealers.bypass.pl is enough to complete "/PL".
		assertEquals(serverAnswer, type("tab carol /PL"));
		server.type("world dave lobby");
		assertEquals(serverAnswer, type("tab dave /pl"));
	}

	@Test
	void withoutProtocolLibThePluginIsDisabled() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The plug-in prints its warning to standard output, so that stream is captured and put
		// back in finally even if start throws.
		System.setOut(new PrintStream(printed, true));
		try
		{
			start(false);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Please install ProtocolLib to use this plugin!"));
		// The plug-in is still listed but disabled, so its commands and listeners no longer act.
		assertFalse(server.getPluginManager().getPlugin("NoPluginStealers").isEnabled());
		// "(1)" because ProtocolLib was never loaded, and /pl passes because nothing blocks it
		// now.
		assertEquals("Plugins (1): NoPluginStealers", type("alice /pl"));
	}

	@Test
	void npsAloneOrUnknownShowsTheHoverHint() throws Exception
	{
		start(true);
		String hint = type("alice /nps");
		// The hover message arrives as the component's JSON text, so parts of that JSON are
		// matched.
		assertTrue(hint.contains("\"text\":\"NoPluginStealers\"},{\"color\":\"gray\",\"text\":\"]\"},{\"color\":\"white\",\"text\":\" \"},{\"color\":\"gray\",\"text\":\"Type /nps help for more informations.\""));
		assertTrue(hint.contains("\"hoverEvent\":{\"action\":\"show_text\",\"contents\":[{\"color\":\"gold\",\"text\":\"This plugin has been made by examplemaker/examplemaker99.\"}]}"));
		// An unknown sub-command gives exactly the same hint as /nps alone.
		assertEquals(hint, type("alice /nps foo bar"));
	}

	@Test
	void metricsReportsToTheConfiguredUrlUnlessOptedOut() throws Exception
	{
		BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		// Port 0 makes the system choose a free port, read back below to build the url.
		HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stats.createContext("/", exchange -> {
			// Records "path body" for each request; "\\A" makes the Scanner return the whole body
			// as one token.
			reports.add(exchange.getRequestURI() + " " + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			// A 200 with no body, since Metrics throws for any other code.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		stats.start();
		try
		{
			// The url ends in "/plugin/", so Metrics appends the plug-in name and requests
			// /plugin/NoPluginStealers.
			String url = "url: http://127.0.0.1:" + stats.getAddress().getPort() + "/plugin/\n";
			write(METRICS, "opt-out: false\nguid: test-guid\n" + url);
			start(true);
			// The first report runs at once on the timer thread, so up to 10 seconds are allowed;
			// a null here makes the next line fail.
			String report = reports.poll(10, TimeUnit.SECONDS);
			// version=1.0 comes from plugin.yml; after server= follows the encoded server version.
			assertTrue(report.startsWith("/plugin/NoPluginStealers guid=test-guid&plugin=NoPluginStealers&version=1.0&server="), report);
			server.stop();

			write(METRICS, "opt-out: true\nguid: test-guid\n" + url);
			start(true);
			// The first start's timer only fires again after 15 minutes, so any report within
			// these 2 seconds would have come from the opted-out start.
			assertNull(reports.poll(2, TimeUnit.SECONDS));
		}
		finally
		{
			// Stops the local host at once, even when an assertion failed.
			stats.stop(0);
		}
	}
}
