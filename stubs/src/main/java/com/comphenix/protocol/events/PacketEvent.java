// Stand-in for ProtocolLib: only what is called.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

public class PacketEvent
{
	private final PacketContainer packet;
	private final Player player;
	private boolean cancelled;

	public PacketEvent(PacketContainer packet, Player player)
	{
		this.packet = packet;
		this.player = player;
	}

	public PacketType getPacketType()
	{
		return packet.getType();
	}

	public PacketContainer getPacket()
	{
		return packet;
	}

	public Player getPlayer()
	{
		return player;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * No read-only check here; ProtocolLib throws when cancelling a read-only event.
	 */
	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
