/*
 * Drives the zoo room through the harness. start seeds MathUtils.random and saves the introduction
 * flag and a lottery cost before the game starts. open enters room 1 and checks that its assets
 * have finished loading. pullLever taps the machine's button only when the lottery is not already
 * open, then taps the lever. The first test covers coins dropped while the player is at home, a
 * lottery pull and a restart; the second covers a pull with too few coins and the cost cap.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class ZooTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Starts past the introduction, with the given zoo lottery cost saved. */
	Game start(int wheelCost) {
		// A fixed seed makes the random coin timing and the lottery result the same on every run,
		// which the timed checks below depend on.
		MathUtils.random.setSeed(4);
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).putInteger("Zoo_wheelCost", wheelCost);
		return h.start().g;
	}

	Zoo open(Game g) {
		h.openRoom(1);
		assertFalse(g.zoo.loadingAssets);
		return g.zoo;
	}

	int animals(Zoo zoo) {
		int count = 0;
		// Counts animals across all habitats, so the check does not depend on which habitat
		// receives the new animal.
		for (Zoo.Habitat habitat : zoo.habitats) count += habitat.animals.size;
		return count;
	}

	/** Opens the lottery machine and pulls the lever. */
	void pullLever(Zoo zoo) {
		// The second pull in the cost-cap test finds the lottery already open, so it skips the
		// button and tap delay.
		if (!zoo.lotteryActive) {
			h.tap(31, 560);
			h.seconds(1.2f);
		}
		h.tap(400, 400);
	}

	@Test
	public void animalsDropCoinsAtHomeAndTheLotteryAddsAnAnimal() {
		Game g = start(400);
		// Zoo animals walk while the player is at home; the first coin drops after 35 to 55 s.
		Zoo.Habitat habitat = g.zoo.habitats.first();
		h.seconds(34);
		assertEquals(0, habitat.coins.size);
		h.seconds(22);
		assertEquals(1, habitat.coins.size);

		Zoo zoo = open(g);
		h.seconds(1.5f);
		Zoo.Coin coin = habitat.coins.first();
		assertFalse(coin.flying);
		h.tap(coin.bounds.x, coin.bounds.y);
		assertEquals(5, g.coins);

		// 405 coins pay the 400 cost and leave 5, and the cost then rises by 100 to 500.
		g.coins = 405;
		pullLever(zoo);
		assertEquals(5, g.coins);
		assertEquals(500, zoo.wheelCost);
		h.seconds(7);
		assertEquals(2, animals(zoo));

		h.restart();
		assertEquals(2, animals(h.main.g.zoo));
		assertEquals(500, h.main.g.zoo.wheelCost);
	}

	@Test
	public void lotteryNeedsTheCostAndItStopsRisingAt2000() {
		Game g = start(1900);
		Zoo zoo = open(g);
		g.coins = 1899;
		pullLever(zoo);
		assertFalse(zoo.stoppedWheel);
		assertEquals(1899, g.coins);
		// Too few coins open the purchase window instead.
		assertTrue(g.menuWindowOpen());
		h.seconds(0.5f);
		h.tap(420, 660);
		h.seconds(0.5f);

		// 3900 minus the 1900 cost leaves 2000, and the cost rises only as far as 2000. The next
		// pull at 2000 leaves 0 and the cost stays at 2000.
		g.coins = 3900;
		h.tap(400, 400);
		assertEquals(2000, g.coins);
		assertEquals(2000, zoo.wheelCost);
		h.seconds(10);
		h.tap(400, 400);
		assertTrue(zoo.stoppedWheel);
		assertEquals(0, g.coins);
		assertEquals(2000, zoo.wheelCost);
	}
}
