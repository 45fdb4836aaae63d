// Stand-in for the game server API: only what is called.
package org.bukkit.plugin;

/** Name and version from plugin.yml. */
public class PluginDescriptionFile
{
	private final String name;
	private final String version;

	public PluginDescriptionFile(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
}
