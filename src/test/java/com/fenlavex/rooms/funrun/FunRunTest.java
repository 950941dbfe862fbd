package com.fenlavex.rooms.funrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.multiplayer.FunRunEncoding;

public class FunRunTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens the room from the apps window's id, waits for its assets and lays out map 0. */
	FunRun open() {
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).flush();
		h.start();
		h.openRoom(21);
		FunRun f = h.main.g.funRun;
		f.loadTiledMap(0);
		h.frame();
		return f;
	}

	/** Runs right (the finger held on the right arrow) until the player's centre passes x. */
	void runTo(FunRun f, float x) {
		for (int i = 0; i < 600 && f.player.bounds.x + 25 < x; i++) h.frame();
	}

	/** A second finger taps the up arrow. */
	void jump() {
		Gdx.input.getInputProcessor().touchDown(740, 480 - 50, 1, 0);
		Gdx.input.getInputProcessor().touchUp(740, 480 - 50, 1, 0);
	}

	@Test
	public void aloneRunOverTheSpringPastTheSpikesToTheGoalPaysAndLoadsTheNextMap() {
		FunRun f = open();
		Player p = f.player;
		int coins = h.main.g.coins;
		h.press(205, 50);
		runTo(f, 760); // chest at 480, powerup box at 720
		assertEquals(coins + 10, h.main.g.coins);
		assertTrue(p.cyclePowerT > 0);

		runTo(f, 780); // lands on the spring at 908..988, which throws us over the wall at 1088..1152
		jump();
		runTo(f, 1300);
		assertTrue(p.lastRespawn != null); // the flag at 1280

		runTo(f, 1430); // into the spikes at 1452..1492: back to the flag
		h.seconds(1.2f);
		assertEquals(1280 - 25, p.bounds.x, 30);
		h.release();
		h.tap(750, 175); // the powerup
		assertEquals(-1, p.currentPowerup);

		h.press(205, 50);
		runTo(f, 1380);
		jump();
		runTo(f, 2100); // the goal at 2240
		assertFalse(p.inGoal);
		runTo(f, 2230);
		h.frames(5);
		assertTrue(p.inGoal);
		assertEquals(coins + 210, h.main.g.coins);
		h.release();

		TiledMap map = f.map;
		h.seconds(8);
		assertNotSame(map, f.map);
		assertFalse(p.inGoal);
		assertEquals(96 - 25, p.bounds.x, 1);
	}

	/** The test is the guest at index 1; the room hosts as index 0 and races another dummy. */
	@Test
	public void onlineHostPicksTheMapAndRacesAPeersDummy() {
		FunRun f = open();
		Game g = h.main.g;
		when(h.pvp.isConnected()).thenReturn(true);
		h.tap(660, 440);
		verify(h.pvp).searchForQuickGame(3, 3);
		assertTrue(f.multiplayerSearch);

		when(h.pvp.getPlayerIndex()).thenReturn(0);
		when(h.pvp.playersPingedBack()).thenReturn(1);
		when(h.pvp.playersConnected()).thenReturn(2);
		g.simpleMessageFromPvP(24);
		verify(h.pvp).sendReliable((byte) 4);
		g.messageFromPvP(FunRunEncoding.encodeMessage(4));
		assertTrue(f.multiplayer && f.player.movementDisabled);
		verify(h.pvp).sendReliable(FunRunEncoding.encodeMessage(87, f.mapToLoad));
		h.frame();
		verify(h.pvp).sendReliable(FunRunEncoding.encodeMessage(88));

		// The peer's dummy, addressed by its index.
		Dummy d = f.dummies.get(1);
		int peer = d.index;
		g.messageFromPvP(FunRunEncoding.encodeMessage(88));
		h.seconds(5.1f); // the countdown
		assertFalse(f.player.movementDisabled);
		h.seconds(2); // "GO !!" shown, during which the countdown keeps movement on

		g.messageFromPvP(FunRunEncoding.encodeMessage(6, peer, 'A', 'n', 'n'));
		g.messageFromPvP(FunRunEncoding.encodeMessage(86, peer, (int) f.player.bounds.x, (int) f.player.bounds.y));
		assertTrue(d.active);
		assertEquals("Ann", d.name);
		// The peer drops a banana where we stand: we slip for 1.5 s and tell the others so.
		g.messageFromPvP(FunRunEncoding.encodeMessage(82, peer));
		h.seconds(0.5f);
		assertTrue(f.player.movementDisabled);
		verify(h.pvp).sendReliable(FunRunEncoding.encodeMessage(90, 0, 15));

		// The peer finishes first: the goal pays us 50 less.
		g.messageFromPvP(FunRunEncoding.encodeMessage(92, peer));
		assertEquals(150, f.goal.value);

		g.simpleMessageFromPvP(53, peer);
		assertFalse(d.active);
		g.simpleMessageFromPvP(3);
		assertFalse(f.multiplayer);
	}
}
