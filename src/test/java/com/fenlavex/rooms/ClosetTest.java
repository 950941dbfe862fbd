/*
 * Drives the closet's hat category through GameHarness taps: the buy and next buttons along the
 * bottom, the colour picker, and the purchase window that opens when coins run short. Each test
 * starts a game already past the introduction, opens room 22 and the hats, then checks coins, the
 * pet's hat fields and the closet's unlock storage. The first test also leaves the closet and
 * restarts to see what was kept and saved.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class ClosetTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Starts past the introduction and opens the closet on its hats. */
	Closet openHats() {
		// Set before start so the game opens at home rather than in the introduction.
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true);
		Game g = h.start().g;
		h.openRoom(22);
		h.tap(415, 490);
		assertEquals(Closet.HAT, g.closet.currentCategory);
		return g.closet;
	}

	void next() {
		h.tap(400, 50);
	}

	void buy() {
		h.tap(240, 50);
	}

	/** Closes the purchase window a refused purchase opened. */
	void closePurchaseWindow(Game g) {
		assertTrue(g.menuWindowOpen());
		h.seconds(0.5f);
		h.tap(420, 660);
		h.seconds(0.5f);
		assertFalse(g.menuWindowOpen());
	}

	@Test
	public void buyRecolourAndLeaveWithAPreviewThenKeepItAll() {
		Closet closet = openHats();
		Game g = closet.g;
		// 1200 coins cover hats 0 and 1 exactly, leaving 0.
		g.coins = 1200;
		// The first hat is the pet's own, hidden; bought, it is worn.
		buy();
		assertEquals(0, g.pet.hat);
		assertTrue(g.pet.hatVisible);
		next();
		assertEquals(1, g.pet.hat);
		buy();
		assertEquals(0, g.coins);
		assertTrue(g.pet.hatVisible);

		// Opens the colour picker, picks a colour at 100,100, then confirms.
		h.tap(240, 155);
		h.seconds(1.2f);
		h.tap(100, 100);
		Color picked = g.pet.hatColor.cpy();
		assertNotEquals(Color.WHITE, picked);
		h.tap(457, 212);
		h.seconds(1.2f);

		next();
		next();
		assertEquals(3, g.pet.hat);
		// Hat 3 cannot be afforded with 0 coins, so the purchase window opens instead.
		buy();
		assertEquals(0, g.coins);
		closePurchaseWindow(g);
		// Leaving with hat 3 only previewed puts back hat 1, the one bought.
		h.tap(432, 660);
		// Waits up to 300 frames for the closet and its transition to close.
		for (int i = 0; i < 300 && (g.app != null || g.appTransition.active()); i++) h.frame();
		assertEquals(1, g.pet.hat);
		assertTrue(closet.pixmap.isDisposed());

		g = h.restart().g;
		assertEquals(1, g.pet.hat);
		assertTrue(g.pet.hatVisible);
		assertEquals(picked, g.pet.hatColor);
		assertTrue(g.closet.storage.isUnlocked(Closet.HAT, 1));
	}

	@Test
	public void purchaseChecksTheLevelThenTheVideoThenTheCoins() {
		Closet closet = openHats();
		Game g = closet.g;
		// Left of the first hat wraps to the last: a video hat for level 13.
		h.tap(85, 50);
		assertEquals(26, g.pet.hat);
		buy();
		// At the starting level the video hat offers no video, unlocks nothing and opens no
		// window.
		verify(h.communicator, never()).showRewardedVideo(anyInt());
		assertFalse(closet.unlocked);
		assertFalse(g.menuWindowOpen());

		next();
		next();
		next();
		assertEquals(2, g.pet.hat);
		buy();
		// Hat 2 unlocks with 0 coins and leaves the coins at 0.
		assertTrue(closet.storage.isUnlocked(Closet.HAT, 2));
		assertEquals(0, g.coins);

		next();
		// 899 is short of hat 3's price, so the coins stay and the purchase window opens.
		g.coins = 899;
		buy();
		assertFalse(closet.storage.isUnlocked(Closet.HAT, 3));
		assertEquals(899, g.coins);
		assertTrue(g.menuWindowOpen());
	}
}
