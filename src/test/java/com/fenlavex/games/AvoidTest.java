package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;

public class AvoidTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	@Test
	public void aSwipeOntoTheCoinPaysAndATractorEndsTheRoundWhichStartsAgain() {
		long[] time = {0};
		// The gesture detector measures a fling by the event clock: 10 ms a reading.
		when(h.input.getCurrentEventTime()).thenAnswer(i -> time[0] += 10_000_000L);
		Game g = h.startHome().g;
		h.openGame(1);
		Avoid game = (Avoid) g.app;
		h.tap(312, 245); // play
		assertFalse(game.instructions);
		game.spawnTractorT = game.coinT = 100;
		game.coinActive = true;
		game.coinBounds.setPosition(293, 361);
		int coins = g.coins;

		h.press(240, 400); // a swipe to the right: one column over
		h.press(300, 400);
		h.release();
		h.seconds(0.5f);
		assertEquals(293, game.pos.x, 0);
		assertEquals(coins + 3, g.coins);
		assertFalse(game.coinActive);
		assertEquals(3, g.coinArray.size);

		Avoid.Tractor tractor = game.new Tractor();
		tractor.direction = Avoid.Tractor.LEFT;
		tractor.bounds.setPosition(400, 362);
		game.tractors.add(tractor);
		h.seconds(1);
		assertTrue(game.gameOver);
		h.seconds(1.5f); // the screen is black: a new round
		assertFalse(game.gameOver);
		assertEquals(240, game.pos.x, 0);
		assertEquals(0, game.tractors.size);

		tractor = game.new Tractor(); // right on the pet while the screen clears
		tractor.bounds.setPosition(240, 362);
		game.tractors.add(tractor);
		h.seconds(2.5f);
		assertTrue(game.gameOver);
		h.seconds(2);
		assertFalse(game.gameOver);
		assertEquals(0, game.tractors.size);

		h.tap(443, 660); // exit
		h.seconds(1);
		assertNull(g.app);
		assertEquals(Pet.HOME_SIZE, g.pet.size, 0);
	}
}
