// Stand-in for ProtocolLib: only what is called.
package com.comphenix.protocol.events;

import java.util.Arrays;
import java.util.List;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter
{
	private final Plugin plugin;
	private final List<PacketType> types;

	public PacketAdapter(Plugin plugin, PacketType... types)
	{
		this.plugin = plugin;
		this.types = Arrays.asList(types);
	}

	public Plugin getPlugin()
	{
		return plugin;
	}

	public List<PacketType> getPacketTypes()
	{
		return types;
	}

	/**
	 * Does nothing here; ProtocolLib's version throws IllegalStateException unless overridden.
	 */
	public void onPacketReceiving(PacketEvent event)
	{
	}
}
