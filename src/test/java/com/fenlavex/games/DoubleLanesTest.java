/*
 * Drives DoubleLanes from home through GameHarness, with open() pressing play. The first test
 * pushes both spawn distances far out so only hand-placed road objects exist. It checks that a tap
 * on each half moves that half's car, that a coin in a car's lane pays 5 once, that an obstacle
 * there crashes, and that the restart puts the cars back in lanes 0 and 2. The second test makes
 * both sides spawn on one frame.
 */
package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

/** DoubleLanes (menu id 19) opened from home: two cars, one per half of the road. */
public class DoubleLanesTest {
	GameHarness h;
	Game g;

	@Before
	public void setUp() {
		h = new GameHarness();
		g = h.startHome().g;
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	DoubleLanes open() {
		h.openGame(19);
		DoubleLanes game = (DoubleLanes) g.app;
		assertTrue(game.instructions);
		h.tap(game.playCirc.x, game.playCirc.y);
		assertFalse(game.instructions);
		return game;
	}

	@Test
	public void switchesLanesCollectsACoinCrashesRestartsAndLeaves() {
		DoubleLanes game = open();
		// No spawns of their own while the test places objects.
		game.distanceSpawnLeftRoadObject = game.distanceSpawnRightRoadObject = 1e6f;
		// A tap at x 100 moves the left car from lane 0 to 1; one at x 380 moves the right car
		// from lane 2 to 3, as the asserts after 0.3 s expect.
		h.tap(100, 400);
		h.tap(380, 400);
		h.seconds(0.3f);
		assertEquals(1, game.carLane[0]);
		assertEquals(3, game.carLane[1]);
		assertEquals(game.getLaneCenter(1), game.carBounds[0].x + game.carBounds[0].width / 2, 0.01f);

		int coins = g.coins;
		game.roadObjects.add(game.new RoadObject(1, DoubleLanes.CAR_Y, true));
		h.frame();
		assertEquals(coins + 5, g.coins);
		// A further second with no more pay shows the coin is taken once, not counted on every
		// frame it overlaps.
		h.seconds(1);
		assertEquals(coins + 5, g.coins);

		game.roadObjects.add(game.new RoadObject(3, DoubleLanes.CAR_Y, false));
		h.frame();
		assertTrue(game.crashed && game.gameOver);
		h.seconds(1.5f);
		assertFalse(game.crashed || game.gameOver);
		assertEquals(0, game.carLane[0]);
		assertEquals(2, game.carLane[1]);
		assertEquals(0, game.roadObjects.size);

		h.seconds(1);
		h.tap(game.exitCirc.x, game.exitCirc.y);
		h.seconds(1);
		assertNull(g.app);
	}

	@Test
	public void eachSpawnPutsItsCoinInTheLaneItsObstacleLeavesFree() {
		DoubleLanes game = open();
		// Negative distances make both sides due at once, so one frame adds four objects: per side
		// the obstacle at the even index and its coin right after.
		game.distanceSpawnLeftRoadObject = game.distanceSpawnRightRoadObject = -1;
		h.frame();
		assertEquals(4, game.roadObjects.size);
		for (int side = 0; side < 2; side++) {
			DoubleLanes.RoadObject obstacle = game.roadObjects.get(side * 2), coin = game.roadObjects.get(side * 2 + 1);
			assertFalse(obstacle.isCoin);
			assertTrue(coin.isCoin);
			// lane / 2 maps lanes 0 and 1 to half 0 and lanes 2 and 3 to half 1, so the coin stays
			// on its obstacle's side but in the other lane, below it.
			assertEquals(obstacle.lane / 2, coin.lane / 2);
			assertNotEquals(obstacle.lane, coin.lane);
			assertTrue(coin.bounds.y < obstacle.bounds.y);
		}
	}
}
