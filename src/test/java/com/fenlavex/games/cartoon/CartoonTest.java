package com.fenlavex.games.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class CartoonTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens Cartoon from the apps window's id, waits until it shows and presses play. */
	Cartoon open() {
		Game g = h.startHome().g;
		h.openGame(16);
		Cartoon c = (Cartoon) g.app;
		h.tap(478, 65);
		assertFalse(c.instructions);
		return c;
	}

	/** A roll that always comes out at v, so the next spawn is the kind v selects. */
	static Random roll(final float v) {
		return new Random() {
			@Override
			public float nextFloat() {
				return v;
			}
		};
	}

	/** Runs a fresh run until the spawn roll v has brought its object. */
	Object spawn(Cartoon c, float v) {
		c.reset();
		c.gen = roll(v);
		c.spawnEnemyT = 0;
		c.spawnCoinsT = 100;
		h.frame();
		c.spawnEnemyT = 100;
		return c.objects.get(0);
	}

	@Test
	public void aCoinPaysAndACrashEndsTheRun() {
		Cartoon c = open();
		Game g = h.main.g;
		c.spawnEnemyT = c.spawnCoinsT = 100;
		c.objects.clear();
		h.seconds(1); // lands
		int coins = g.coins;
		c.objects.add(new Coin(c, 300, c.carY + 10));
		h.seconds(1);
		assertEquals(coins + 1, g.coins);
		assertTrue(c.objects.isEmpty());

		c.objects.add(new Rocket(c));
		boolean gameOver = false;
		for (int i = 0; i < 300 && !(gameOver && !c.crashed); i++) {
			h.frame();
			gameOver |= c.gameOver;
		}
		assertTrue(gameOver);
		assertFalse(c.crashed);
		assertEquals(Cartoon.START_Y, c.carY, 20);
		assertTrue(c.objects.isEmpty());
	}

	@Test
	public void everyEnemyKindComesAndCrashesTheCar() {
		Cartoon c = open();
		float[] rolls = {.05f, .15f, .25f, .35f, .45f, .5f, .6f, .65f, .8f, .9f};
		Class<?>[] kinds = {Fly.class, Spider.class, Bee.class, Rocket.class, Sword.class, Barrel.class, Trap.class,
				Spike.class, Train.class, Fatso.class};
		for (int k = 0; k < kinds.length; k++) {
			Object o = spawn(c, rolls[k]);
			assertEquals(kinds[k], o.getClass());
			// The car is put wherever the enemy would hit it, once it has come that far.
			for (int i = 0; i < 300 && !c.crashed; i++) {
				for (float y = Cartoon.GROUND_COLLISION; y <= Cartoon.TOP_COLLISION; y += 5) {
					c.carY = y;
					c.updateBounds();
					if (o.collided(c.carBounds, c.bodyBounds)) break;
				}
				h.frame();
			}
			assertTrue(kinds[k].getSimpleName(), c.crashed);
		}
	}

	@Test
	public void fatsosCountThemselvesOutAndThenATrainMayCome() {
		Cartoon c = open();
		spawn(c, .9f);
		assertTrue(c.fatsoCounter > 0);
		h.press(400, 240); // flies over them
		for (int i = 0; i < 300 && !c.objects.isEmpty(); i++) h.frame();
		assertEquals(0, c.fatsoCounter);
		assertFalse(c.crashed);
		c.gen = roll(.8f);
		c.spawnEnemyT = 0;
		h.frame();
		assertTrue(c.objects.get(0) instanceof Train);
	}
}
