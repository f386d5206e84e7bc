/*
 * A repeating scheduler task that takes a share of each online player's balance and pays it into a
 * single collecting account. setEconomy and then setTaxes must run before the task is scheduled,
 * because they fill the static fields that run reads. setTaxes sets up one of two targets: a named
 * bank account, or a player found by name among the server's known players. Each run withdraws
 * every online player's share, deposits it into that target, tells the player, and logs the total.
 */
package fr.syromex.simpletaxes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.scheduler.BukkitRunnable;

public class AutoTaxes extends BukkitRunnable {
	
	public static Economy economy = null;
	public static double percentage = 0;
	public static String bank_account = null;
	public static OfflinePlayer player_account = null;
	public static boolean use_bank_account = false;
	public static int digits = 2;
	
	/**
	 * Rounds half-up to the given number of decimal places through BigDecimal; for example, 1.25
	 * at one place gives 1.3.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	public void setEconomy(Economy econ){
		economy = econ;
	}
	
	/**
	 * Returns false only in player mode, when no known player's name exactly equals account (the
	 * match is case-sensitive).
	 */
	public Boolean setTaxes(String account, double percent, boolean use_bank){
		use_bank_account = use_bank;
		if(!use_bank_account){
			for(OfflinePlayer player : Bukkit.getServer().getOfflinePlayers()){
				if(account.equals(player.getName())){
					player_account = player;
					break;
				}
			}
			if(player_account == null){
				Bukkit.getLogger().warning("Player account not found ! Taxes will be lost.");
				return false;
			}
		} else {
			bank_account = account;
		}
		// percent is given in points out of 100, so 5 becomes 0.05.
		percentage = percent / 100;
	    // digits keeps its earlier value, 2 at start, when the economy reports zero fractional
	    // digits or fewer.
	    if(economy.fractionalDigits() > 0) digits = economy.fractionalDigits();
		return true;
	}

	@Override
	public void run() {
		double taxes_total_amount = 0;
		for(OfflinePlayer player : Bukkit.getServer().getOfflinePlayers()){
			if(player.isOnline()){
				if(!economy.hasAccount(player)) continue;
				double player_money = economy.getBalance(player);
				// For example, a balance of 1234.56 at 0.05 gives 61.728, which rounds to 61.73
				// with 2 digits.
				double taxes_amount = round(player_money * percentage, digits);
				taxes_total_amount += taxes_amount;

				economy.withdrawPlayer(player, taxes_amount);
				
				if(use_bank_account){
					economy.bankDeposit(bank_account, taxes_amount);
				} else {
					economy.depositPlayer(player_account, taxes_amount);
				}
				// getPlayer returns the online player here because isOnline was checked above.
				player.getPlayer().sendMessage(String.format("[Taxes] %s %s were taken from your account", Double.toString(taxes_amount), economy.currencyNamePlural()));
			}
		}
		if(taxes_total_amount > 0){
			Bukkit.getLogger().info(String.format("Taxes have generated %s %s", taxes_total_amount, economy.currencyNamePlural()));
		}
	}

}
