package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

/** AngryBirds (menu id 3) opened from home, in landscape: the pet is slung at two forts. */
public class AngryBirdsTest {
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

	@Test
	public void launchesScoresForFallenPartsRestartsAndLeaves() {
		h.openGame(3);
		AngryBirds game = (AngryBirds) g.app;
		assertTrue(game.instructions);
		h.tap(game.playCirc.x, game.playCirc.y);
		assertFalse(game.instructions);
		// The pet is drawn on the sleeping ball, its feet 0.6 below the ball's centre.
		float restX = game.ballArea.x / game.worldScl, restY = game.ballArea.y / game.worldScl;
		assertEquals(restX, g.pet.spine.getX(), 0.01f);
		assertEquals(restY - 0.6f, g.pet.spine.getY(), 0.01f);

		// Pulled back down and left, the pet flies up and right.
		h.press(game.ballArea.x, game.ballArea.y);
		h.frame();
		h.press(game.ballArea.x - 60, game.ballArea.y - 40);
		h.frame();
		h.release();
		h.frames(5);
		assertTrue(game.petLaunched);
		assertTrue(g.pet.spine.getX() > restX + 0.5f && g.pet.spine.getY() > restY);

		// Too early to restart: the button has not faded in yet.
		h.tap(game.ballArea.x, game.ballArea.y);
		assertTrue(game.petLaunched);

		AngryBirds.Part fallen = null;
		for (AngryBirds.Part part : game.parts) if (part.type == AngryBirds.BALL) fallen = part;
		int coins = g.coins;
		fallen.body.setTransform(fallen.body.getPosition().x, -1, 0);
		h.frames(2);
		assertEquals(coins + 3, g.coins);
		assertFalse(fallen.valuable);

		h.seconds(1.5f);
		h.tap(game.ballArea.x, game.ballArea.y);
		assertFalse(game.petLaunched);
		assertFalse(game.parts.contains(fallen, true));
		for (AngryBirds.Part part : game.parts) assertTrue(part.valuable && part.body.getPosition().y > 2.6f);
		h.frame();
		assertEquals(restX, g.pet.spine.getX(), 0.01f);

		h.tap(game.exitCirc.x, game.exitCirc.y);
		h.seconds(1);
		assertNull(g.app);
		assertTrue(h.main.portrait);
	}
}
