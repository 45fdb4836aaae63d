// Stand-in for ProtocolLib: only what is called.
package com.comphenix.protocol;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;

public class ProtocolManager
{
	private final List<PacketAdapter> listeners = new ArrayList<PacketAdapter>();

	public void addPacketListener(PacketAdapter listener)
	{
		listeners.add(listener);
	}

	public PacketContainer createPacket(PacketType type)
	{
		return new PacketContainer(type);
	}

	/** A tab-completion reply reaches the player as "tab: [a, b]". */
	public void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException
	{
		receiver.sendMessage("tab: " + Arrays.toString(packet.getStringArrays().read(0)));
	}

	/** Passes a packet from the player's client to the listeners of enabled plug-ins; true when one cancelled it. */
	public boolean receiveClientPacket(Player sender, PacketContainer packet)
	{
		PacketEvent event = new PacketEvent(packet, sender);
		for(PacketAdapter listener : listeners)
			if(listener.getPlugin().isEnabled() && listener.getPacketTypes().contains(packet.getType()))
				listener.onPacketReceiving(event);
		return event.isCancelled();
	}
}
