package com.fenlavex.games.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class JumpTest {
	GameHarness h = new GameHarness();
	Game g;
	Jump j;

	@Before
	public void setUp() {
		g = h.startHome().g;
		h.openGame(21);
		j = (Jump) g.app;
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	/** An empty world with no more rows coming, the pet at rest at x, y. */
	void emptyWorld(float x, float y) {
		j.clearWorld();
		j.nextPlatformY = 1e6f;
		j.petX = x;
		j.petY = y;
		j.vSpeed = j.hSpeed = 0;
	}

	@Test
	public void bouncesTakesCoinRidesRocketStompsFallsAndRestarts() {
		assertTrue(j.instructions && j.moyIdle);
		h.tap(312, 245);
		assertFalse(j.instructions || j.moyIdle);
		assertTrue(j.vSpeed > 0);

		// Falling onto a platform bounces at its top.
		emptyWorld(240, 300);
		j.platformArray.add(new Platform(j, 194, 200, Platform.MAIN));
		j.itemArray.clear();
		j.coinArray.clear();
		h.until(() -> j.vSpeed > 0);
		assertEquals(220, j.petY, 0);
		assertEquals(Jump.JUMP, j.vSpeed, 0);

		// A coin the pet touches is counted and flies to the counter; a golden one is worth 5.
		int coins = g.coins;
		j.coinArray.add(new Coin(j, j.petX, j.petY + 20, false));
		j.coinArray.add(new Coin(j, j.petX, j.petY + 30, true));
		h.frame();
		assertEquals(coins + 6, g.coins);
		assertEquals(0, j.coinArray.size);
		assertEquals(6, g.coinArray.size);

		// A rocket carries the pet up, scrolling the world, and lets go after 4 s.
		emptyWorld(240, 300);
		Item item = new Item(j, 240 - 41, 300 - 55, Item.ROCKET);
		j.itemArray.add(item);
		h.frame();
		assertSame(item, j.rocket);
		h.seconds(2);
		assertTrue(j.height > 500);
		h.seconds(2.5f);
		assertNull(j.rocket);
		assertFalse(j.dead);

		// A ball landed on from above is stomped and bounces the pet; its circle follows its Eyes bone.
		emptyWorld(100, 300);
		j.vSpeed = -10;
		j.addMonster(60, 150, Monster.BALL);
		Monster ball = j.monsterArray.first();
		h.frame();
		assertEquals(100, ball.bounds.x, 0.5f);
		assertEquals(206, ball.bounds.y, 0.5f);
		h.until(() -> j.monsterArray.isEmpty());
		assertFalse(j.dead);
		assertTrue(j.vSpeed > 0);

		// Met from the side, a monster is fatal; the pet falls off the screen and the run restarts.
		emptyWorld(100, 150);
		j.addMonster(60, 150, Monster.BALL);
		j.vSpeed = 300;
		h.frame();
		assertTrue(j.dead);
		h.until(() -> j.gameOver);
		h.until(() -> !j.gameOver);
		assertTrue(j.moyIdle);
		assertEquals(Jump.START_Y, j.petY, 0);
		assertEquals(0, j.height, 0);
		h.until(() -> !j.moyIdle);

		h.tap(443, 660);
		h.until(() -> g.app == null && !g.appTransition.active());
	}

	/** Spawns rows at difficulty d and checks each platform against rule. */
	void rows(int d, Predicate<Platform> rule) {
		j.clearWorld();
		j.difficulty = d;
		for (int i = 0; i < 300; i++)
			j.spawnRow();
		for (Platform p : j.platformArray)
			assertTrue(rule.test(p));
	}

	@Test
	public void generationFollowsDifficulty() {
		j.scroll(Jump.DIFFICULTY_STEP * 3 - 1);
		assertEquals(2, j.difficulty);
		j.scroll(1);
		assertEquals(3, j.difficulty);

		// Difficulty 0: plain rows only, and the extra platforms can only be broken.
		rows(0, p -> (p.type == Platform.MAIN || p.type == Platform.RANDOM) && !p.moving && !p.weak && !p.spikes);
		assertTrue(j.monsterArray.isEmpty());
		assertEquals(110, j.rowGap(), 0);

		// Difficulty 3: no weak MAIN rows nor spikes yet; only the first two monster kinds.
		rows(3, p -> !(p.type == Platform.MAIN && p.weak) && !p.spikes);
		for (int i = 0; i < 100; i++)
			assertTrue(j.monsterType() <= Monster.GINGERMAN);

		// Difficulty 7: every platform type and flag, all six monsters, the widest gaps but one.
		rows(7, p -> true);
		boolean[] seen = new boolean[4], flags = new boolean[3];
		for (Platform p : j.platformArray) {
			if (p.type >= 0) seen[p.type] = true;
			flags[0] |= p.moving;
			flags[1] |= p.weak;
			flags[2] |= p.spikes;
		}
		for (boolean b : seen)
			assertTrue(b);
		for (boolean b : flags)
			assertTrue(b);
		boolean catapult = false;
		for (int i = 0; i < 200; i++)
			catapult |= j.monsterType() == Monster.CATAPULT;
		assertTrue(catapult);
		assertEquals(215, j.rowGap(), 0);
	}
}
