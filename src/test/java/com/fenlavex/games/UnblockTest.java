package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class UnblockTest {
	GameHarness h = new GameHarness();
	Game g;
	Unblock game;

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens the game from its menu id, presses play and lays out the player on row 3 behind a wall. */
	Unblock.Block open() {
		g = h.startHome().g;
		h.openGame(26);
		game = (Unblock) g.app;
		h.tap(312, 245); // play
		assertFalse(game.instructions);
		game.blocks.clear();
		Unblock.Block player = game.new Block(0, 3, 2, true);
		player.player = true;
		game.blocks.add(player);
		game.blocks.add(game.new Block(3, 3, 2, false)); // x 240..320, y 340..500
		return player;
	}

	/** Drags with one finger from (x, y) by (dx, dy), lets go and waits for the snap. */
	void drag(float x, float y, float dx, float dy) {
		h.press(x, y);
		h.frame();
		h.press(x + dx, y + dy);
		h.frame();
		h.release();
		h.seconds(0.5f);
	}

	@Test
	public void blocksStopAtBlocksAndSnapToTheNearestTile() {
		Unblock.Block player = open();
		Unblock.Block wall = game.blocks.get(1);
		drag(40, 380, 120, 0); // into the wall
		assertEquals(80, player.bounds.x, 0);
		drag(280, 380, 0, 30); // 30 past row 3: back
		assertEquals(340, wall.bounds.y, 0);
		drag(280, 380, 0, 50); // 50 past row 3: on to row 4
		assertEquals(420, wall.bounds.y, 0);
		drag(280, 460, 0, -400); // down past the bottom of the board
		assertEquals(100, wall.bounds.y, 0);
	}

	@Test
	public void thePlayerLeavesThroughTheClearExitPaysAndANewLevelIsLaidOut() {
		Unblock.Block player = open();
		drag(280, 380, 0, 80); // the wall up off row 3
		int coins = g.coins;
		drag(40, 380, 10, 0);
		assertEquals(490, player.bounds.x, 0);
		assertTrue(game.victorious);
		assertEquals(coins + 50, g.coins);
		h.seconds(4);
		assertFalse(game.victorious);
		assertNotSame(player, game.blocks.get(0));
		assertTrue(game.blocks.get(0).player);

		h.tap(443, 660); // exit
		h.seconds(1);
		assertNull(g.app);
	}
}
