// Stand-in for the game server API: only what is called.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** YAML settings. A dotted path is a nested section: "CmdMessage.pl" is key "pl" under "CmdMessage". */
public class FileConfiguration
{
	private Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final Options options = new Options();
	private String header;

	public class Options
	{
		/** Written as "# " lines above the settings. */
		public Options header(String value)
		{
			header = value;
			return this;
		}
	}

	public Options options()
	{
		return options;
	}

	public boolean isSet(String path)
	{
		return get(path) != null;
	}

	private Object get(String path)
	{
		Object value = root;
		for(String key : path.split("\\."))
		{
			if(!(value instanceof Map))
				return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for(int i = 0; i < keys.length - 1; i++)
		{
			if(!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		// A null value is stored as a key here and then saved, while Bukkit's set with null
		// removes the key.
		section.put(keys[keys.length - 1], value);
	}

	public String getString(String path)
	{
		return getString(path, null);
	}

	public String getString(String path, String def)
	{
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	/** A new list, which the caller may change. */
	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if(value instanceof List)
			for(Object entry : (List<?>) value)
				list.add(String.valueOf(entry));
		return list;
	}

	public void save(File file) throws IOException
	{
		if(file.getParentFile() != null)
			file.getParentFile().mkdirs();
		StringBuilder text = new StringBuilder();
		if(header != null)
			for(String line : header.split("\n"))
				text.append("# ").append(line).append('\n');
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		text.append(new Yaml(dumperOptions).dump(root));
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Replaces the content with the file's. */
	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException, InvalidConfigurationException
	{
		Object data;
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			data = new Yaml().load(reader);
		}
		catch (YAMLException e)
		{
			throw new InvalidConfigurationException(e.getMessage());
		}
		if(data != null && !(data instanceof Map))
			throw new InvalidConfigurationException("Top level is not a map.");
		root = data == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) data;
	}
}
