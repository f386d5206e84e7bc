// Stand-in for the Minecraft server's API (Bukkit): a plug-in, with its config.yml in its data
// folder and the defaults packed in its jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;

public abstract class JavaPlugin {
	Server server;
	File dataFolder;
	boolean enabled = false;
	private ConfigurationSection config = null;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return server.getLogger();
	}

	/** Read from the data folder on the first call. */
	public ConfigurationSection getConfig() {
		if (config == null) {
			try {
				String text = configFile().exists() ? Files.readString(configFile().toPath()) : "";
				config = new ConfigurationSection(text, new ConfigurationSection(packedConfig(), null));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	/** Writes the packed config.yml only when the data folder has none. */
	public void saveDefaultConfig() {
		if (!configFile().exists())
			write(packedConfig());
	}

	public void saveConfig() {
		write(getConfig().saveToString());
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}

	private String packedConfig() {
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void write(String text) {
		try {
			dataFolder.mkdirs();
			Files.writeString(configFile().toPath(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
