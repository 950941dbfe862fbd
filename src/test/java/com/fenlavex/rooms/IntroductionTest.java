/*
 * Plays the first-start introduction through GameHarness, from the egg through washing, feeding
 * and bed, using taps, drags and frame stepping. Once the introduction is finished, it checks that
 * its completion and the pet's name survive a restart. A second test declines the privacy question
 * and checks that it is asked again on the next start.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Main;
import com.fenlavex.interfaces.ConfirmInterface;

public class IntroductionTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	@Test
	public void introductionRunsToTheHomeAndIsNotShownAgain() {
		Main main = h.start();
		Game g = main.g;
		Introduction intro = g.introduction;
		assertEquals(intro, g.app);

		// Hatch the egg and name the pet.
		h.until(() -> intro.egg.isAnimationActive("idle"));
		h.tap(240, 281);
		// The name is entered through the harness's text input once it has been requested.
		h.until(() -> h.textInputs.size > 0);
		h.answerTextInput("Harry");
		h.until(() -> intro.stage == 1);

		// Scrub with the sponge, then rinse with the shower until the pet is clean.
		h.until(() -> intro.cleanTween.getValue() == 1);
		h.drag(96, 131, 240, 270);
		// Scrubs for up to 600 frames, stopping as soon as the sponge is no longer needed.
		for (int i = 0; i < 600 && intro.needSponge; i++) {
			h.press(215 + (i % 8) * 8, 240 + (i % 5) * 15);
			h.frame();
		}
		h.release();
		h.frame();
		assertFalse(intro.needSponge);
		h.until(() -> intro.sponge.atOrigin());
		// Picks up the shower and holds it over the pet.
		h.drag(240, 600, 240, 478);
		// Rinses for up to 900 frames, until stat 1 is full and no bubbles are left.
		for (int i = 0; i < 900 && (g.stats.stat[1] < 1 || intro.staticBubbles.size > 0); i++) {
			h.press(200 + (i % 10) * 8, 478);
			h.frame();
		}
		h.release();
		h.until(() -> intro.stage == 2);

		// Feed both bites.
		h.until(() -> intro.foodTween.getValue() == 1);
		for (int bite = 0; bite < 2; bite++) {
			// Each bite waits for the food to return and for chewing to end.
			h.until(() -> intro.dragableFood.atOrigin() && intro.chewDuration <= 0);
			h.drag(240, 86, 240, 240);
			h.release();
			h.frame();
		}
		h.until(() -> intro.stage == 3);

		// Put the pet to bed; once rested the introduction leaves for the home.
		h.tap(58, 438);
		h.until(() -> g.app == null && !g.appTransition.active());
		assertFalse(main.introduction);
		assertEquals("Harry", g.name);

		Main again = h.restart();
		assertFalse(again.introduction);
		assertNull(again.g.app);
		assertEquals("Harry", again.g.name);
	}

	@Test
	public void decliningThePrivacyQuestionStillOpensTheGameAndAsksAgainNextStart() {
		// Every privacy question is answered no straight away.
		doAnswer(i -> { ((ConfirmInterface) i.getArgument(0)).no(); return null; })
				.when(h.communicator).showGDPR(any(ConfirmInterface.class));
		h.start();
		h.restart();
		// One question per start: the first start and the restart.
		verify(h.communicator, times(2)).showGDPR(any(ConfirmInterface.class));
	}
}
