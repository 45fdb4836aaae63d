// Stand-in for the game server API: only what is called.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final List<Consumer<Object>> handlers = new ArrayList<Consumer<Object>>();

	public Plugin getPlugin(String name)
	{
		return plugins.get(name);
	}

	public Collection<Plugin> getPlugins()
	{
		return plugins.values();
	}

	/** Loads the plug-in and enables it. */
	public void enablePlugin(Plugin plugin)
	{
		// Unlike Bukkit, enabling also registers the plug-in for getPlugin.
		plugins.put(plugin.getName(), plugin);
		((JavaPlugin) plugin).setEnabled(true);
	}

	public void disablePlugin(Plugin plugin)
	{
		((JavaPlugin) plugin).setEnabled(false);
	}

	/** Finds the listener's @EventHandler methods; they get events only while the plug-in is enabled. */
	public void registerEvents(Listener listener, Plugin plugin)
	{
		for(Method method : listener.getClass().getMethods())
		{
			if(!method.isAnnotationPresent(EventHandler.class))
				continue;
			handlers.add(event -> {
				if(plugin.isEnabled() && method.getParameterTypes()[0].isInstance(event))
				{
					try
					{
						method.invoke(listener, event);
					}
					catch (ReflectiveOperationException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void callEvent(Object event)
	{
		for(Consumer<Object> handler : handlers)
			handler.accept(event);
	}
}
