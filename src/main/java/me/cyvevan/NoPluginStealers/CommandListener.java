/*
 * Checks every command a player types, before the server runs it, against the Blocked-List in the
 * shared Config. The plugin's own commands and worlds on the World-Whitelist are skipped. On a
 * match the event is cancelled and the prefixed denial text is sent, unless the player holds the
 * general bypass permission or the one for that exact command. The list is read anew on each
 * event, so admin edits apply at once.
 */
package me.cyvevan.NoPluginStealers;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener
{

	private NoPluginStealers plugin;

	public CommandListener(NoPluginStealers main) {
		this.plugin = main;
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e) 
	{
		Player p = e.getPlayer();
		FileConfiguration fC = plugin.getConfiguration().getFileConfiguration();
		boolean toBreak = false;

		String msg = e.getMessage().toLowerCase();

		if(msg.startsWith("/")) 
		{
			msg = e.getMessage().substring(1, e.getMessage().length());
		}

		// The stripped text is taken from the original message, so it has to be lowercased again.
		msg = msg.toLowerCase();
		// The plugin's own commands are never blocked
		if(msg.startsWith("nps") || msg.startsWith("nopluginstealers"))
		{

		}
		else
		{
			List<String> whiteList = plugin.getConfiguration().getFileConfiguration().getStringList("World-Whitelist");

			// World names are lowercased before the lookup, so only lowercase whitelist entries
			// can match, which is how the whitelist command stores them.
			if(whiteList.contains(e.getPlayer().getWorld().getName().toLowerCase()))
				return;

			// With arguments, only the first word is compared against "X all" entries: "/pl foo"
			// gives st[0] "pl", which matches "pl all". Any other entry must equal the whole typed
			// text.
			if(e.getMessage().contains(" ")) 
			{
				String[] st = msg.split(" ");

				for(String blockedCommand : fC.getStringList("Blocked-List")) 
				{
					if(blockedCommand.contains(" "))
					{
						String[] split = blockedCommand.split(" ");
						if(split[0].equalsIgnoreCase(st[0]) && split[1].equalsIgnoreCase("all"))
						{
							toBreak = true;
							break;

						}
						else if(blockedCommand.equalsIgnoreCase(msg)) 
						{
							toBreak = true;
							break;
						}
					}
					else if(blockedCommand.equalsIgnoreCase(msg))
					{
						toBreak = true;
						break;
					}
				}
			} 
			else
			{
				for(String blockedCommand : fC.getStringList("Blocked-List")) 
				{
					if(blockedCommand.contains(" ")) 
					{
						String[] split = blockedCommand.split(" ");
						// Without arguments, "X all" also blocks the bare command: "pl" matches
						// "pl all" here.
						if(split[0].equalsIgnoreCase(msg) && split[1].equalsIgnoreCase("all"))
						{
							toBreak = true;
							break;

						}
						else if(blockedCommand.equalsIgnoreCase(msg)) {
							toBreak = true;
							break;
						}
					}
					else if(blockedCommand.equalsIgnoreCase(msg))
					{
						toBreak = true;
						break;
					}
				}
			}

			if(!toBreak) 
				return;

			String perm = msg;
			
			// Spaces become dots, so "/pl foo" checks NoPluginStealers.bypass.pl.foo, not
			// NoPluginStealers.bypass.pl.
			if(perm.contains(" ")) 
				perm = perm.replaceAll(" ", ".");
			
			if(!p.hasPermission("NoPluginStealers.bypass") && !p.hasPermission("NoPluginStealers.bypass." + perm)) 
			{
				e.setCancelled(true);
				if(msg.contains(" ")) 
				{
					String[] st = msg.split(" ");
					// The denial text is looked up under the first word only, matching the key
					// that the add command creates. A command without one gets the default text.
					p.sendMessage(plugin.getConfiguration().getPrefix() + " " + ChatColor.translateAlternateColorCodes('&', fC.getString("CmdMessage." + st[0].toLowerCase(), "&6You are not allowed to use this command.")));		
				}
				else 
				{
					p.sendMessage(plugin.getConfiguration().getPrefix() + " " + ChatColor.translateAlternateColorCodes('&', fC.getString("CmdMessage." + msg.toLowerCase(), "&6You are not allowed to use this command.")));
				}
			}
		}
	}
}
