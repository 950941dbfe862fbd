/*
 * Drives Bees from home through GameHarness and controls what is on screen by hand. open() starts
 * the round and pushes the spawn timer far out, so only bees added through bee() exist. The first
 * test checks that smacking a plain bee pays one coin, that a bee eating the last leaf ends the
 * round, and that the restart clears leaves and bees. The second checks that a radioactive bee
 * ends the round and pays nothing.
 */
package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class BeesTest {
	GameHarness h = new GameHarness();
	Game g;
	Bees game;

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens the game from its menu id, presses play and lets the flower grow; no bees of its own. */
	void open() {
		g = h.startHome().g;
		h.openGame(38);
		game = (Bees) g.app;
		h.tap(312, 245); // play
		assertFalse(game.instructions);
		game.spawnBeeT = 100;
		h.seconds(1.5f);
	}

	Bees.Bee bee(boolean radio, float x, float y) {
		Bees.Bee bee = game.new Bee();
		bee.radioActive = radio;
		bee.bounds.setPosition(x, y);
		game.bees.add(bee);
		return bee;
	}

	@Test
	public void aSmackedBeePaysAndTheLastLeafEatenEndsTheRoundWhichStartsAgain() {
		open();
		int coins = g.coins;
		Bees.Bee bee = bee(false, 100, 650);
		h.tap(100, 650);
		assertTrue(bee.smacked);
		assertEquals(coins + 1, g.coins);
		assertEquals(1, g.coinArray.size);

		// With 9 leaves already gone, the one bee sent to its own position is enough to finish the
		// flower within 1.2 s.
		game.leavesConsumed = 9;
		Bees.Bee eater = bee(false, 228, 465);
		eater.targetX = 228;
		eater.targetY = 465;
		h.seconds(1.2f);
		assertTrue(eater.eaten);
		assertTrue(game.gameOver);
		h.seconds(2);
		assertFalse(game.gameOver);
		assertEquals(0, game.leavesConsumed);
		assertEquals(0, game.bees.size);

		h.tap(443, 632); // exit
		h.seconds(1);
		assertNull(g.app);
	}

	@Test
	public void aSmackedRadioBeeEndsTheRoundAndPaysNothing() {
		open();
		int coins = g.coins;
		bee(true, 100, 650);
		h.tap(100, 650);
		assertTrue(game.gameOver);
		assertEquals(coins, g.coins);
	}
}
