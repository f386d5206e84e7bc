// Stand-in for the Minecraft server's API (Bukkit): a task for the server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	private boolean scheduled = false;

	/** Delay and period are in ticks, 20 to a second. */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		plugin.getServer().schedule(this, delay, period);
		scheduled = true;
	}

	/** As on a server, a task that was never scheduled cannot be cancelled. */
	public void cancel() {
		if (!scheduled)
			throw new IllegalStateException("Not scheduled yet");
		Bukkit.getServer().cancel(this);
	}
}
