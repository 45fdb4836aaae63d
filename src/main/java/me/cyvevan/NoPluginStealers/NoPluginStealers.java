/*
 * Plugin entry point that wires the blocking together and handles the /nopluginstealers admin
 * command. On enable it builds the Config, registers this class as the command executor and a
 * CommandListener for typed commands. It also adds a ProtocolLib listener that answers command
 * tab-completion with an empty list for players without bypass in non-whitelisted worlds.
 * onCommand dispatches on argument count and first word to reload, help, add, remove and whitelist
 * actions, each behind its own permission. Every change edits the same FileConfiguration the
 * listeners read and is saved straight away, so no reload is needed for it to apply.
 */
package me.cyvevan.NoPluginStealers;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.cyvevan.Config.Config;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class NoPluginStealers extends JavaPlugin implements Listener 
{
	/**
	 * The single Config instance, created in onEnable. CommandListener and the packet listener
	 * read it on each event, so they see every edit made here.
	 */
	private Config conf;
	
	@Override
	public void onEnable() 
	{
		// Created first because the listeners registered below read it, and its constructor writes
		// the default file on first run.
		conf = new Config();
		Plugin pl = Bukkit.getServer().getPluginManager().getPlugin("ProtocolLib");
		if (pl == null) 
		{
			System.out.println("Please install ProtocolLib to use this plugin!");
			Bukkit.getServer().getPluginManager().disablePlugin(this);
		}
		// getCommand only finds commands declared in the plugin's description file, so the name
		// there must match.
		this.getCommand("nopluginstealers").setExecutor(this);
		Bukkit.getServer().getPluginManager().registerEvents(new CommandListener(this), this);
		// A failure here is only reported to the console, and enabling carries on.
		try
		{
			Metrics metrics = new Metrics(this);
			metrics.start();
			System.out.println("Metrics started: http://mcstats.fc.fc.org/plugin/NoPluginStealers");
		}
		catch (IOException e)
		{
			System.out.println("Error submitting metrics!");
		}

		ProtocolManager manager = ProtocolLibrary.getProtocolManager();

		// Answers tab completion of commands with an empty list
		manager.addPacketListener(new PacketAdapter(this, PacketType.Play.Client.TAB_COMPLETE) 
		{
			@Override
			public void onPacketReceiving(PacketEvent event) 
			{
				// The first string field is the text typed so far. Only text starting with a
				// slash, that is a command, is handled; other completions pass through untouched.
				if ((event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) && event.getPacket().getStrings().read(0).startsWith("/") && event.getPacket().getStrings().read(0).split(" ").length >= 1) 
				{
					// withArgs[0] is the command name as typed, without the slash.
					String command = event.getPacket().getStrings().read(0).substring(1, event.getPacket().getStrings().read(0).length());
					String[] withArgs = command.split(" ");

					List<String> whiteList = conf.getFileConfiguration().getStringList("World-Whitelist");

					// Same rule as in CommandListener: the lowercased world name is looked up in
					// the stored lowercase list.
					if(whiteList.contains(event.getPlayer().getWorld().getName().toLowerCase()))
						return; 

					// Unlike CommandListener, the specific bypass here uses only the command name:
					// "/pl foo" checks NoPluginStealers.bypass.pl.
					if(event.getPlayer().hasPermission("NoPluginStealers.bypass") || event.getPlayer().hasPermission("NoPluginStealers.bypass." + withArgs[0]))
						return;
					// Cancelling keeps the server from answering the request itself; the reply is
					// built below instead.
					event.setCancelled(true);
					List<String> list = new ArrayList<String>();
					List<String> extra = new ArrayList<String>();				

					// Both lists are empty, so the array has length zero and the client gets no
					// suggestions. Entries of extra would be sent with a leading slash.
					String[] tabList = new String[list.size() + extra.size()];
					for (int index = 0; index < list.size(); ++index)
						tabList[index] = list.get(index);
					for (int index = 0; index < extra.size(); ++index)
						tabList[index + list.size()] = "/" + extra.get(index);
					PacketContainer tabComplete = manager.createPacket(PacketType.Play.Server.TAB_COMPLETE);

					// The suggestions go into the packet's first string-array field.
					tabComplete.getStringArrays().write(0, tabList);
					try 
					{
						manager.sendServerPacket(event.getPlayer(), tabComplete);
					}
					catch (InvocationTargetException e) 
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Only players are served; any other sender gets true with nothing done. Every path returns
	 * true, so Bukkit never prints the command's usage text.
	 */
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args)
	{
		if(cs instanceof Player)
		{
			Player p = (Player) cs;
			if(args.length == 0)
			{
				// No arguments: the same help hint that unknown input gets.
				ShowChat.sendMessageWithChatHoverWithoutCommand(p, conf.getPrefix() + " §7Type /nps help for more informations.", "§6This plugin has been made by examplemaker/examplemaker99.");
				return true;
			}

			if(args.length == 1)
			{  
				if(args[0].equalsIgnoreCase("reload"))
				{
					if(p.hasPermission("NoPluginStealers.reload"))
					{

						try 
						{
							// Reads the file back into the existing FileConfiguration, so
							// everything holding it sees the new values. On any error the stack
							// trace is printed and no message is sent; without the reload
							// permission the player gets no reply.
							conf.getFileConfiguration().load(conf.getFile());
							p.sendMessage(conf.getPrefix() + " §cThe config has been reloaded successfully.");
						} 
						catch (FileNotFoundException e) 
						{
							e.printStackTrace();
						}
						catch (IOException e) 
						{
							e.printStackTrace();
						} catch (InvalidConfigurationException e) 
						{
							e.printStackTrace();
						}
					}
				}
				else if(args[0].equalsIgnoreCase("help"))
				{
					// Players without the admin permission get no reply at all.
					if(!p.hasPermission("NoPluginStealers.admin"))
						return true;

					p.sendMessage("§7/nps §6reload - Reloads the config");
					p.sendMessage("§7/nps §6add <command> - Adds a new cmd to the config");
					p.sendMessage("§7/nps §6remove - Removes a cmd from the config");
					p.sendMessage("§7/nps §6whitelist add|remove worldname - Removes/Adds a world to the World-Whitelist");

				}
				// Any other single argument is ignored silently.
				return true;
			}
			else if(args.length >= 2)
			{
				// Joins every argument after the sub-command with single spaces, then lowercases
				// it: "/nps add Plugins All" gives args {add, Plugins, All} and then "plugins
				// all". At least one argument follows, so cutting the last character always
				// removes a trailing space.
				String wholeCommandToAdd = "";
				for(int x = 1; x < args.length; x++)
				{
					wholeCommandToAdd += args[x] + " ";
				}
				wholeCommandToAdd = wholeCommandToAdd.substring(0, wholeCommandToAdd.length() - 1);
				wholeCommandToAdd = wholeCommandToAdd.toLowerCase();
				// Three or more arguments means the command text has several words.
				if(args.length > 2)
				{
					if(args[0].equalsIgnoreCase("add")) 
					{
						if(!p.hasPermission("NoPluginStealers.add"))
							return true;
						
						String[] split = wholeCommandToAdd.split(" ");
						// The "X all" form stores only the first word with " all" appended,
						// whatever follows the "all".
						if(wholeCommandToAdd.contains(" ")) 
							if(split[1].equalsIgnoreCase("all")) 
							{
								List<String> blockedList = conf.getFileConfiguration().getStringList("Blocked-List");
								// Only the exact "X all" entry counts as a duplicate; narrower
								// entries such as "pl foo" stay in the list beside it.
								if(!blockedList.contains(split[0] + " all")) {
									blockedList.add(split[0] + " all");
									this.getConfiguration().getFileConfiguration().set("Blocked-List", blockedList);
									// The denial message is keyed by the first word, the key
									// CommandListener looks up. This call saves only when it adds
									// a new key, so the explicit save that follows is what writes
									// the list when the key already existed.
									this.getConfiguration().setCommandMessageForCommand(split[0]);
									try
									{
										this.getConfiguration().getFileConfiguration().save(this.getConfiguration().getFile());
										p.sendMessage(conf.getPrefix() + " §aThe command '" + split[0] + "' has been added to the Blocked-List and so all sub-commands are blocked too.");
									} 
									catch (IOException e) 
									{
										e.printStackTrace();
									}
								}
								else 
								{
									p.sendMessage(conf.getPrefix() + " §cThe command '" + split[0] + "' has been already added to the Blocked-List.");
								}
								return true;
							}

						// A multi-word entry such as "help 2", which CommandListener blocks only
						// when typed exactly. It is refused when the whole command is already
						// covered by "X all".
						List<String> blockedList = conf.getFileConfiguration().getStringList("Blocked-List");
						if(!blockedList.contains(wholeCommandToAdd) && !blockedList.contains(split[0] + " all")) 
						{
							blockedList.add(wholeCommandToAdd);
							this.getConfiguration().getFileConfiguration().set("Blocked-List", blockedList);
							this.getConfiguration().setCommandMessageForCommand(split[0]);
							try {
								this.getConfiguration().getFileConfiguration().save(this.getConfiguration().getFile());
								p.sendMessage(conf.getPrefix() + " §aThe command '" + wholeCommandToAdd + "' has been added to the Blocked-List.");
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						} 
						else 
						{
							p.sendMessage(conf.getPrefix() + " §cThe command '" + wholeCommandToAdd + "' has been already added to the Blocked-List.");
						}
						return true;
					}
					else if(args[0].equalsIgnoreCase("remove")) 
					{
						if(!p.hasPermission("NoPluginStealers.remove"))
							return true;
						
						String[] split = wholeCommandToAdd.split(" ");
						if(wholeCommandToAdd.contains(" "))
							if(split[1].equalsIgnoreCase("all")) 
							{
								List<String> blockedList = conf.getFileConfiguration().getStringList("Blocked-List");
								if(blockedList.contains(split[0] + " all")) 
								{
									Iterator<String> bIt = blockedList.iterator();
									while(bIt.hasNext())
									{
										String next = bIt.next();
										// Drops the bare command and every entry starting with the
										// command and a space, so removing "pl all" also removes
										// "pl" and "pl foo". The CmdMessage key is left in place.
										if(next.equals(split[0]) || next.startsWith(split[0] + " "))
											bIt.remove();
									}
									this.getConfiguration().getFileConfiguration().set("Blocked-List", blockedList);
									try 
									{
										this.getConfiguration().getFileConfiguration().save(this.getConfiguration().getFile());
										p.sendMessage(conf.getPrefix() + " §aThe command '" + split[0] + "' and all sub-commands have been removed from the Blocked-List.");
									} 
									catch (IOException e) 
									{
										e.printStackTrace();
									}
									return true;
								} 
								else 
								{
									p.sendMessage(conf.getPrefix() + " §cThe command '" + split[0] + "' is not on the Blocked-List and so it can´t be removed with his sub-commands.");
									return true;
								}
							}

						List<String> blockedList = conf.getFileConfiguration().getStringList("Blocked-List");
						// Exact text only, so removing "pl foo" does not touch "pl all".
						if(blockedList.contains(wholeCommandToAdd)) 
						{
							blockedList.remove(wholeCommandToAdd);
							this.getConfiguration().getFileConfiguration().set("Blocked-List", blockedList);
							try 
							{
								this.getConfiguration().getFileConfiguration().save(this.getConfiguration().getFile());
								p.sendMessage(conf.getPrefix() + " §aThe command '" + wholeCommandToAdd + "' has been removed from the Blocked-List.");
							}
							catch (IOException e) 
							{
								e.printStackTrace();
							}
							return true;
						}
						else
						{
							p.sendMessage(conf.getPrefix() + " §cThe command '" + wholeCommandToAdd + "' has been not added to the Blocked-List.");
							return true;
						}
					}
					else if(args[0].equalsIgnoreCase("whitelist")) 
					{
						// This branch has more than two arguments, so the test passes only with
						// exactly three: args[1] is add or remove and args[2] the world name.
						// Longer input returns silently.
						if(args.length <= 3) 
						{
							if(args[1].equalsIgnoreCase("add")) 
							{
								if(!p.hasPermission("NoPluginStealers.whitelist.add"))
									return true;
								
								// Lowercased because CommandListener and the packet listener
								// compare against the lowercased world name.
								String name = args[2].toLowerCase();

								List<String> whitelist = this.getConfiguration().getFileConfiguration().getStringList("World-Whitelist");
								if(whitelist.contains(name)) 
								{
									p.sendMessage(conf.getPrefix() + " §cThis world is already on the whitelist.");
									return true;
								}

								whitelist.add(name);
								conf.getFileConfiguration().set("World-Whitelist", whitelist);
								try 
								{
									conf.getFileConfiguration().save(conf.getFile());
									p.sendMessage(conf.getPrefix() + " §aYou have added the world '" + name + "' to the World-Whitelist.");
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								}
								return true;
							}
							else if(args[1].equalsIgnoreCase("remove"))
							{
								if(!p.hasPermission("NoPluginStealers.whitelist.remove"))
									return true;
								
								String name = args[2].toLowerCase();

								List<String> whitelist = this.getConfiguration().getFileConfiguration().getStringList("World-Whitelist");
								if(!whitelist.contains(name)) 
								{
									p.sendMessage(conf.getPrefix() + " §cThis world is not on the whitelist.");
									return true;
								}

								whitelist.remove(name);
								conf.getFileConfiguration().set("World-Whitelist", whitelist);
								try 
								{
									conf.getFileConfiguration().save(conf.getFile());
									p.sendMessage(conf.getPrefix() + " §cYou have removed the world '" + name + "' from the World-Whitelist.");
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								}
							}
						}
						else 
						{
							return true;
						}

						return true;
					}
					// An unknown sub-command with several words gets the help hint.
					ShowChat.sendMessageWithChatHoverWithoutCommand(p, conf.getPrefix() + " §7Type /nps help for more informations.", "§6This plugin has been made by examplemaker/examplemaker99.");
					return true;
				}

				else if(args.length == 2)
				{
					// Exactly two arguments: the command text is a single word.
					if(args[0].equalsIgnoreCase("add"))
					{
						if(!p.hasPermission("NoPluginStealers.add"))
							return true;
						
						List<String> blockedList = conf.getFileConfiguration().getStringList("Blocked-List");
						// A bare command is refused when its "X all" entry exists, since that
						// entry already blocks it: "/nps add pl" does nothing while "pl all" is
						// listed.
						if(!blockedList.contains(wholeCommandToAdd) && !blockedList.contains(wholeCommandToAdd + " all")) 
						{
							blockedList.add(wholeCommandToAdd);
							this.getConfiguration().getFileConfiguration().set("Blocked-List", blockedList);
							// Here the message key is the whole single word.
							this.getConfiguration().setCommandMessageForCommand(wholeCommandToAdd);
							try 
							{
								this.getConfiguration().getFileConfiguration().save(this.getConfiguration().getFile());
								p.sendMessage(conf.getPrefix() + " §aThe command '" + wholeCommandToAdd + "' has been added to the Blocked-List.");
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
						else 
						{
							p.sendMessage(conf.getPrefix() + " §cThe command '" + wholeCommandToAdd + "' has been already added to the Blocked-List.");
							return true;
						}

						return true;
					}
					else if(args[0].equalsIgnoreCase("remove"))
					{
						if(!p.hasPermission("NoPluginStealers.remove"))
							return true;
						
						List<String> blockedList = conf.getFileConfiguration().getStringList("Blocked-List");
						// Only the bare entry is removed: "/nps remove pl" reports it missing when
						// just "pl all" is listed.
						if(blockedList.contains(wholeCommandToAdd))
						{
							blockedList.remove(wholeCommandToAdd);
							this.getConfiguration().getFileConfiguration().set("Blocked-List", blockedList);
							try 
							{
								this.getConfiguration().getFileConfiguration().save(this.getConfiguration().getFile());
								p.sendMessage(conf.getPrefix() + " §aThe command '" + wholeCommandToAdd + "' has been removed from the Blocked-List.");
							} 
							catch (IOException e)
							{
								e.printStackTrace();
							}
							return true;
						}
						else 
						{
							p.sendMessage(conf.getPrefix() + " §cThe command '" + wholeCommandToAdd + "' is not in the Blocked-List.");
							return true;
						}
					}
					// Unknown two-argument sub-commands, including whitelist without a world name,
					// get the help hint.
					ShowChat.sendMessageWithChatHoverWithoutCommand(p, conf.getPrefix() + " §7Type /nps help for more informations.", "§6This plugin has been made by examplemaker/examplemaker99.");
				}
				return true;
			}

			ShowChat.sendMessageWithChatHoverWithoutCommand(p, conf.getPrefix() + " §7Type /nps help for more informations.", "§6This plugin has been made by examplemaker/examplemaker99.");
			return true;
		}

		return true;	
	}

	/**
	 * Accessor CommandListener uses to reach the shared settings.
	 */
	public Config getConfiguration() 
	{
		return conf;
	}
}
