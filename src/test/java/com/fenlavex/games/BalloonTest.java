package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

/** Balloon (menu id 13) opened from home: held touches steer, walls and islands end the round. */
public class BalloonTest {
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

	Balloon open() {
		h.openGame(13);
		Balloon game = (Balloon) g.app;
		assertTrue(game.instructions);
		h.tap(game.playCirc.x, game.playCirc.y);
		assertFalse(game.instructions);
		return game;
	}

	@Test
	public void steersCollectsACoinCrashesIntoAWallRestartsAndLeaves() {
		Balloon game = open();
		when(h.input.isTouched(0)).thenReturn(true);
		when(h.input.getX(0)).thenReturn(400);
		h.seconds(0.2f);
		when(h.input.isTouched(0)).thenReturn(false);
		assertTrue(game.speed > 0 && game.posX > 240 && game.rotation < 0);
		h.seconds(0.8f);
		assertEquals(0, game.speed, 0);

		int coins = g.coins;
		Balloon.BalloonCoin coin = game.new BalloonCoin(game.balloonBounds.x, game.balloonBounds.y + 30);
		game.coins.add(coin);
		h.frame();
		assertEquals(coins + 3, g.coins);
		assertFalse(game.coins.contains(coin, true));

		// Into the left column of flat pieces, 70 px wide.
		game.posX = 40;
		h.frames(2);
		assertTrue(game.gameOver);
		h.seconds(1.5f);
		assertFalse(game.gameOver);
		assertTrue(game.instructions);
		assertEquals(240, game.posX, 0);

		h.seconds(0.5f);
		h.tap(game.closeCirc.x, game.closeCirc.y);
		h.seconds(1);
		assertNull(g.app);
	}

	@Test
	public void eachSideStaysOneGaplessColumnAsPiecesAreRecycled() {
		Balloon game = open();
		// The balloon is kept far below everything, so nothing ends the round.
		game.posY = -2000;
		h.seconds(2.5f);
		assertFalse(game.gameOver);
		for (int side = 0; side < 2; side++) {
			Array<Balloon.Terrain> column = new Array<Balloon.Terrain>();
			for (Balloon.Terrain t : game.terrain) if (t.left == (side == 0)) column.add(t);
			column.sort((a, b) -> Float.compare(a.posY, b.posY));
			assertTrue(column.first().posY <= 0);
			// A piece may overlap the one below by at most one frame's scroll, never leave a gap.
			for (int i = 1; i < column.size; i++) {
				float top = column.get(i - 1).posY + column.get(i - 1).height;
				assertTrue(column.get(i).posY <= top && column.get(i).posY >= top - 16);
			}
		}
	}
}
