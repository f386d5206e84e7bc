/*
 * Plugin entry point that finds a Vault economy provider, and disables itself if none is
 * registered. It fills missing config keys from the bundled defaults and hands the economy, tax
 * entries and messages to a single AutoTaxes task that repeats every period. On disable the task
 * is cancelled if an economy was found.
 */
package fr.syromex.simpletaxes;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class simpletaxes extends JavaPlugin{
	private static final Logger log = Logger.getLogger("Minecraft");
	public static Economy economy = null;
	/**
	 * Single task instance; onEnable starts it and onDisable cancels it.
	 */
	public static AutoTaxes taxes_task = new AutoTaxes();
	public static long period = 0; 
	public static ConfigurationSection taxes = null;
	
	
	
	@Override
	public void onEnable() {

		// Runs first because later steps call methods on economy.
		if (!setupEconomy()) {
			log.severe("[SimpleTaxes] Disabled due to no Vault dependency found!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		getConfig().options().copyDefaults(true);
		saveDefaultConfig();

		// Each missing key is copied from the defaults and saved, so existing config files gain
		// new keys while keeping edited ones.
		if (!getConfig().contains("prefix-message")) {
			getConfig().set("prefix-message", getConfig().getDefaults().getString("prefix-message"));
			saveConfig();
		}
		if (!getConfig().contains("player-message")) {
			getConfig().set("player-message", getConfig().getDefaults().getString("player-message"));
			saveConfig();
		}
		if (!getConfig().contains("period")) {
			getConfig().set("period", getConfig().getDefaults().getLong("period"));
			saveConfig();
		}
		// Configured in seconds, scheduled in ticks (20 per second)
		period = getConfig().getLong("period") * 20;
		if (!getConfig().contains("taxes")) {
			getConfig().set("taxes", getConfig().getDefaults().getConfigurationSection("taxes"));
			saveConfig();
		}
		taxes = getConfig().getConfigurationSection("taxes");
		if (!economy.hasBankSupport())
			log.info(String.format("[SimpleTaxes] Economy plugin %s has no bank support", economy.getName()));

		// Both setters run before scheduling, since the task reads their static fields.
		taxes_task.setEconomy(economy);
		taxes_task.setTaxes(taxes, getConfig().getString("prefix-message"), getConfig().getString("player-message"));
		// The first run comes one period after enabling, then every period, e.g. a configured 3600
		// seconds becomes 72000 ticks.
		taxes_task.runTaskTimer(this, period, period);
		
		getLogger().info("SimpleTaxes enabled");
	}

	@Override
	public void onDisable() {
		// economy stays null when setupEconomy failed, in which case the task was never scheduled.
		if (economy != null)
			taxes_task.cancel();
		
		log.info("SimpleTaxes disabled");
	}
	
	private boolean setupEconomy() {
		// When no Economy provider is registered, economy stays null and false is returned.
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		return (economy != null);
	}

}
