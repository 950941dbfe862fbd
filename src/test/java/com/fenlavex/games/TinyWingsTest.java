package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

/** TinyWings opened from the apps window (game id 6), in landscape. */
public class TinyWingsTest {
	GameHarness h = new GameHarness();
	Game g;
	TinyWings tw;

	@Before
	public void setUp() {
		g = h.startHome().g;
		h.openGame(6);
		tw = (TinyWings) g.app;
		// Only the coins a test puts in the hero's way.
		for (TinyWings.HillCoin coin : tw.coins) tw.world.destroyBody(coin.body);
		tw.coins.clear();
		h.tap(478, 65);
		h.seconds(1);
		assertFalse(tw.instructions);
	}

	/** The hero: the one dynamic body. */
	Body hero() {
		Array<Body> bodies = new Array<Body>();
		tw.world.getBodies(bodies);
		for (Body body : bodies)
			if (body.getType() == BodyDef.BodyType.DynamicBody) return body;
		return null;
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	@Test
	public void coinInTheWayIsCollectedAndEmptyTankEndsTheRun() {
		Vector2 hero = hero().getPosition();
		tw.coins.add(tw.new HillCoin(hero.x, hero.y));
		int coins = g.coins, coinsInPlay = tw.coins.size;
		tw.fuel = 0.5f;
		h.frames(2);
		assertEquals(coins + 2, g.coins);
		assertEquals(3, g.coinArray.size);
		assertEquals(coinsInPlay - 1, tw.coins.size);
		assertTrue(tw.fuel > 0.5f);

		tw.fuel = 0.001f;
		h.frames(2);
		assertTrue(tw.gameOver);
		Array<TinyWings.HillSegment> slices = new Array<TinyWings.HillSegment>(tw.hillSegments);
		h.until(() -> !tw.gameOver);
		assertEquals(1, tw.fuel, 0.01f);
		// The new terrain reuses the old slices and their meshes. Its first hill may already have
		// scrolled off, so any slice counts.
		boolean reused = false;
		for (TinyWings.HillSegment slice : tw.hillSegments) reused |= slices.contains(slice, true);
		assertTrue(reused);
	}

	@Test
	public void exitLeavesForTheHomeAndComingBackPlaysAgain() {
		h.tap(760, 370);
		h.until(() -> g.app == null && !g.appTransition.active());
		assertTrue(g.m.portrait);

		h.openGame(6);
		h.tap(478, 65);
		h.seconds(1);
		assertEquals(tw.startSlopeX / tw.worldScl, hero().getPosition().x, 10);
		assertFalse(tw.gameOver);
	}
}
