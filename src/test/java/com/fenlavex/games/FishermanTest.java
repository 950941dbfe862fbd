/*
 * Plays Fisherman from home through GameHarness. open() checks that the screen turned landscape
 * and presses play, and the test then casts and hooks a fish it places just under the hook. It
 * checks that the catch adds fish.value to score and coins and adds time, and that running out of
 * time ends the round, keeps the record and submits it through the mocked pvp service. It also
 * checks that the leaderboard button connects before it shows the board, that exiting returns to
 * portrait, and that the record survives h.restart().
 */
package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

/** Fisherman (menu id 4) opened from home, in landscape: casts, catches, the timer and the record. */
public class FishermanTest {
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

	Fisherman open() {
		h.openGame(4);
		Fisherman game = (Fisherman) g.app;
		assertFalse(h.main.portrait);
		assertTrue(game.instructions);
		h.tap(game.playCirc.x, game.playCirc.y);
		assertFalse(game.instructions);
		return game;
	}

	@Test
	public void catchesAFishEndsOnTimeKeepsTheRecordAndLeaves() {
		Fisherman game = open();
		game.fishes.clear();
		game.spawnFishT = 100;
		h.tap(400, 200);
		assertTrue(game.extendingRope);
		Fisherman.Fish fish = game.new Fish();
		fish.bounds.setPosition(game.hookBound.x, game.hookBound.y - 20);
		game.fishes.add(fish);
		h.frame();
		assertSame(fish, game.hookedFish);
		int coins = g.coins;
		// Setting gameT to 5 makes the bonus checkable: after 1.5 s the expected value is 5 - 1.5
		// + 3.8, so reeling the fish in adds 3.8 s.
		game.gameT = 5;
		h.seconds(1.5f);
		assertEquals(fish.value, game.score);
		assertEquals(coins + fish.value, g.coins);
		assertEquals(5 - 1.5f + 3.8f, game.gameT, 0.05f);
		assertFalse(game.fishes.contains(fish, true));

		game.gameT = 0.01f;
		h.frame();
		assertTrue(game.gameOver);
		assertEquals(fish.value, game.record);
		verify(h.pvp).submitScore(anyString(), eq(fish.value));
		h.seconds(1.5f);
		assertFalse(game.gameOver);
		assertEquals(0, game.score);

		// The mock's isConnected() is still false here, so the first tap only asks pvp to connect.
		// Once it is stubbed true, the second tap opens the leaderboard.
		h.tap(game.leaderboardCirc.x, game.leaderboardCirc.y);
		verify(h.pvp).connect();
		when(h.pvp.isConnected()).thenReturn(true);
		h.tap(game.leaderboardCirc.x, game.leaderboardCirc.y);
		verify(h.pvp).showLeaderboard(anyString());

		h.tap(game.exitCirc.x, game.exitCirc.y);
		h.seconds(1);
		assertNull(g.app);
		assertTrue(h.main.portrait);

		g = h.restart().g;
		assertEquals(fish.value, open().record);
	}
}
