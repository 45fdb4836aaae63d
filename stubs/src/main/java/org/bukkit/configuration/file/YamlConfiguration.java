// Stand-in for the game server API: only what is called.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;

public class YamlConfiguration extends FileConfiguration
{
	/** Empty when the file is missing or unreadable. */
	public static YamlConfiguration loadConfiguration(File file)
	{
		YamlConfiguration config = new YamlConfiguration();
		if(file.exists())
		{
			try
			{
				config.load(file);
			}
			catch (IOException | InvalidConfigurationException e)
			{
				e.printStackTrace();
			}
		}
		return config;
	}
}
