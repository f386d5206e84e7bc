/*
 * Drives the single-rate tax plug-in end to end: all but the rounding test write a config.yml into
 * a temporary plugins folder, build a server of players and banks from YAML through Runner, and
 * enable the compiled classes from target/classes. The tests then advance the server's ticks and
 * compare Runner.balances and console lines. CONFIG lacks use-bank-account, so each caller appends
 * it.
 */
package fr.syromex.simpletaxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import stubs.Runner;

class SimpleTaxesTest {
	/**
	 * Alice's 1234.56 makes the 5% tax (61.728) need rounding; Carol is offline and should not be
	 * taxed.
	 */
	private static final String SERVER = """
			economy: {name: Memory, bank-support: true, fractional-digits: 2, currency-name-plural: coins}
			players:
			  Alice: {online: true, balance: 1234.56}
			  Bob: {online: true, balance: 200}
			  Carol: {online: false, balance: 400}
			  Mayor: {online: false, balance: 0}
			banks:
			  treasury: {owner: Mayor, balance: 0}
			""";
	private static final String CONFIG = "period: 10\ntaxes-percentage: 5\nbank-account: treasury\nplayer-account: Mayor\n";

	@TempDir
	Path folder;

	/** Writes the plug-in's config.yml, then enables the plug-in on a server as the server does. */
	private Server start(String config, String serverFile) throws Exception {
		Path configFile = folder.resolve("plugins/SimpleTaxes/config.yml");
		Files.createDirectories(configFile.getParent());
		Files.writeString(configFile, config);
		// Each call builds a new Server, which takes over Bukkit's static server, and loads the
		// classes through a new class loader that prefers its own folder.
		return Runner.start(Runner.server(folder.toFile(), serverFile), new File("target/classes")).getServer();
	}

	@Test
	void taxesOnlinePlayersIntoThePlayerAccountEachPeriod() throws Exception {
		Server server = start(CONFIG + "use-bank-account: false\n", SERVER);
		Map<String, Double> before = Runner.balances(server);
		// At 20 ticks to a second, 199 ticks change nothing and the 200th runs the task, so the
		// first run comes one 10-second period after enabling.
		server.tick(199);
		assertEquals(before, Runner.balances(server));
		server.tick(1);
		// Alice pays 61.728 rounded to 61.73, Bob 10 and Carol nothing, so Mayor collects 71.73;
		// the doubles must match exactly.
		assertEquals(Map.of("Alice", 1234.56 - 61.73, "Bob", 190.0, "Carol", 400.0, "Mayor", 0 + 61.73 + 10.0, "bank treasury", 0.0),
				Runner.balances(server));
		assertTrue(server.console.containsAll(List.of("to Alice: [Taxes] 61.73 coins were taken from your account",
				"to Bob: [Taxes] 10.0 coins were taken from your account")));
		assertFalse(server.console.stream().anyMatch(line -> line.startsWith("to Carol")));
	}

	@Test
	void paysIntoTheBankOnlyWithBankSupport() throws Exception {
		for (boolean bankSupport : new boolean[] {true, false}) {
			Server server = start(CONFIG + "use-bank-account: true\n", SERVER.replace("bank-support: true", "bank-support: " + bankSupport));
			server.tick(200);
			// The 71.73 lands on the bank only with bank support, else on Mayor; the delta absorbs
			// binary error in the sum.
			assertEquals(bankSupport ? 0 : 71.73, Runner.balances(server).get("Mayor"), 1e-9);
			assertEquals(bankSupport ? 71.73 : 0, Runner.balances(server).get("bank treasury"), 1e-9);
		}
	}

	@Test
	void disablesItselfWithoutEconomyOrKnownPlayerAccount() throws Exception {
		Server server = start(CONFIG + "use-bank-account: false\n", SERVER.replace("economy:", "no-economy:"));
		assertTrue(server.console.contains("[SEVERE] [SimpleTaxes] Disabled due to no Vault dependency found!"));
		// In CONFIG only player-account says Mayor, so it now names a player the server lacks;
		// 1000 ticks, five periods, must move nothing.
		server = start(CONFIG.replace("Mayor", "Nobody") + "use-bank-account: false\n", SERVER);
		Map<String, Double> before = Runner.balances(server);
		server.tick(1000);
		assertEquals(before, Runner.balances(server));
		assertTrue(server.console.contains("[SEVERE] [SimpleTaxes] Disabled. Wrong specified account."));
	}

	@Test
	void fillsMissingKeysFromTheDefaultsIntoTheFile() throws Exception {
		start("period: 10\n", SERVER);
		Map<String, Object> defaults = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
		Map<String, Object> file = new Yaml().load(Files.readString(folder.resolve("plugins/SimpleTaxes/config.yml")));
		assertEquals(defaults.keySet(), file.keySet());
		// SnakeYAML loads 10 as an Integer, and the given value must survive rather than be
		// replaced by the default.
		assertEquals(10, file.get("period"));
	}

	@Test
	void roundsHalfUpAndRejectsNegativePlaces() {
		assertEquals(12.35, AutoTaxes.round(12.3456, 2));
		// 0.125 is exact in binary, so it sits halfway: half-up gives 0.13 where half-even would
		// give 0.12.
		assertEquals(0.13, AutoTaxes.round(0.125, 2));
		assertThrows(IllegalArgumentException.class, () -> AutoTaxes.round(1, -1));
	}
}
