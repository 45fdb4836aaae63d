package me.cyvevan.NoPluginStealers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Usage reports. The settings live in plugins/PluginMetrics/config.yml: opt-out, the server's guid,
 * and url, to which the plug-in's name is added.
 */
public class Metrics
{
	private final Plugin plugin;
	private final FileConfiguration cfg;

	/**
	 * Loads the settings and writes the missing defaults. A failure to save them is the IOException.
	 */
	public Metrics(Plugin plugin) throws IOException
	{
		this.plugin = plugin;
		File file = new File("plugins/PluginMetrics", "config.yml");
		cfg = YamlConfiguration.loadConfiguration(file);
		if(cfg.isSet("opt-out") == false)
			cfg.set("opt-out", false);
		if(cfg.isSet("guid") == false)
			cfg.set("guid", UUID.randomUUID().toString());
		if(cfg.isSet("url") == false)
			cfg.set("url", "http://mcstats.fc.fc.org/plugin/");
		cfg.save(file);
	}

	/**
	 * Sends a report at once and then every 15 minutes from a background timer. Returns false,
	 * and sends nothing, when opted out.
	 */
	public boolean start()
	{
		if(Boolean.parseBoolean(cfg.getString("opt-out")))
			return false;
		new Timer("Metrics", true).scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					postPlugin();
				}
				catch (IOException e)
				{
					// The next report is tried in its turn.
					System.out.println("Metrics report failed: " + e);
				}
			}
		}, 0, 15 * 60 * 1000);
		return true;
	}

	private void postPlugin() throws IOException
	{
		String data = "guid=" + encode(cfg.getString("guid")) + "&plugin=" + encode(plugin.getName()) + "&version=" + encode(plugin.getDescription().getVersion()) + "&server=" + encode(Bukkit.getServer().getVersion());
		HttpURLConnection connection = (HttpURLConnection) new URL(cfg.getString("url") + encode(plugin.getName())).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(data.getBytes(StandardCharsets.UTF_8));
		}
		int code = connection.getResponseCode();
		connection.disconnect();
		if(code != 200)
			throw new IOException("The stats host answered " + code);
	}

	private static String encode(String value) throws IOException
	{
		return URLEncoder.encode(value, "UTF-8");
	}
}
