// Stand-in for ProtocolLib: only what is called.
package com.comphenix.protocol.reflect;

import java.util.HashMap;
import java.util.Map;

/** The packet's fields of one type, by index. */
public class StructureModifier<T>
{
	private final Map<Integer, T> fields = new HashMap<Integer, T>();

	public T read(int index)
	{
		return fields.get(index);
	}

	public StructureModifier<T> write(int index, T value)
	{
		fields.put(index, value);
		return this;
	}
}
