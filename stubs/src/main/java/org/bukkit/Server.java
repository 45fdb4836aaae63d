// Stand-in for the game server that loads the plug-in: it does the host's part and no more.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in that plugin.yml on the class path names, after the ProtocolLib stand-in,
 * and plays typed lines: "perm <player> <node>", "world <player> <world>",
 * "tab <player> <text>" and "<player> <text>".
 */
public class Server
{
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new LinkedHashMap<String, Command>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final boolean protocolLib;

	@SuppressWarnings("unchecked")
	public Server(boolean protocolLib) throws IOException, ReflectiveOperationException
	{
		// Overwritten on every construction, where Bukkit's setServer throws once a server is set.
		Bukkit.server = this;
		this.protocolLib = protocolLib;
		if(protocolLib)
		{
			JavaPlugin protocolLibPlugin = new JavaPlugin();
			protocolLibPlugin.init(new PluginDescriptionFile("ProtocolLib", "stand-in"));
			pluginManager.enablePlugin(protocolLibPlugin);
		}
		Map<String, Object> yml;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml"))
		{
			yml = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).newInstance();
		plugin.init(new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version"))));
		for(Map.Entry<String, Map<String, List<String>>> entry : ((Map<String, Map<String, List<String>>>) yml.get("commands")).entrySet())
		{
			Command command = new Command(plugin);
			commands.put(entry.getKey().toLowerCase(), command);
			if(entry.getValue() != null && entry.getValue().get("aliases") != null)
				for(String alias : entry.getValue().get("aliases"))
					commands.put(alias.toLowerCase(), command);
		}
		pluginManager.enablePlugin(plugin);
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public String getVersion()
	{
		// A fixed text here, not the running server's version that Bukkit reports.
		return "stand-in server 1.0";
	}

	public Command getPluginCommand(String name)
	{
		return commands.get(name.toLowerCase());
	}

	/** The player of that name, who is online from then on and starts in "world". */
	public Player getPlayer(String name)
	{
		// Creates an unknown player, where Bukkit's getPlayer returns null for a name no online
		// player matches.
		return players.computeIfAbsent(name, Player::new);
	}

	public void type(String line)
	{
		String[] words = line.split(" ", 3);
		if(words.length < 2)
			return;
		if(words.length == 3 && words[0].equals("perm"))
			getPlayer(words[1]).permissions.add(words[2].toLowerCase());
		else if(words.length == 3 && words[0].equals("world"))
			getPlayer(words[1]).world = new World(words[2]);
		else if(words.length == 3 && words[0].equals("tab"))
			tabComplete(getPlayer(words[1]), words[2]);
		else if(words[1].startsWith("/"))
			command(getPlayer(words[0]), line.substring(words[0].length() + 1));
	}

	private void command(Player player, String text)
	{
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
		pluginManager.callEvent(event);
		if(event.isCancelled())
			return;
		String[] words = text.substring(1).split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if(command != null && command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length)))
			return;
		switch(words[0].toLowerCase())
		{
			case "plugins":
			case "pl":
				List<String> names = new ArrayList<String>();
				for(Plugin plugin : pluginManager.getPlugins())
					names.add(plugin.getName());
				player.sendMessage("Plugins (" + names.size() + "): " + String.join(", ", names));
				break;
			case "version":
			case "ver":
				player.sendMessage("This server is running " + getVersion());
				break;
			case "help":
			case "?":
				player.sendMessage("Commands: " + String.join(", ", knownCommands()));
				break;
			default:
				player.sendMessage("Unknown command. Type \"/help\" for help.");
		}
	}

	private TreeSet<String> knownCommands()
	{
		TreeSet<String> names = new TreeSet<String>(Arrays.asList("/plugins", "/pl", "/version", "/ver", "/help", "/?"));
		for(String name : commands.keySet())
			names.add("/" + name);
		return names;
	}

	/** The client's request goes to ProtocolLib's listeners; unless one cancels it, the server answers. */
	private void tabComplete(Player player, String text)
	{
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.TAB_COMPLETE);
		packet.getStrings().write(0, text);
		if(protocolLib && ProtocolLibrary.getProtocolManager().receiveClientPacket(player, packet))
			return;
		List<String> matches = new ArrayList<String>();
		String word = text.startsWith("/") ? text.toLowerCase() : text.substring(text.lastIndexOf(' ') + 1);
		for(String name : text.startsWith("/") ? knownCommands() : players.keySet())
			if(name.regionMatches(true, 0, word, 0, word.length()))
				matches.add(name);
		player.sendMessage("tab: " + matches);
	}

	/** Disables every plug-in, as a server does when it stops. */
	public void stop()
	{
		for(Plugin plugin : pluginManager.getPlugins())
			pluginManager.disablePlugin(plugin);
	}

	/** Reads typed lines until they end; "--without-protocollib" starts without ProtocolLib. */
	public static void main(String[] args) throws IOException, ReflectiveOperationException
	{
		Server server = new Server(!Arrays.asList(args).contains("--without-protocollib"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null; line = in.readLine())
			server.type(line);
		server.stop();
	}
}
