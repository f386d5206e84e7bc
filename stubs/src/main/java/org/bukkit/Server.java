// Stand-in for the Minecraft server: its players, its console, its services manager (the economy
// alone) and its scheduler, which runs the tasks only when tick is called.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPluginLoader;

public class Server {
	/** Every line printed on the console: log records and the messages sent to players. */
	public final List<String> console = new ArrayList<>();
	private final List<OfflinePlayer> players;
	private final Economy economy;
	private final JavaPluginLoader plugins;
	private final Logger logger = Logger.getLogger("Minecraft");
	/** For each scheduled task, the tick of its next run and its period. */
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	private long tick = 0;

	/** The economy is null when no economy plug-in is installed; plug-ins live under folder/plugins. */
	public Server(File folder, List<OfflinePlayer> players, Economy economy) {
		this.players = players;
		this.economy = economy;
		plugins = new JavaPluginLoader(this, new File(folder, "plugins"));
		logger.setUseParentHandlers(false);
		for (Handler handler : logger.getHandlers())
			logger.removeHandler(handler);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.server = this;
	}

	public void print(String line) {
		System.out.println(line);
		console.add(line);
	}

	public OfflinePlayer[] getOfflinePlayers() {
		return players.toArray(new OfflinePlayer[0]);
	}

	public Logger getLogger() {
		return logger;
	}

	public JavaPluginLoader getPluginManager() {
		return plugins;
	}

	public Server getServicesManager() {
		return this;
	}

	/** Null when no registered service is of that type. */
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service.isInstance(economy) ? new RegisteredServiceProvider<>(service.cast(economy)) : null;
	}

	public void schedule(Runnable task, long delay, long period) {
		tasks.put(task, new long[] {tick + delay, period});
	}

	public void cancel(Runnable task) {
		tasks.remove(task);
	}

	/** Runs the given number of ticks, 20 to a second, each running the tasks that are due. */
	public void tick(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
				if (task.getValue()[0] <= tick) {
					task.getValue()[0] += task.getValue()[1];
					task.getKey().run();
				}
			}
		}
	}
}
