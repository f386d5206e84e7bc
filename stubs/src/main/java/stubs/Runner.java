// Stand-in for the Minecraft server's start: runs one plug-in jar on a server file of players,
// banks and economy settings, for a number of seconds, then prints every balance.
package stubs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class Runner {
	/** Arguments: the plug-in jar, the server file and the seconds to run. */
	public static void main(String[] args) throws Exception {
		Server server = server(new File("."), Files.readString(Path.of(args[1])));
		JavaPlugin plugin = start(server, new File(args[0]));
		server.tick(Long.parseLong(args[2]) * 20);
		server.getPluginManager().disablePlugin(plugin);
		balances(server).forEach((account, balance) -> System.out.println(account + ": " + balance));
	}

	/** A server in folder with the players, banks and economy of a server file's YAML text. */
	public static Server server(File folder, String serverFile) {
		ConfigurationSection file = new ConfigurationSection(serverFile, null);
		ConfigurationSection settings = file.getConfigurationSection("economy");
		MemoryEconomy economy = settings == null ? null : new MemoryEconomy(settings.getString("name"),
				settings.getBoolean("bank-support"), (int) settings.getLong("fractional-digits"), settings.getString("currency-name-plural"));
		List<OfflinePlayer> players = new ArrayList<>();
		ConfigurationSection section = file.getConfigurationSection("players");
		for (String name : section.getKeys(false)) {
			players.add(new OfflinePlayer(name, section.getConfigurationSection(name).getBoolean("online")));
			if (economy != null)
				economy.accounts.put(name, section.getConfigurationSection(name).getDouble("balance"));
		}
		section = file.getConfigurationSection("banks");
		for (String bank : economy == null || section == null ? List.<String>of() : section.getKeys(false)) {
			economy.banks.put(bank, section.getConfigurationSection(bank).getDouble("balance"));
			economy.owners.put(bank, section.getConfigurationSection(bank).getString("owner"));
		}
		return new Server(folder, players, economy);
	}

	/** Loads and enables a plug-in jar, or a folder of its classes. */
	public static JavaPlugin start(Server server, File jar) throws Exception {
		JavaPlugin plugin = server.getPluginManager().loadPlugin(jar);
		server.getPluginManager().enablePlugin(plugin);
		return plugin;
	}

	/** Every player's balance by name, then every bank's as "bank NAME"; none without an economy. */
	public static Map<String, Double> balances(Server server) {
		Map<String, Double> balances = new LinkedHashMap<>();
		RegisteredServiceProvider<Economy> registration = server.getServicesManager().getRegistration(Economy.class);
		if (registration == null)
			return balances;
		Economy economy = registration.getProvider();
		for (OfflinePlayer player : server.getOfflinePlayers())
			balances.put(player.getName(), economy.getBalance(player));
		for (String bank : economy.getBanks())
			balances.put("bank " + bank, economy.bankBalance(bank).balance);
		return balances;
	}
}
