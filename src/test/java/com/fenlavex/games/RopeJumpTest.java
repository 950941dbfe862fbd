/*
 * Plays RopeJump from home through GameHarness and follows the pet's roller shoe attachments from
 * entering the game to leaving it. With every bridge's car removed, an ascend tap lands the pet on
 * bridge 1, BRIDGE_PLAYER_OFFSET above it, and pays 3 coins. A car set at the pet's x ends the
 * run, which restarts from bridge 0, also when the crash comes while the screen clears. On exit
 * both shoe slots are empty and the pet is back at home size.
 */
package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;

public class RopeJumpTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	@Test
	public void onRollerShoesAnAscendPaysACarEndsTheRunAndTheShoesComeOffAtHome() {
		Game g = h.startHome().g;
		h.openGame(40);
		RopeJump game = (RopeJump) g.app;
		Skeleton skel = g.pet.spine.getSkel();
		assertEquals("roller", skel.findSlot("Shoe_Left").getAttachment().getName());
		assertEquals("roller", skel.findSlot("Shoe_Right").getAttachment().getName());
		h.tap(312, 245); // play
		assertFalse(game.instructions);
		// Without cars of its own, the ascent cannot be ended by a car the run placed.
		for (RopeJump.Bridge bridge : game.bridges) bridge.car = null;
		int coins = g.coins;

		h.tap(140, 65); // ascend
		h.seconds(1.5f);
		assertTrue(game.onBridge);
		assertEquals(1, game.currentBridgeIndex);
		assertEquals(game.currentBridge.posY + RopeJump.BRIDGE_PLAYER_OFFSET, game.playerPos.y, 0.01f);
		assertEquals(coins + 3, g.coins);

		RopeJump.Car car = game.new Car(game.currentBridge);
		car.posX = game.playerPos.x;
		game.currentBridge.car = car;
		h.frame();
		assertTrue(game.gameOver);
		h.seconds(1.5f); // the screen is black: a new run
		assertFalse(game.gameOver);
		assertEquals(0, game.currentBridgeIndex);

		// This crash comes during the restart's fade, so it needs 2.5 s to register and another 2
		// s to clear.
		car = game.new Car(game.currentBridge); // a crash while the screen clears
		car.posX = game.playerPos.x;
		game.currentBridge.car = car;
		h.seconds(2.5f);
		assertTrue(game.gameOver);
		h.seconds(2);
		assertFalse(game.gameOver);

		h.tap(443, 660); // exit
		h.seconds(1);
		assertNull(g.app);
		assertNull(skel.findSlot("Shoe_Left").getAttachment());
		assertNull(skel.findSlot("Shoe_Right").getAttachment());
		assertEquals(Pet.HOME_SIZE, g.pet.size, 0);
	}
}
