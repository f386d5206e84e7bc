// Stand-in for the Minecraft server's API (Bukkit): a known player, who is also the online player.
package org.bukkit;

public class OfflinePlayer {
	private final String name;
	private final boolean online;

	public OfflinePlayer(String name, boolean online) {
		this.name = name;
		this.online = online;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	/** The online player, or null when the player is offline. */
	public OfflinePlayer getPlayer() {
		return online ? this : null;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("to " + name + ": " + message);
	}
}
