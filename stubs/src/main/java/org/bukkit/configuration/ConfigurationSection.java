// Stand-in for the Minecraft server's API (Bukkit): a YAML configuration or one of its sections,
// read and written with SnakeYAML. Keys are plain keys, not dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
	private final Map<String, Object> values;
	private final ConfigurationSection defaults;
	private boolean copyDefaults = false;

	/** Reads YAML text, where an empty text is an empty configuration. */
	public ConfigurationSection(String yaml, ConfigurationSection defaults) {
		this(Objects.requireNonNullElseGet(new Yaml().<Map<String, Object>>load(yaml), LinkedHashMap::new), defaults);
	}

	private ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	/** The keys of this section itself; deep keys are not listed by this stand-in. */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String key) {
		return values.get(key) instanceof Map ? new ConfigurationSection((Map<String, Object>) values.get(key), null) : null;
	}

	public String getString(String key) {
		return values.get(key) == null ? null : values.get(key).toString();
	}

	public long getLong(String key) {
		return values.get(key) instanceof Number number ? number.longValue() : 0;
	}

	public double getDouble(String key) {
		return values.get(key) instanceof Number number ? number.doubleValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	/** True only when this configuration itself holds the key, whatever its defaults hold. */
	public boolean contains(String key) {
		return values.containsKey(key);
	}

	public void set(String key, Object value) {
		values.put(key, value instanceof ConfigurationSection section ? section.values : value);
	}

	public ConfigurationSection getDefaults() {
		return defaults;
	}

	public ConfigurationSection options() {
		return this;
	}

	/** With true, the top-level keys of the defaults that this configuration lacks are saved too. */
	public void copyDefaults(boolean copy) {
		copyDefaults = copy;
	}

	public String saveToString() {
		if (copyDefaults && defaults != null)
			defaults.values.forEach(values::putIfAbsent);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(values);
	}
}
