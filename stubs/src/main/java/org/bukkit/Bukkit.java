// Stand-in for the Minecraft server's API (Bukkit): the static access to the running server.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static OfflinePlayer[] getOfflinePlayers() {
		return server.getOfflinePlayers();
	}

	public static Logger getLogger() {
		return server.getLogger();
	}
}
