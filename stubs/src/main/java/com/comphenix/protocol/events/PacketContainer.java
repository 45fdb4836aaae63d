// Stand-in for ProtocolLib: only what is called.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

public class PacketContainer
{
	private final PacketType type;
	/**
	 * Maps filled only by write, not the game packet's fields as in ProtocolLib.
	 */
	private final StructureModifier<String> strings = new StructureModifier<String>();
	private final StructureModifier<String[]> stringArrays = new StructureModifier<String[]>();

	public PacketContainer(PacketType type)
	{
		this.type = type;
	}

	public PacketType getType()
	{
		return type;
	}

	public StructureModifier<String> getStrings()
	{
		return strings;
	}

	public StructureModifier<String[]> getStringArrays()
	{
		return stringArrays;
	}
}
