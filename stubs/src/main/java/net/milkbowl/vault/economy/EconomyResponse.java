// Stand-in for Vault's economy API: the outcome of an economy call.
package net.milkbowl.vault.economy;

public class EconomyResponse {
	/** The account's balance after the call. */
	public final double balance;
	private final boolean success;

	public EconomyResponse(double balance, boolean success) {
		this.balance = balance;
		this.success = success;
	}

	public boolean transactionSuccess() {
		return success;
	}
}
