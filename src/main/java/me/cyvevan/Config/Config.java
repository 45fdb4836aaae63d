/*
 * Loads the plugin's YAML settings from plugins/NoPluginStealers/config.yml. The first time no
 * Prefix key is present, it fills in and saves default denial messages, a prefix, a
 * blocked-command list and an empty world whitelist. Callers read and change this one in-memory
 * FileConfiguration through the getters, and setCommandMessageForCommand adds a missing denial
 * message and saves it at once.
 */
package me.cyvevan.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config
{    
	/**
	 * Loaded in the field initializer, which runs before the constructor body, so the default
	 * check below sees what is already on disk.
	 */
	private FileConfiguration cfg = YamlConfiguration.loadConfiguration(getFile());

	public Config()
	{
		cfg.options().header("If you write in Blocked-Cmds\nas an example 'command all' the whole command would be blocked!");
		// Prefix acts as the first-run marker: if it exists, nothing is filled in, even when other
		// keys are missing.
		if(cfg.isSet("Prefix") == false)
		{
			cfg.set("CmdMessage.?", "&6You are not allowed to use this command.");
			cfg.set("CmdMessage.plugins", "&6You are not allowed to use this command.");
			cfg.set("CmdMessage.pl", "&6You are not allowed to use this command.");
			cfg.set("CmdMessage.version", "&6You are not allowed to use this command.");
			cfg.set("Prefix", "&7[&cNoPluginStealers&7]&r");
			List<String> list = new ArrayList<String>();
			// A trailing "all" makes CommandListener block the command with any arguments as well.
			list.add("? all");
			list.add("plugins all");
			list.add("pl all");
			list.add("version all");
			cfg.set("Blocked-List", list);
			cfg.set("World-Whitelist", new ArrayList<String>());
			try 
			{
				cfg.save(getFile());
			} catch (IOException e) 
			{
				e.printStackTrace();
			}

		}

	}

	public File getFile()
	{
		return new File("plugins/NoPluginStealers", "config.yml");
		
	}
	
	public FileConfiguration getFileConfiguration() 
	{  
	    return cfg;
	}
	
	public String getString(String toGet)
	{
		return getFileConfiguration().getString(toGet);
	}
	
	public String getPrefix()
	{
		return ChatColor.translateAlternateColorCodes('&', cfg.getString("Prefix"));
	}
	
	public void setCommandMessageForCommand(String s)
	{
		// An existing text is kept, so a customised message survives re-adding its command, and in
		// that case nothing is saved here.
		if(cfg.isSet("CmdMessage." + s))
			return;
		cfg.set("CmdMessage." + s, "&6You are not allowed to use this command.");
		try 
		{
			cfg.save(getFile());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
