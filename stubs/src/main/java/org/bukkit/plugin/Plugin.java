// Stand-in for the game server API: only what is called.
package org.bukkit.plugin;

public interface Plugin
{
	String getName();

	PluginDescriptionFile getDescription();

	boolean isEnabled();
}
