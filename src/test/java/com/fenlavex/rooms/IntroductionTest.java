package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Main;

public class IntroductionTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Frames until the condition holds, failing after a minute of game time. */
	void until(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 1800 && !condition.getAsBoolean(); i++) h.frame();
		assertTrue(condition.getAsBoolean());
	}

	/** Drags from one point to another in small steps and lets go. */
	void drag(float x0, float y0, float x1, float y1) {
		h.press(x0, y0);
		h.frame();
		for (int i = 1; i <= 10; i++) {
			h.press(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			h.frame();
		}
	}

	@Test
	public void introductionRunsToTheHomeAndIsNotShownAgain() {
		Main main = h.start();
		Game g = main.g;
		Introduction intro = g.introduction;
		assertEquals(intro, g.app);

		// Hatch the egg and name the pet.
		until(() -> intro.egg.isAnimationActive("idle"));
		h.tap(240, 281);
		until(() -> h.textInputs.size > 0);
		h.answerTextInput("Harry");
		until(() -> intro.stage == 1);

		// Scrub with the sponge, then rinse with the shower until the pet is clean.
		until(() -> intro.cleanTween.getValue() == 1);
		drag(96, 131, 240, 270);
		for (int i = 0; i < 600 && intro.needSponge; i++) {
			h.press(215 + (i % 8) * 8, 240 + (i % 5) * 15);
			h.frame();
		}
		h.release();
		h.frame();
		assertFalse(intro.needSponge);
		until(() -> intro.sponge.atOrigin());
		drag(240, 600, 240, 478);
		for (int i = 0; i < 900 && (g.stats.stat[1] < 1 || intro.staticBubbles.size > 0); i++) {
			h.press(200 + (i % 10) * 8, 478);
			h.frame();
		}
		h.release();
		until(() -> intro.stage == 2);

		// Feed both bites.
		until(() -> intro.foodTween.getValue() == 1);
		for (int bite = 0; bite < 2; bite++) {
			until(() -> intro.dragableFood.atOrigin() && intro.chewDuration <= 0);
			drag(240, 86, 240, 240);
			h.release();
			h.frame();
		}
		until(() -> intro.stage == 3);

		// Put the pet to bed; once rested the introduction leaves for the home.
		h.tap(58, 438);
		until(() -> g.app == null && !g.appTransition.active());
		assertFalse(main.introduction);
		assertEquals("Harry", g.name);

		Main again = h.restart();
		assertFalse(again.introduction);
		assertNull(again.g.app);
		assertEquals("Harry", again.g.name);
	}
}
