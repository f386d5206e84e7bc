// Stand-in for an economy plug-in behind Vault: player accounts and banks kept in memory.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
	private final String name;
	private final boolean bankSupport;
	private final int fractionalDigits;
	private final String currencyNamePlural;
	/** Balances by player name. */
	final Map<String, Double> accounts = new LinkedHashMap<>();
	final Map<String, Double> banks = new LinkedHashMap<>();
	/** Owner's name by bank. */
	final Map<String, String> owners = new LinkedHashMap<>();

	public MemoryEconomy(String name, boolean bankSupport, int fractionalDigits, String currencyNamePlural) {
		this.name = name;
		this.bankSupport = bankSupport;
		this.fractionalDigits = fractionalDigits;
		this.currencyNamePlural = currencyNamePlural;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasBankSupport() {
		return bankSupport;
	}

	@Override
	public int fractionalDigits() {
		return fractionalDigits;
	}

	@Override
	public String currencyNamePlural() {
		return currencyNamePlural;
	}

	@Override
	public boolean hasAccount(OfflinePlayer player) {
		return accounts.containsKey(player.getName());
	}

	@Override
	public double getBalance(OfflinePlayer player) {
		return accounts.getOrDefault(player.getName(), 0.);
	}

	@Override
	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		return add(accounts, player.getName(), -amount);
	}

	@Override
	public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
		return add(accounts, player.getName(), amount);
	}

	@Override
	public List<String> getBanks() {
		return new ArrayList<>(banks.keySet());
	}

	@Override
	public EconomyResponse isBankOwner(String bank, OfflinePlayer player) {
		return new EconomyResponse(banks.getOrDefault(bank, 0.), player.getName().equals(owners.get(bank)));
	}

	@Override
	public EconomyResponse bankBalance(String bank) {
		return add(banks, bank, 0);
	}

	@Override
	public EconomyResponse bankWithdraw(String bank, double amount) {
		return add(banks, bank, -amount);
	}

	@Override
	public EconomyResponse bankDeposit(String bank, double amount) {
		return add(banks, bank, amount);
	}

	/** Fails, changing nothing, when there is no such account. */
	private static EconomyResponse add(Map<String, Double> balances, String account, double amount) {
		if (!balances.containsKey(account))
			return new EconomyResponse(0, false);
		double balance = balances.get(account) + amount;
		balances.put(account, balance);
		return new EconomyResponse(balance, true);
	}
}
