/*
 * Drives the category version of the plug-in: each entry under taxes picks the accounts it taxes
 * (players' or their banks'), a percentage, and where the takings go, a named bank or a named
 * player. Each test writes config.yml, builds a server through Runner and enables the compiled
 * classes from target/classes; most then run 200 ticks, one 10-second period, and compare
 * Runner.balances and console lines.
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
import org.yaml.snakeyaml.Yaml;

import stubs.Runner;

class SimpleTaxesTest {
	/**
	 * Carol owns carol-savings but is offline, so only Alice's bank can be taxed by the banks
	 * category.
	 */
	private static final String SERVER = """
			economy: {name: Memory, bank-support: true, fractional-digits: 2, currency-name-plural: coins}
			players:
			  Alice: {online: true, balance: 1000}
			  Bob: {online: true, balance: 200}
			  Carol: {online: false, balance: 400}
			  Mayor: {online: false, balance: 0}
			banks:
			  treasury: {owner: Mayor, balance: 0}
			  alice-savings: {owner: Alice, balance: 500}
			  carol-savings: {owner: Carol, balance: 300}
			""";
	/** One category on the player accounts into a bank, one on the players' banks into a player. */
	private static final String CONFIG = """
			prefix-message: '[Taxes] '
			player-message: '%amount %currencyname taken'
			period: 10
			taxes:
			  players: {on-player-account: true, player-account-percentage: 10, deposit-on-bank-account: true, deposit-on-bank-account-named: treasury, deposit-on-player-account-named: Mayor}
			  banks: {on-bank-account: true, bank-account-percentage: 4, deposit-on-player-account: true, deposit-on-player-account-named: Mayor}
			""";

	@TempDir
	Path folder;

	/** Writes the plug-in's config.yml, then enables the plug-in on a server as the server does. */
	private JavaPlugin start(String config, String serverFile) throws Exception {
		Path configFile = folder.resolve("plugins/SimpleTaxes/config.yml");
		Files.createDirectories(configFile.getParent());
		Files.writeString(configFile, config);
		return Runner.start(Runner.server(folder.toFile(), serverFile), new File("target/classes"));
	}

	@Test
	void taxesEachCategoryIntoItsAccountEachPeriod() throws Exception {
		Server server = start(CONFIG, SERVER).getServer();
		server.tick(200);
		// Players category: Alice loses 100 and Bob 20, so treasury gets 120. Banks category:
		// alice-savings loses 4% of 500 and Mayor gets 20; carol-savings stays at 300.
		assertEquals(Map.of("Alice", 900.0, "Bob", 180.0, "Carol", 400.0, "Mayor", 20.0,
				"bank treasury", 120.0, "bank alice-savings", 480.0, "bank carol-savings", 300.0), Runner.balances(server));
		// Alice's 120 sums her account's 100 and her bank's 20, so one message covers both
		// categories.
		assertTrue(server.console.containsAll(List.of("to Alice: [Taxes] 120.0 coins taken", "to Bob: [Taxes] 20.0 coins taken")));
	}

	@Test
	void losesTaxesForUnknownAccountsAndPaysThePlayerWithoutBankSupport() throws Exception {
		// In CONFIG treasury and Mayor appear only as deposit targets, so the server's accounts
		// stay while both targets become unknown, and withdrawals still happen.
		Server server = start(CONFIG.replace("treasury", "nowhere").replace("Mayor", "Nobody"), SERVER).getServer();
		server.tick(200);
		assertEquals(Map.of("Alice", 900.0, "Bob", 180.0, "Carol", 400.0, "Mayor", 0.0,
				"bank treasury", 0.0, "bank alice-savings", 480.0, "bank carol-savings", 300.0), Runner.balances(server));
		assertTrue(server.console.containsAll(List.of("[WARNING] Bank account not found ! Taxes will be lost.",
				"[WARNING] Player account not found ! Taxes will be lost.")));
		// A category that names no player loses its taxes there
		server = start(CONFIG + "  unnamed: {on-player-account: true, player-account-percentage: 10, deposit-on-bank-account: true}\n",
				SERVER.replace("bank-support: true", "bank-support: false")).getServer();
		server.tick(200);
		// Categories run in turn on updated balances: unnamed takes 10% of 900 and of 180, giving
		// 810 and 162. Without bank support the players category pays Mayor 100 + 20 instead of
		// treasury, unnamed names no player so its 90 + 18 is lost, and alice-savings is not
		// taxed.
		assertEquals(Map.of("Alice", 810.0, "Bob", 162.0, "Carol", 400.0, "Mayor", 120.0,
				"bank treasury", 0.0, "bank alice-savings", 500.0, "bank carol-savings", 300.0), Runner.balances(server));
	}

	@Test
	void disablingCancelsTheTask() throws Exception {
		JavaPlugin plugin = start(CONFIG, SERVER);
		Map<String, Double> before = Runner.balances(plugin.getServer());
		// A period of ticks after disablePlugin must move no balance, so onDisable has to stop the
		// scheduled task.
		plugin.getServer().getPluginManager().disablePlugin(plugin);
		plugin.getServer().tick(200);
		assertEquals(before, Runner.balances(plugin.getServer()));
	}

	@Test
	void disablesItselfWithoutEconomy() throws Exception {
		Server server = start(CONFIG, SERVER.replace("economy:", "no-economy:")).getServer();
		// An exact list: these two lines, in this order, and nothing else printed.
		assertEquals(List.of("[SEVERE] [SimpleTaxes] Disabled due to no Vault dependency found!", "[INFO] SimpleTaxes disabled"), server.console);
	}

	@Test
	void fillsMissingKeysFromTheDefaultsIntoTheFile() throws Exception {
		start("period: 10\n", SERVER);
		Map<String, Object> expected = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
		// The whole file, nested taxes included, must equal the defaults with only period changed.
		expected.put("period", 10);
		assertEquals(expected, new Yaml().load(Files.readString(folder.resolve("plugins/SimpleTaxes/config.yml"))));
	}
}
