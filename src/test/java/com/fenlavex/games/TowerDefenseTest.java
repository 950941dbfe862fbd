/*
 * Plays TowerDefense through GameHarness, opened from home in setUp. firstEnemy() cuts the wave
 * countdown short and runs until the first enemy is out. The tests check that a tower dragged from
 * its button costs 3 of 5 scrap and kills an enemy for 1 scrap and 1 coin, and that losing the
 * last life ends the game. They also check that a frozen enemy comes back from the pool thawed,
 * and that leaving restores the home screen and a reopened game starts clean.
 */
package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;

/** TowerDefense opened from the apps window (game id 35), in landscape. */
public class TowerDefenseTest {
	GameHarness h = new GameHarness();
	Game g;
	TowerDefense td;

	@Before
	public void setUp() {
		g = h.startHome().g;
		td = open();
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	TowerDefense open() {
		h.openGame(35);
		TowerDefense td = (TowerDefense) g.app;
		h.tap(478, 65);
		h.seconds(1);
		assertFalse(td.instructions);
		return td;
	}

	/** Starts the wave at once and runs until its first enemy is out. */
	TowerDefense.Enemy firstEnemy() {
		td.waveCountdownT = 0.01f;
		h.until(() -> td.enemies.size > 0);
		return td.enemies.first();
	}

	@Test
	public void towerDraggedFromItsButtonShootsTheWave() {
		// Press on the button, frame, press on the map, frame, release: the tower is expected at
		// bounds (230, 240), not at the touch's y of 175.
		h.press(760, 270);
		h.frame();
		h.press(230, 175);
		h.frame();
		h.release();
		h.frame();
		assertEquals(1, td.towers.size);
		assertEquals(230, td.towers.first().bounds.x, 0);
		assertEquals(240, td.towers.first().bounds.y, 0);
		assertEquals(5 - 3, td.scrap);

		int coins = g.coins;
		TowerDefense.Enemy enemy = firstEnemy();
		h.until(() -> enemy.deathT > 0);
		assertEquals(2 + 1, td.scrap);
		assertEquals(coins + 1, g.coins);
	}

	@Test
	public void lastLifeEndsTheGameAndTheNewOneWaitsForItsCountdown() {
		TowerDefense.Enemy enemy = firstEnemy();
		assertTrue(td.spawnT > 0);
		td.lives = 1;
		enemy.direction = TowerDefense.Enemy.DOWN;
		// An enemy heading down at (474, -59) is expected to cost the single remaining life within
		// one frame, which ends the game.
		enemy.pos.set(474, -59);
		h.frame();
		assertTrue(td.gameOver);

		h.until(() -> !td.gameOver);
		assertEquals(5, td.lives);
		// After the restart the countdown is back in force: 7 s pass with no enemy out.
		h.seconds(7);
		assertEquals(0, td.enemies.size);
	}

	@Test
	public void enemyKilledWhileFrozenComesBackFromThePoolThawed() {
		TowerDefense.Enemy enemy = firstEnemy();
		enemy.applyEffect(TowerDefense.FROST);
		enemy.takeDmg(100);
		// The first wait sees the killed enemy leave the list, and the second sees the same object
		// spawned again, so frozenT must have been reset on reuse.
		h.until(() -> !td.enemies.contains(enemy, true));
		h.until(() -> td.enemies.contains(enemy, true));
		assertEquals(0, enemy.frozenT, 0);
	}

	@Test
	public void leavingRestoresTheHomeAndComingBackDrawsFreshEnemies() {
		firstEnemy();
		h.tap(760, 442);
		h.until(() -> g.app == null && !g.appTransition.active());
		assertTrue(g.m.portrait);
		assertEquals(Pet.HOME_SIZE, g.pet.size, 0);

		td = open();
		assertNull(td.towerBeingBuilt);
		// assertSame checks identity: enemies from the reopened game must use its current enemyD
		// skeleton data.
		assertSame(td.enemyD, firstEnemy().spine.getSkel().getData());
	}
}
