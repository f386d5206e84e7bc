/*
 * Charges percentage taxes on the Vault economy balances of online players and on the banks they
 * own, then pays each category's take to one configured player or bank. The plugin has to call
 * setEconomy and setTaxes before scheduling run, because run reads the static economy, digits and
 * taxes section that those two methods fill. Each run goes through every known player and every
 * tax category, withdrawing, then depositing, then messaging the player their rounded total and
 * logging the grand total.
 */
package fr.syromex.simpletaxes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Settings live in static fields, so every instance of this runnable shares the last economy and
 * taxes given to any of them.
 */
public class AutoTaxes extends BukkitRunnable {
	
	public static Economy economy = null;
	public static Boolean bank_account_available = false;
	
	
	// Shared settings
	public static int digits = 2;
	public static ConfigurationSection taxes = null;
	public static String prefix_message = null;
	public static String player_message = null;
	
	/**
     * Rounds a double to places decimals.
     */
    public static double round(final double value, final int places) {
        // A negative scale is rejected because setScale would otherwise round to tens, hundreds
        // and so on.
        if (places < 0) { throw new IllegalArgumentException(); }

        // The BigDecimal keeps the exact binary value of the double, so 2.675 is stored slightly
        // below 2.675 and rounds to 2.67 rather than 2.68.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
	
	// Plugin retrieve economy
	public void setEconomy(Economy econ) {
		economy = econ;
		bank_account_available = economy.hasBankSupport();
		// A negative digit count keeps the default of two decimal places.
		if (economy.fractionalDigits() >= 0) {
			digits = economy.fractionalDigits();
		}
	}
	

	// Plugin retrieve settings
	public Boolean setTaxes(ConfigurationSection taxesSection, String message_prefix, String message_player) {
		taxes = taxesSection;
		prefix_message = message_prefix;
		player_message = message_player;
	
		// Always returns true, whatever the section holds.
		return true; 
	}
	
	@Override
	public void run() {
		double taxes_total_amount = 0;
		
		// For each player
		for (OfflinePlayer player : Bukkit.getServer().getOfflinePlayers()) {
			double player_total_taxes_amount = 0;
			
			// For each tax category
			for (String key : taxes.getKeys(false)) {
				// Offline players skip every category, so their total stays 0 and nothing is added
				// to the grand total.
				if (player.isOnline() && taxes.getConfigurationSection(key).getBoolean("enabled")) {
					double player_taxes_amount = 0;
					// Taxes on player account
					if (taxes.getConfigurationSection(key).getBoolean("on-player-account")
							&& economy.hasAccount(player)) {
						
						// Example: a balance of 1234.56 at 5 percent gives 1234.56 / 100 * 5 =
						// 61.728, which rounds to 61.73 with two digits.
						player_taxes_amount = round(economy.getBalance(player)
								/100
								* taxes.getConfigurationSection(key).getDouble("player-account-percentage")
								, digits);
						
						// Withdraw taxes of player
						economy.withdrawPlayer(player, player_taxes_amount);
					}
					
					// Taxes on bank account of player
					if (taxes.getConfigurationSection(key).getBoolean("on-bank-account")
							&& bank_account_available) {
						
						for (String bank_name : economy.getBanks()) {
							// The player counts as a bank's owner when the ownership response
							// reports success, and each bank they own is taxed on its own.
							if (economy.isBankOwner(bank_name, player).transactionSuccess()) {
								
								// Each owned bank's rounded tax is added to the player account
								// tax, so the deposit below pays out the category's whole take.
								double bank_taxes_amount = round(economy.bankBalance(bank_name).balance
										/100
										* taxes.getConfigurationSection(key).getDouble("bank-account-percentage")
										, digits);
								
								// Withdraw taxes of bank account of player
								economy.bankWithdraw(bank_name, bank_taxes_amount);
								
								// Update the total taxes
								player_taxes_amount = player_taxes_amount + bank_taxes_amount;
							}
						}
					}
					
					// Add to taxes total amount for this player
					player_total_taxes_amount = player_total_taxes_amount 
							+ player_taxes_amount;
					
					
					// Deposit taxes somewhere
					if (taxes.getConfigurationSection(key).getBoolean("deposit-on-player-account")
							!= taxes.getConfigurationSection(key).getBoolean("deposit-on-bank-account")) {
						// Player or Bank ?
						if (bank_account_available
								&& taxes.getConfigurationSection(key).getBoolean("deposit-on-bank-account")) {
							
							// Bank ?
							if (economy.getBanks().contains(taxes.getConfigurationSection(key).getString("deposit-on-bank-account-named"))) {
								// Exist in bank, deposit taxes
								economy.bankDeposit(taxes.getConfigurationSection(key).getString("deposit-on-bank-account-named"), player_taxes_amount);
							} else {
								// Bank account not found
								Bukkit.getLogger().warning("Bank account not found ! Taxes will be lost.");
							}
						} else {
							// Player ?
							OfflinePlayer player_receiver = null;
							// The receiver is the first known player whose name matches exactly,
							// and a missing name setting never matches.
							String player_name = taxes.getConfigurationSection(key).getString("deposit-on-player-account-named");
							for (OfflinePlayer player_local : Bukkit.getServer().getOfflinePlayers()) {
								if (player_name != null && player_name.equals(player_local.getName())) {
									player_receiver = player_local;
									break;
								}
							}
							// The category's withdrawals have already been made at this point, so
							// an unmatched receiver only logs a warning.
							if (player_receiver == null) {
								// Player account not found
								Bukkit.getLogger().warning("Player account not found ! Taxes will be lost.");
							} else {
								// Exist, deposit taxes
								economy.depositPlayer(player_receiver, player_taxes_amount);
							}
						}
					}
				}
			}
			
			// Send message to player based on taxes total amount for this player
			
			if (player_total_taxes_amount > 0 && player.isOnline()) {
				// The player's total is rounded again because adding rounded doubles can leave
				// float error such as 0.30000000000000004.
				player_total_taxes_amount = round(player_total_taxes_amount, digits);
				
				// Set player message
				String playerMessage = prefix_message + player_message;
				// replaceAll reads "%amount" as a regular expression, and here it matches only
				// that literal text.
				playerMessage = playerMessage.replaceAll("%amount", Double.toString(player_total_taxes_amount));
				playerMessage = playerMessage.replace("%currencyname", economy.currencyNamePlural());
				
				// Send message to player
				player.getPlayer().sendMessage(playerMessage);
			}
			
			taxes_total_amount = player_total_taxes_amount + taxes_total_amount;
		}
		
		// A run that collected nothing writes no log line.
		if (taxes_total_amount > 0) {
			taxes_total_amount = round(taxes_total_amount, digits);
			Bukkit.getLogger().info(String.format("Taxes have generated %s %s",
					taxes_total_amount, economy.currencyNamePlural()));
		}
	}
}
