package com.fenlavex.rooms.highschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.multiplayer.HighschoolEncoding;

public class HighschoolTest {
	GameHarness h = new GameHarness();
	Highschool hs;

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Opens the room from the apps window's id and waits for its assets. */
	Highschool open() {
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).flush();
		h.start();
		h.openRoom(23);
		hs = h.main.g.highschool;
		assertFalse(hs.loadingAssets);
		return hs;
	}

	/** Puts the pet's centre at x on the floor. */
	void standAt(float x) {
		hs.bounds.x = x - hs.bounds.width / 2;
		h.frame();
	}

	/** The button over the joystick's up arrow: cannon, bucket, cupcakes, dance or chat. */
	void interact() {
		h.tap(750, 170);
	}

	@Test
	public void theCannonShootsThePetAlongTheCoins() {
		open();
		int coins = h.main.g.coins;
		h.press(55, 50); // walk left from 1100 to the cannon
		for (int i = 0; i < 300 && hs.bounds.x + hs.bounds.width / 2 > 150; i++) h.frame();
		h.release();
		h.frame();
		interact();
		assertTrue(hs.inCannon);
		assertEquals(12, hs.flyCoins.size);
		h.seconds(1);
		assertTrue(hs.cannonFlying);
		h.seconds(3);
		assertFalse(hs.cannonFlying);
		assertEquals(coins + 12, h.main.g.coins);
		assertEquals(0, hs.flyCoins.size);
	}

	@Test
	public void theBucketCatchesDropsUntilItIsCarriedOutOfTheBathroom() {
		open();
		standAt(3060); // clear of the drops that fall at 2979 and 3122
		interact();
		assertTrue(hs.usingBucket);
		int coins = h.main.g.coins;
		Highschool.Drop drop = hs.new Drop();
		drop.initiate(3060, 400);
		hs.drops.add(drop);
		h.seconds(1);
		assertEquals(coins + 2, h.main.g.coins);

		h.press(55, 50);
		h.seconds(2);
		h.release();
		assertFalse(hs.usingBucket);
	}

	@Test
	public void cupcakesPayByHowCloseToTheTargetsMiddleTheyHit() {
		open();
		standAt(-220);
		interact();
		Cupcakes c = hs.cupcakes;
		assertTrue(c.active);
		assertEquals(1, c.playerPos);
		int[] offsets = { 0, 20, 50 }, rewards = { 10, 5, 3 };
		for (int i = 0; i < 3; i++) {
			h.seconds(1.1f); // the next cupcake fades in
			Cupcakes.Cupcake cake = c.cupcakeToThrow;
			h.press(100, 300); // aim, then let go
			h.frame();
			h.release();
			h.frame();
			assertTrue(cake.thrown);
			// Steer it into the target at the given distance from its middle.
			cake.bounds.setPosition(-903, c.targetRect.y + 60 + offsets[i]);
			cake.velX = -1;
			cake.velY = 0;
			int coins = h.main.g.coins;
			h.frame();
			assertTrue(cake.hitTarget);
			assertEquals(coins + rewards[i], h.main.g.coins);
		}
		interact();
		assertFalse(c.active);
	}

	@Test
	public void danceMachinePaysForTheRightArrowOnly() {
		open();
		DanceMachine machine = hs.dancemachines.get(0);
		standAt(machine.posX + DanceMachine.WIDTH / 2);
		interact();
		assertTrue(hs.dancing && machine.active);
		float[] buttonX = { 55, 205, 590, 740 };
		for (int right = 1; right >= 0; right--) {
			DanceMachine.Symbol symbol = null;
			for (int i = 0; i < 200 && symbol == null; i++) {
				h.frame();
				for (DanceMachine.Symbol s : machine.symbols)
					if (!s.matched && s.symbolX > 40) symbol = s;
			}
			int coins = h.main.g.coins;
			h.tap(buttonX[right == 1 ? symbol.type : (symbol.type + 1) % 4], 50);
			assertTrue(symbol.matched);
			assertEquals(coins + 5 * right, h.main.g.coins);
		}
		interact();
		assertFalse(hs.dancing);
	}

	/** The room joins as index 1; the test plays a friend who takes the cannon, a seat and a machine. */
	@Test
	public void onlineFriendsShareTheCannonSeatsAndMachines() {
		open();
		Game g = h.main.g;
		when(h.pvp.isConnected()).thenReturn(true);
		h.tap(660, 440);
		verify(h.pvp).searchForQuickGame(3, 4);
		assertTrue(hs.multiplayerSearch);

		when(h.pvp.getPlayerIndex()).thenReturn(1);
		when(h.pvp.playersPingedBack()).thenReturn(1);
		g.simpleMessageFromPvP(24);
		verify(h.pvp).sendReliable((byte) 4);
		g.messageFromPvP(HighschoolEncoding.encodeMessage(4));
		assertTrue(hs.multiplayer);
		verify(h.pvp).sendReliable(HighschoolEncoding.encodeMessage(5, 1, (int) hs.bounds.x, (int) hs.bounds.y));

		Friend f = hs.friends.get(0);
		int peer = f.index;
		g.messageFromPvP(HighschoolEncoding.encodeMessage(5, peer, 500, 170));
		assertTrue(f.active);
		assertEquals(500, f.bounds.x, 0);

		// The friend takes the cannon: ours waits until it has been fired.
		g.messageFromPvP(HighschoolEncoding.encodeMessage(103, peer));
		standAt(100);
		assertFalse(hs.canUseCannon);
		h.seconds(1);
		assertTrue(f.cannonFlying);
		h.seconds(0.5f); // the rest of the firing
		assertTrue(hs.canUseCannon);

		// The friend sits at seat 1 of the cupcake table, so we get seat 0.
		g.messageFromPvP(HighschoolEncoding.encodeMessage(100, peer, 1));
		assertSame(f.pet, hs.cupcakes.pets[1]);
		standAt(-220);
		interact();
		assertEquals(0, hs.cupcakes.playerPos);
		verify(h.pvp).sendReliable(HighschoolEncoding.encodeMessage(100, 1, 0));
		interact();
		// The friend moves to the seat we left and hits the target: the coins are not ours.
		g.messageFromPvP(HighschoolEncoding.encodeMessage(101, peer, 1));
		g.messageFromPvP(HighschoolEncoding.encodeMessage(100, peer, 0));
		g.messageFromPvP(HighschoolEncoding.encodeMessage(102, peer, 0, 180, -1, 0));
		Cupcakes.Cupcake cake = hs.cupcakes.cupcakes.select(c -> c.thrown).iterator().next();
		cake.bounds.setPosition(-903, hs.cupcakes.targetRect.y + 60);
		int coins = g.coins;
		h.frame();
		assertTrue(cake.hitTarget);
		assertEquals(coins, g.coins);

		g.messageFromPvP(HighschoolEncoding.encodeMessage(105, peer, 2));
		assertTrue(f.dancing && hs.dancemachines.get(2).active);
		g.messageFromPvP(HighschoolEncoding.encodeMessage(104, peer));
		assertTrue(f.usingBucket);

		// The friend leaves: the seat and the machine are free again.
		g.simpleMessageFromPvP(53, peer);
		assertFalse(f.active);
		assertNull(hs.cupcakes.pets[0]);
		assertFalse(hs.dancemachines.get(2).active);
		g.simpleMessageFromPvP(3);
		assertFalse(hs.multiplayer);
	}
}
