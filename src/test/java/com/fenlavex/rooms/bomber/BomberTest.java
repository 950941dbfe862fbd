package com.fenlavex.rooms.bomber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.multiplayer.BomberEncoding;

public class BomberTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens the room from the apps window's id, from home, and waits for its assets. */
	Bomber open() {
		h.startHome();
		h.openRoom(15);
		assertTrue(h.main.g.bomber.menu);
		return h.main.g.bomber;
	}

	@Test
	public void offlineBombsBreakCratesKillBotsAndPayTheWinner() {
		Bomber b = open();
		h.tap(285, 267); // offline
		assertFalse(b.menu);

		// Bot 1 at (0, 7) is shut in by a block at (1, 7) and a bomb at (0, 6) whose flame also
		// reaches the crate at (0, 5); bot 2 at (8, 7) is shut in by blocks, bot 3 is out.
		b.removeCrate(1, 6);
		b.removeCrate(0, 5);
		Block crate = new Block(b, 0, 5, 1);
		crate.powerupToDrop = PowerUp.FIREPOWER;
		b.blocks.add(crate);
		b.blocks.add(new Block(b, 1, 7, 0));
		b.blocks.add(new Block(b, 7, 7, 0));
		b.blocks.add(new Block(b, 8, 6, 0));
		b.players.get(3).died();
		b.addBomb(0, 6, 1, 1);

		h.seconds(3 + Bomb.FUSE + 0.2f); // countdown, fuse
		assertTrue(b.players.get(1).dead);
		assertNull(b.getCrate(0, 5));
		assertEquals(1, b.powerups.size);
		assertEquals(PowerUp.FIREPOWER, b.powerups.first().type);
		assertFalse(b.matchEnded);

		int coins = h.main.g.coins;
		b.removeCrate(8, 6);
		b.addBomb(8, 6, 2, 1);
		h.seconds(Bomb.FUSE + 0.2f);
		assertTrue(b.players.get(2).dead);
		assertTrue(b.matchEnded);
		assertEquals("You won!", b.victoryMessage);

		h.seconds(Bomber.VICTORY_SCREEN_DURATION + 1);
		assertEquals(coins + 50, h.main.g.coins);
		assertFalse(b.matchEnded);
		assertFalse(b.players.get(2).dead);

		// A bot's "more bombs" is its own; only the player's raises the player's limit.
		b.players.get(1).activatePowerup(PowerUp.MORE_BOMBS);
		assertEquals(Bomber.DEFAULT_BOMB_LIMIT, b.bombLimit);
		b.player.activatePowerup(PowerUp.MORE_BOMBS);
		assertEquals(Bomber.DEFAULT_BOMB_LIMIT + 1, b.bombLimit);
	}

	/** The test is the host; the room joins as guest 1, gets the board and outlives the host. */
	@Test
	public void onlineGuestTakesTheHostsBoardAndTakesOverWhenTheHostLeaves() {
		Bomber b = open();
		Game g = h.main.g;
		when(h.pvp.isConnected()).thenReturn(true);
		h.tap(515, 267); // online
		verify(h.pvp).searchForQuickGame(3, 2);
		assertTrue(b.multiplayerSearch);

		when(h.pvp.getPlayerIndex()).thenReturn(1);
		when(h.pvp.playersPingedBack()).thenReturn(1);
		g.simpleMessageFromPvP(24);
		verify(h.pvp).sendReliable((byte) 4);
		g.messageFromPvP(BomberEncoding.encodeMessage(4));
		assertEquals(1, b.player.index);
		verify(h.pvp).sendReliable(BomberEncoding.encodeMessage(42, 1, 0));

		g.messageFromPvP(BomberEncoding.encodeMessage(43));
		h.frame();
		verify(h.pvp).sendReliable(BomberEncoding.encodeMessage(57, 1));
		h.seconds(3.1f); // countdown
		g.messageFromPvP(BomberEncoding.encodeMessage(44, 1, 2, 2));
		g.messageFromPvP(BomberEncoding.encodeMessage(54, 1, 3, 2));
		g.messageFromPvP(BomberEncoding.encodeMessage(45, 1, 4, 2, PowerUp.SHIELD));
		g.messageFromPvP(BomberEncoding.encodeMessage(51, 0, 'H', 'o', 's', 't'));
		g.messageFromPvP(BomberEncoding.encodeMessage(40, 0, 250, 40));
		g.messageFromPvP(BomberEncoding.encodeMessage(41, 8, 1, 0, 2));
		h.frame();
		assertFalse(b.tileBlocked[2][2]);
		assertNull(b.getCrate(3, 2));
		assertTrue(b.tileBlocked[3][2]);
		assertEquals(PowerUp.SHIELD, b.getCrate(4, 2).powerupToDrop);
		assertEquals("Host", b.players.get(0).name);
		assertTrue(b.players.get(0).moving);
		assertEquals(1, b.bombs.size);

		// A slow curse taken during a boost outlasts it; a shield then keeps a new boost, for the peers too.
		b.player.activatePowerup(PowerUp.UP_SPEED);
		h.seconds(1);
		b.player.activatePowerup(PowerUp.CURSE_SLOW);
		h.seconds(5.5f);
		assertEquals(Player.SPEED_CURSED, b.player.speed, 0);
		h.seconds(1);
		b.player.activatePowerup(PowerUp.UP_SPEED);
		b.player.activatePowerup(PowerUp.SHIELD);
		verify(h.pvp, times(3)).sendReliable(BomberEncoding.encodeMessage(47, 1, Player.SPEED_BOOST));

		int coins = g.coins;
		g.messageFromPvP(BomberEncoding.encodeMessage(48, 0, 1)); // the guest's bomb killed the host
		assertTrue(b.players.get(0).dead);
		assertEquals(coins + 25, g.coins);
		assertTrue(b.matchEnded);

		g.simpleMessageFromPvP(53, 0);
		assertFalse(b.players.get(0).active);
		assertEquals(1, b.hostIndex);
		h.seconds(3);
		verify(h.pvp).sendReliable(BomberEncoding.encodeMessage(58));
	}
}
