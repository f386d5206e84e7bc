// Stand-in for Vault's economy API: the members that SimpleTaxes calls.
package net.milkbowl.vault.economy;

import java.util.List;

import org.bukkit.OfflinePlayer;

public interface Economy {
	String getName();

	boolean hasBankSupport();

	int fractionalDigits();

	String currencyNamePlural();

	boolean hasAccount(OfflinePlayer player);

	double getBalance(OfflinePlayer player);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);

	List<String> getBanks();

	/** Succeeds when the player owns the bank. */
	EconomyResponse isBankOwner(String bank, OfflinePlayer player);

	EconomyResponse bankBalance(String bank);

	EconomyResponse bankWithdraw(String bank, double amount);

	EconomyResponse bankDeposit(String bank, double amount);
}
