/*
 * Plugin entry point that connects a Vault economy to the timed tax task. On enable it looks up
 * the Economy service, then loads period, percentage, bank mode, bank name and player name from
 * the config. Any missing key is written back from the bundled defaults. It then configures an
 * AutoTaxes instance and schedules it to repeat. If no economy is registered or setTaxes rejects
 * the account, the plugin disables itself. The loaded settings stay in public static fields.
 */
package fr.syromex.simpletaxes;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class simpletaxes extends JavaPlugin {
	
	private static final Logger log = Logger.getLogger("Minecraft");
	
	public static Economy economy = null;
	public static long period = 0;
	public static double percentage = 0;
	public static String bank_account = null;
	public static String player_account = null;
	public static boolean use_bank_account = false;

	public void onEnable(){
		if (!setupEconomy()) {
			log.severe("[SimpleTaxes] Disabled due to no Vault dependency found!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		saveDefaultConfig();
		if(getConfig().contains("period")){
			// The config gives the period in seconds, and the scheduler counts ticks at 20 per
			// second, so 3600 becomes 72000.
			period = getConfig().getLong("period") * 20;
		} else {
			// A missing key gets its default value copied in, and the file is saved so the key
			// appears in the config from then on.
			getConfig().set("period", getConfig().getDefaults().getLong("period"));
			period = getConfig().getDefaults().getLong("period") * 20;
			saveConfig();
		}
		if(getConfig().contains("taxes-percentage")){
			percentage = getConfig().getDouble("taxes-percentage");
		} else {
			getConfig().set("taxes-percentage", getConfig().getDefaults().getDouble("taxes-percentage"));
			percentage= getConfig().getDefaults().getDouble("taxes-percentage");
			saveConfig();
		}
		if(getConfig().contains("use-bank-account")){
			use_bank_account = getConfig().getBoolean("use-bank-account");
		} else {
			getConfig().set("use-bank-account", getConfig().getDefaults().getBoolean("use-bank-account"));
			use_bank_account = getConfig().getDefaults().getBoolean("use-bank-account");
			saveConfig();
		}
		if(getConfig().contains("bank-account")){
			bank_account = getConfig().getString("bank-account");
		} else {
			getConfig().set("bank-account", getConfig().getDefaults().getString("bank-account"));
			bank_account = getConfig().getDefaults().getString("bank-account");
			saveConfig();
		}
		if(getConfig().contains("player-account")){
			player_account = getConfig().getString("player-account");
		} else {
			getConfig().set("player-account", getConfig().getDefaults().getString("player-account"));
			player_account = getConfig().getDefaults().getString("player-account");
			saveConfig();
		}
		// When the economy has no bank support, bank mode is switched off, so the player-account
		// setting is used instead.
		if(use_bank_account && !economy.hasBankSupport()){
			log.info(String.format("[SimpleTaxes] Economy plugin %s has no bank support", economy.getName()));
			use_bank_account = false;
		}
		
		AutoTaxes taxes_task = new AutoTaxes();
		taxes_task.setEconomy(economy);
		if(use_bank_account){
			if(!taxes_task.setTaxes(bank_account, percentage, use_bank_account)){
				log.severe("[SimpleTaxes] Disabled. Wrong specified account.");
				getServer().getPluginManager().disablePlugin(this);
				return;
			}
		} else {
			// A player name that matches no known player makes setTaxes return false, and the
			// plugin then stops before anything is scheduled.
			if(!taxes_task.setTaxes(player_account, percentage, use_bank_account)){
				log.severe("[SimpleTaxes] Disabled. Wrong specified account.");
				getServer().getPluginManager().disablePlugin(this);
				return;
			}
		}
		
		// The first run comes after one full period, and later runs repeat every period ticks on
		// the server's main thread.
		taxes_task.runTaskTimer(this, period, period);
		getLogger().info("SimpleTaxes enabled");
	}
	
	public void onDisable() {
		log.info("SimpleTaxes disabled");
	}
	
	/**
	 * Stores the registered Economy provider in the static field and reports whether one was
	 * found.
	 */
	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }
        return economy != null;
    }

}
