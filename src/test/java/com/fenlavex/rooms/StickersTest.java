package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class StickersTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Starts past the introduction, opens the stickers and a pack; returns the sticker won. */
	Stickers openPack() {
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true);
		Game g = h.start().g;
		h.openRoom(2);
		Stickers stickers = g.stickers;
		h.tap(50, 60);
		assertTrue(stickers.spine.isAnimationActive("idle"));
		assertEquals(2, stickers.stickersAvailable);
		// The swipe across the pack breaks it.
		drag(150, 400, 400, 400);
		h.release();
		h.seconds(1.5f);
		assertFalse(stickers.spine.active());
		assertTrue(stickers.dragable.active());
		return stickers;
	}

	void drag(float x0, float y0, float x1, float y1) {
		h.press(x0, y0);
		h.frame();
		for (int i = 1; i <= 5; i++) {
			h.press(x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
			h.frame();
		}
	}

	/** Swipes the pages to the one of the sticker in hand and returns its slot there. */
	Rectangle slotOf(Stickers stickers, int sticker) {
		int page = sticker / 7;
		drag(460, 400, 460 - page * 520, 400);
		h.release();
		h.seconds(1);
		assertEquals(page, stickers.page);
		return stickers.pageBounds[page][sticker % 7];
	}

	/** Drags the sticker in hand from its card onto the middle of slot. */
	void place(Rectangle slot) {
		drag(420, 40, slot.x + slot.width / 2, slot.y + slot.height / 2);
		h.release();
		h.seconds(1);
	}

	@Test
	public void openAPackAndPlaceTheStickerThenKeepIt() {
		Stickers stickers = openPack();
		int sticker = stickers.stickerBeingPlaced;
		place(slotOf(stickers, sticker));
		assertTrue(stickers.stickerObtained[sticker]);
		assertEquals(Stickers.NO_STICKER, stickers.stickerBeingPlaced);
		assertEquals(1, stickers.stickersCollected);

		Game g = h.restart().g;
		assertTrue(g.stickers.stickerObtained[sticker]);
		assertEquals(2, g.stickers.stickersAvailable);
		assertEquals(50, g.prefs.getFloat("experience"), 0);
	}

	@Test
	public void aStickerOnlyCountsInItsOwnSlot() {
		Stickers stickers = openPack();
		int sticker = stickers.stickerBeingPlaced;
		Rectangle own = slotOf(stickers, sticker);
		place(stickers.pageBounds[stickers.page][(sticker + 1) % 7]);
		assertFalse(stickers.stickerObtained[sticker]);
		assertEquals(sticker, stickers.stickerBeingPlaced);
		place(own);
		assertTrue(stickers.stickerObtained[sticker]);
	}
}
