// Stand-in for the Minecraft server's plug-in manager: loads a plug-in jar as a server does, each
// in a class loader of its own, and enables and disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;

public class JavaPluginLoader {
	private final Server server;
	private final File pluginsFolder;

	public JavaPluginLoader(Server server, File pluginsFolder) {
		this.server = server;
		this.pluginsFolder = pluginsFolder;
	}

	/** Loads the main class that the plugin.yml of a jar, or of a classes folder, names. */
	public JavaPlugin loadPlugin(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()) {
			// The plug-in's own classes come from its jar first, so that each load has its own.
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		ConfigurationSection description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new ConfigurationSection(new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.dataFolder = new File(pluginsFolder, description.getString("name"));
		return plugin;
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugin.enabled = true;
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.enabled) {
			plugin.enabled = false;
			plugin.onDisable();
		}
	}
}
