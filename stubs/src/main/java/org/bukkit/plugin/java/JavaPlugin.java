// Stand-in for the game server API: only what is called.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin
{
	private PluginDescriptionFile description;
	private boolean enabled;

	/** Called by the server before the plug-in is enabled. */
	public final void init(PluginDescriptionFile description)
	{
		this.description = description;
	}

	public String getName()
	{
		return description.getName();
	}

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** Enabling calls onEnable. */
	public void setEnabled(boolean enabled)
	{
		if(this.enabled == enabled)
			return;
		this.enabled = enabled;
		if(enabled)
			onEnable();
	}

	public void onEnable()
	{
	}

	public Command getCommand(String name)
	{
		return Bukkit.getServer().getPluginCommand(name);
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
