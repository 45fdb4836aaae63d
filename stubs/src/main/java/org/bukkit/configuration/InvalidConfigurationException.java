// Stand-in for the game server API: only what is called.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception
{
	public InvalidConfigurationException(String message)
	{
		super(message);
	}
}
