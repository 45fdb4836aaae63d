// Stand-in for the game server API: only what is called.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A plug-in's command, as plugin.yml declares it. */
public class Command
{
	private final JavaPlugin plugin;
	private JavaPlugin executor;

	public Command(JavaPlugin plugin)
	{
		this.plugin = plugin;
	}

	public void setExecutor(JavaPlugin executor)
	{
		this.executor = executor;
	}

	/** False when the plug-in is disabled or has no executor, so the server answers itself. */
	public boolean execute(CommandSender sender, String label, String[] args)
	{
		return plugin.isEnabled() && executor != null && executor.onCommand(sender, this, label, args);
	}
}
