/*
 * Periodically taxes each online player: for every configured tax entry, it withdraws a percentage
 * of the player's account balance and of the balances of banks they own through the Vault economy.
 * The sum is deposited to one named bank or player when the entry selects exactly one destination.
 * All state sits in static fields filled by setEconomy and setTaxes, and both must be called
 * before the task runs, since run uses economy and taxes directly. After each player the total is
 * sent to them as a message, and the grand total is logged.
 */
package fr.syromex.simpletaxes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.scheduler.BukkitRunnable;

public class AutoTaxes extends BukkitRunnable {
	/**
	 * Read by run; set through setEconomy.
	 */
	public static Economy economy = null;
	public static Boolean bank_account_available = false;
	/**
	 * Decimal places used when rounding amounts; starts at 2 and takes the economy's fractional
	 * digits only when that value is not negative.
	 */
	public static int digits = 2;
	public static ConfigurationSection taxes = null;
	public static String prefix_message = null;
	public static String player_message = null;

	/**
	 * Rounds half up via BigDecimal, e.g. round(1.125, 2) gives 1.13; a negative number of places
	 * throws IllegalArgumentException.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	public void setEconomy(Economy econ) {
		economy = econ;
		// When false, bank taxation and bank deposits are skipped in run.
		bank_account_available = economy.hasBankSupport();
		if (economy.fractionalDigits() >= 0)
			digits = economy.fractionalDigits();
	}
	
	/**
	 * Always returns true; each key of the section names a child section that run reads as one tax
	 * entry.
	 */
	public Boolean setTaxes(ConfigurationSection taxesSection, String message_prefix, String message_player) {
		taxes = taxesSection;
		prefix_message = message_prefix;
		player_message = message_player;
		return true;
	}
	
	@Override
	public void run() {
		// Sum over all players, logged only when positive.
		double taxes_total_amount = 0;
		for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
			double player_taxes_amount = 0;
			double player_total_taxes_amount = 0;
			// With several entries the player pays each in turn, each computed on the balance left
			// after the previous withdrawal.
			for (String key : taxes.getKeys(false)) {
				// Offline players are skipped for every entry, so they are not taxed and get no
				// message.
				if (player.isOnline()) {
					// Reset per entry so that each entry deposits only what it collected itself.
					player_taxes_amount = 0;
					if (taxes.getConfigurationSection(key).getBoolean("on-player-account") && economy.hasAccount(player)) {
						// Percentage of the current balance, e.g. balance 250 with
						// player-account-percentage 4 gives 250 / 100 * 4 = 10.0, rounded to
						// digits places.
						player_taxes_amount = round(economy.getBalance(player) / 100. * taxes.getConfigurationSection(key).getDouble("player-account-percentage"), digits);
						economy.withdrawPlayer(player, player_taxes_amount);
					}
					if (taxes.getConfigurationSection(key).getBoolean("on-bank-account") && bank_account_available) {
						double bank_taxes_amount;
						for (String bank_name : economy.getBanks()) {
							// Every bank whose ownership check succeeds for this player is taxed,
							// and its amount is added to this entry's total.
							if (economy.isBankOwner(bank_name, player).transactionSuccess()) {
								bank_taxes_amount = round(economy.bankBalance(bank_name).balance / 100. * taxes.getConfigurationSection(key).getDouble("bank-account-percentage"), digits);
								economy.bankWithdraw(bank_name, bank_taxes_amount);
								player_taxes_amount += bank_taxes_amount;
							}
						}
					}
					
					player_total_taxes_amount += player_taxes_amount;
					// Collected taxes go to exactly one destination: a bank or a player account
					if (taxes.getConfigurationSection(key).getBoolean("deposit-on-player-account") != taxes.getConfigurationSection(key).getBoolean("deposit-on-bank-account")) {
						// The bank destination is used only with bank support; otherwise the
						// player branch runs.
						if (bank_account_available && taxes.getConfigurationSection(key).getBoolean("deposit-on-bank-account")) {
							// Deposits only into a bank with exactly the configured name;
							// otherwise the withdrawn amount goes nowhere.
							if (economy.getBanks().contains(taxes.getConfigurationSection(key).getString("deposit-on-bank-account-named")))
								economy.bankDeposit(taxes.getConfigurationSection(key).getString("deposit-on-bank-account-named"), player_taxes_amount);
							else
								Bukkit.getLogger().warning("Bank account not found ! Taxes will be lost.");
						} else {
							OfflinePlayer player_receiver = null;
							String player_name = taxes.getConfigurationSection(key).getString("deposit-on-player-account-named");
							
							// Linear search of all known players for an exact name match; a null
							// configured name matches none.
							for (OfflinePlayer player_local : Bukkit.getServer().getOfflinePlayers()) {
								if (player_name != null && player_name.equals(player_local.getName()))
								{
									player_receiver = player_local;
									break;
								}
							}
							
							if (player_receiver == null)
								Bukkit.getLogger().warning("Player account not found ! Taxes will be lost.");
							else
								economy.depositPlayer(player_receiver, player_taxes_amount);
						}
					}
					
				}
			}
			// The amount is inserted through Double.toString, e.g. 10.0.
			if (player_total_taxes_amount > 0 && player.isOnline()) {
				String playerMessage = prefix_message+player_message;
				playerMessage = playerMessage.replace("%amount", Double.toString(player_total_taxes_amount));
				playerMessage = playerMessage.replace("%currencyname", economy.currencyNamePlural());
				// getPlayer is expected to return the online player here because of the isOnline
				// check above.
				player.getPlayer().sendMessage(playerMessage);
			}
			taxes_total_amount += player_total_taxes_amount;
		}
		if (taxes_total_amount > 0) {
			Bukkit.getLogger().info(String.format("Taxes have generated %s %s", taxes_total_amount, economy.currencyNamePlural()));
		}
	}

}
