/*
 * Drives the version of the plug-in whose tax categories carry an enabled flag; paused would take
 * half of Alice's account but is off. Amounts are small (Alice 10 and alice-savings 20, both taxed
 * at 1%) so the taxes of 0.1 and 0.2 expose binary sums in the printed totals. Each test writes
 * config.yml, builds the server through Runner, enables the compiled classes and runs 200 ticks,
 * one 10-second period.
 */
package fr.syromex.simpletaxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.Runner;

class SimpleTaxesTest {
	/**
	 * Alice is the only online player, so every tax collected comes from her account or her bank.
	 */
	private static final String SERVER = """
			economy: {name: Memory, bank-support: true, fractional-digits: 2, currency-name-plural: coins}
			players:
			  Alice: {online: true, balance: 10}
			  Carol: {online: false, balance: 400}
			  Mayor: {online: false, balance: 0}
			banks:
			  treasury: {owner: Mayor, balance: 0}
			  alice-savings: {owner: Alice, balance: 20}
			  carol-savings: {owner: Carol, balance: 300}
			""";
	/** A category that is not enabled, one on the player accounts into a bank, one on the players' banks into a player. */
	private static final String CONFIG = """
			prefix-message: '[Taxes] '
			player-message: '%amount %currencyname taken'
			period: 10
			taxes:
			  paused: {enabled: false, on-player-account: true, player-account-percentage: 50, deposit-on-bank-account: true, deposit-on-bank-account-named: treasury}
			  players: {enabled: true, on-player-account: true, player-account-percentage: 1, deposit-on-bank-account: true, deposit-on-bank-account-named: treasury}
			  banks: {enabled: true, on-bank-account: true, bank-account-percentage: 1, deposit-on-player-account: true, deposit-on-player-account-named: Mayor}
			""";

	@TempDir
	Path folder;

	/** Writes the plug-in's config.yml, then enables the plug-in on a server as the server does. */
	private JavaPlugin start(String config, String serverFile) throws Exception {
		Path configFile = folder.resolve("plugins/SimpleTaxes/config.yml");
		Files.createDirectories(configFile.getParent());
		Files.writeString(configFile, config);
		// Each call builds a new Server, which becomes Bukkit's static server, so a test's second
		// start replaces the first.
		return Runner.start(Runner.server(folder.toFile(), serverFile), new File("target/classes"));
	}

	@Test
	void taxesEachEnabledCategoryAndRoundsTheSums() throws Exception {
		Server server = start(CONFIG, SERVER).getServer();
		server.tick(200);
		// Paused is skipped, so Alice loses 1% (0.1) to treasury rather than 50%; alice-savings
		// loses 1% of 20, which is 0.2, to Mayor. Her message and the info line print the total
		// 0.3.
		assertEquals(Map.of("Alice", 10 - 0.1, "Carol", 400.0, "Mayor", 0.2,
				"bank treasury", 0.1, "bank alice-savings", 20 - 0.2, "bank carol-savings", 300.0), Runner.balances(server));
		// 0.1 + 0.2 is 0.30000000000000004 in binary
		assertTrue(server.console.containsAll(List.of("to Alice: [Taxes] 0.3 coins taken", "[INFO] Taxes have generated 0.3 coins")));
	}

	@Test
	void losesTaxesForUnknownAccounts() throws Exception {
		// In CONFIG treasury and Mayor appear only as deposit targets, so taxes are still
		// withdrawn but reach no account.
		Server server = start(CONFIG.replace("treasury", "nowhere").replace("Mayor", "Nobody"), SERVER).getServer();
		server.tick(200);
		assertEquals(Map.of("Alice", 10 - 0.1, "Carol", 400.0, "Mayor", 0.0,
				"bank treasury", 0.0, "bank alice-savings", 20 - 0.2, "bank carol-savings", 300.0), Runner.balances(server));
		assertTrue(server.console.containsAll(List.of("[WARNING] Bank account not found ! Taxes will be lost.",
				"[WARNING] Player account not found ! Taxes will be lost.")));
		// Without bank support the players category goes to its player, and it names none
		server = start(CONFIG, SERVER.replace("bank-support: true", "bank-support: false")).getServer();
		server.tick(200);
		// Without bank support the banks category takes nothing, so alice-savings stays at 20,
		// while Alice's 0.1 is withdrawn and lost.
		assertEquals(Map.of("Alice", 10 - 0.1, "Carol", 400.0, "Mayor", 0.0,
				"bank treasury", 0.0, "bank alice-savings", 20.0, "bank carol-savings", 300.0), Runner.balances(server));
		assertTrue(server.console.containsAll(List.of("[WARNING] Player account not found ! Taxes will be lost.", "to Alice: [Taxes] 0.1 coins taken")));
	}

	@Test
	void disablingCancelsTheTask() throws Exception {
		JavaPlugin plugin = start(CONFIG, SERVER);
		Map<String, Double> before = Runner.balances(plugin.getServer());
		// A period of ticks after disablePlugin must leave every balance as it was.
		plugin.getServer().getPluginManager().disablePlugin(plugin);
		plugin.getServer().tick(200);
		assertEquals(before, Runner.balances(plugin.getServer()));
	}
}
