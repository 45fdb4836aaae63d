// Stand-in for the game server API: only what is called.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** A player: prints every message it receives as "[name] text" and keeps it in messages. */
public class Player implements CommandSender
{
	private final String name;
	public World world = new World("world");
	/** Permission nodes in lower case. */
	public final Set<String> permissions = new HashSet<String>();
	public final List<String> messages = new ArrayList<String>();

	public Player(String name)
	{
		this.name = name;
	}

	public World getWorld()
	{
		return world;
	}

	public boolean hasPermission(String node)
	{
		return permissions.contains(node.toLowerCase());
	}

	public void sendMessage(String text)
	{
		System.out.println("[" + name + "] " + text);
		messages.add(text);
	}

	public Spigot spigot()
	{
		return new Spigot();
	}

	public class Spigot
	{
		/** Receives the JSON chat text that goes to the client. */
		public void sendMessage(BaseComponent... components)
		{
			Player.this.sendMessage(ComponentSerializer.toString(components));
		}
	}
}
