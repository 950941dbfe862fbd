package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.After;
import org.junit.Test;
import org.mockito.InOrder;

import com.badlogic.gdx.audio.Sound;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

public class TilesTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens Tiles from the apps window's id and waits until it has loaded and shows. */
	Tiles open() {
		Game g = h.startHome().g;
		h.openGame(10);
		return (Tiles) g.app;
	}

	/** Taps the column of the tile that is due, inside the touch band. */
	void tapCorrect(Tiles t) {
		h.tap(t.correctTile * 120 + 60, 300);
		h.frames(10);
	}

	@Test
	public void correctTilesPayAWrongTileEndsTheRoundAndTheRecordIsKept() {
		Tiles t = open();
		Game g = h.main.g;
		assertTrue(t.instructions);
		h.tap(312, 245);
		assertFalse(t.instructions);
		int coins = g.coins;

		for (int i = 0; i < 3; i++) tapCorrect(t);
		for (float y : t.tileY) assertEquals(0, y % 200, 0);
		assertEquals(3, t.score);
		assertEquals(coins + 3, g.coins);
		assertTrue(t.started);

		h.tap((t.correctTile + 1) % 4 * 120 + 60, 300);
		assertTrue(t.gameOver);
		assertEquals(3, t.record);
		h.seconds(2.5f);
		assertFalse(t.gameOver);
		assertEquals(0, t.score);
		// A miss while the screen still fades back in leaves the new round playable.
		h.tap((t.correctTile + 1) % 4 * 120 + 60, 300);
		h.seconds(3);
		assertFalse(t.gameOver);

		h.restart();
		assertEquals(3, open().record);
	}

	@Test
	public void notesFollowTheSongAndWrapAfterItsLastNote() {
		Tiles t = open();
		h.tap(312, 245);
		for (int i = 0; i < t.pianoS.length; i++) t.pianoS[i] = mock(Sound.class);
		t.pianoWrongS = mock(Sound.class);
		int[] song = Tiles.SONG1;
		t.text = false;
		t.song = 1;
		t.note = song.length - 2;

		tapCorrect(t);
		tapCorrect(t);
		tapCorrect(t);
		InOrder order = inOrder(t.pianoS[song[song.length - 2]], t.pianoS[song[song.length - 1]], t.pianoS[song[0]]);
		order.verify(t.pianoS[song[song.length - 2]]).play(1f);
		order.verify(t.pianoS[song[song.length - 1]]).play(1f);
		order.verify(t.pianoS[song[0]]).play(1f);
		assertEquals(1, t.note);

		// Text songs name their notes: S0 starts on "g-", the eighth sound.
		t.text = true;
		t.song = 0;
		t.note = 0;
		tapCorrect(t);
		verify(t.pianoS[7]).play(1f);
		verify(t.pianoWrongS, never()).play(anyFloat());
	}
}
