/*
 * Plays ColorMixing through GameHarness. open() presses play, paint() carries one bucket to the
 * easel, and each test sets targetColor itself so the expected result is known. Two paints
 * matching an orange target start the restart, which pays 30 coins within 4 s and brings back a
 * clean easel with 5 buckets. A target lerped further toward white needs a third paint before the
 * round restarts.
 */
package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.GameHarness;
import com.fenlavex.games.ColorMixing.Bucket;
import com.fenlavex.games.ColorMixing.BucketColor;
import com.fenlavex.hamster.Game;

public class ColorMixingTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens ColorMixing from the apps window's id, waits until it shows and presses play. */
	ColorMixing open() {
		Game g = h.startHome().g;
		h.openGame(5);
		ColorMixing c = (ColorMixing) g.app;
		h.tap(478, 65);
		assertFalse(c.instructions);
		return c;
	}

	/** Walks to the bucket of the colour, picks it up, carries it to the easel and paints. */
	void paint(ColorMixing c, int colorId) {
		Bucket bucket = null;
		for (Bucket b : c.buckets) if (b.bucketColor.colorId == colorId) bucket = b;
		// Standing 20 px into the bucket makes it bucketAvailable on the next frame. The first tap
		// at (750, 50) picks it up; after moving to x 420, the same tap paints and empties the
		// player's hands.
		c.posX = bucket.posX + 20;
		h.frame();
		assertSame(bucket, c.bucketAvailable);
		h.tap(750, 50);
		assertSame(bucket, c.playerBucket);
		c.posX = 420;
		h.tap(750, 50);
		assertNull(c.playerBucket);
	}

	@Test
	public void redAndYellowMakeOrangeWhichPaysAndStartsANewPicture() {
		ColorMixing c = open();
		Game g = h.main.g;
		int coins = g.coins;
		// cpy() keeps the in-place lerp from changing c.red itself; the target is the midpoint of
		// red and yellow.
		c.targetColor = c.red.cpy().lerp(c.yellow, .5f);

		paint(c, BucketColor.RED);
		assertFalse(c.restarting);
		paint(c, BucketColor.YELLOW);
		assertTrue(c.restarting);

		h.seconds(4);
		assertEquals(coins + 30, g.coins);
		h.seconds(2);
		assertFalse(c.restarting);
		assertNull(c.paintedColor);
		assertEquals(5, c.buckets.size);
	}

	@Test
	public void aShadedColourNeedsTheThirdPaint() {
		ColorMixing c = open();
		c.targetColor = c.red.cpy().lerp(c.yellow, .5f).lerp(c.white, .5f);

		paint(c, BucketColor.YELLOW);
		paint(c, BucketColor.RED);
		// After two paints that are not yet the shaded target, paintedTwice is set but no restart
		// begins.
		assertTrue(c.paintedTwice);
		assertFalse(c.restarting);
		paint(c, BucketColor.WHITE);
		assertTrue(c.restarting);
		assertEquals(new Color(1, .75f, .5f, 1), c.paintedColor);
	}
}
