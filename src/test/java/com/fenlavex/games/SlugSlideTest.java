/*
 * Plays SlugSlide from home through GameHarness by moving its single tree directly. A low tree
 * passing under the slug scores 1 and pays 5 coins, a tree at y 0 ends the run with record 1, and
 * that record is read back after h.restart(). The second test checks that a tap lifts the slug,
 * that a tap in the air only lowers snailAcc, and that the slug lands at y 260.
 */
package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

/** SlugSlide opened from the apps window (game id 15). */
public class SlugSlideTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	SlugSlide open(Game g) {
		h.openGame(15);
		return (SlugSlide) g.app;
	}

	@Test
	public void passedTreeScoresCrashEndsRunAndTheRecordOutlivesARestart() {
		Game g = h.startHome().g;
		SlugSlide s = open(g);
		h.tap(312, 245);
		h.seconds(1);
		assertFalse(s.instructions);

		// A short tree passes under the sliding slug.
		int coins = g.coins;
		s.tree.set(100, -300);
		h.frames(3);
		assertEquals(1, s.score);
		assertEquals(coins + 5, g.coins);

		// A tall one in its way ends the run.
		s.tree.set(120, 0);
		h.frames(3);
		assertTrue(s.gameOver);
		assertEquals(1, s.record);
		h.seconds(4);
		assertFalse(s.gameOver);
		assertEquals(0, s.score);

		g = h.restart().g;
		assertEquals(1, open(g).record);
	}

	@Test
	public void tapJumpsOnlyFromTheGround() {
		Game g = h.startHome().g;
		SlugSlide s = open(g);
		h.tap(312, 245);
		h.seconds(1);
		// The tree is moved to x 5000, so it cannot reach the slug during the jump.
		s.tree.set(5000, -750);
		h.tap(240, 400);
		assertTrue(s.snailAirborne);
		h.seconds(0.5f);
		float acc = s.snailAcc;
		h.tap(240, 400);
		assertTrue(s.snailAcc < acc);
		h.seconds(2);
		assertFalse(s.snailAirborne);
		assertEquals(260, s.snailY, 0);
	}
}
