// Stand-in for ProtocolLib: only what is called.
package com.comphenix.protocol;

public class PacketType
{
	public static class Play
	{
		public static class Client
		{
			public static final PacketType TAB_COMPLETE = new PacketType();
		}

		public static class Server
		{
			public static final PacketType TAB_COMPLETE = new PacketType();
		}
	}
}
