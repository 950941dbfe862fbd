/*
 * Drives the restaurant room through the harness. setUp marks the introduction complete and starts
 * the game. open enters room 3 and runs two frames before reading the current app. firstOrder
 * steps frames until the first customer shows its order. The tests cook that order by walking its
 * Player.DISHES steps and get paid, check that an appliance's timer starts only on its own step,
 * and check that a bought floor survives a restart.
 */
package com.fenlavex.rooms.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;

/** The restaurant opened from the apps window (room id 3). */
public class RestaurantTest {
	GameHarness h;

	@Before
	public void setUp() {
		h = new GameHarness();
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).flush();
		h.start();
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	Restaurant open() {
		h.openRoom(3);
		h.frames(2);
		return (Restaurant) h.main.g.app;
	}

	/** Runs frames until the first customer has decided at its desk and shows its order. */
	Customer firstOrder(Restaurant r) {
		Customer c = r.customers[0];
		// The 900-frame cap makes a customer that never orders fail the assertion below rather
		// than loop forever.
		for (int i = 0; i < 900 && (!c.atOrderDesk || c.waitingToOrder); i++)
			h.frame();
		assertTrue(c.atOrderDesk && !c.waitingToOrder);
		return c;
	}

	void tap(Rectangle bounds) {
		h.tap(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	void tapCustomer(Customer c) {
		h.tap(c.pos.x + 65, c.pos.y + 60);
	}

	@Test
	public void customerIsServedPaysLeavesAndTheNextComes() {
		Game g = h.main.g;
		Restaurant r = open();
		Customer c = firstOrder(r);
		assertSame(c, r.player.customer);
		int coins = g.coins;

		// A step code at or above Player.INGREDIENT picks an ingredient button after subtracting
		// that base. Otherwise it is an appliance offset from Player.POT, which is tapped to
		// start, left for Timer.TOTAL_TIME plus 0.1 s, then tapped again to collect.
		for (int s : Player.DISHES[c.dishToOrder]) {
			int step = c.step;
			if (s >= Player.INGREDIENT) {
				tap(r.ingredientBounds[s - Player.INGREDIENT]);
			} else {
				tap(r.applianceBounds[s - Player.POT]);
				h.seconds(Timer.TOTAL_TIME + 0.1f);
				tap(r.applianceBounds[s - Player.POT]);
			}
			assertEquals(step + 1, c.step);
		}
		assertTrue(r.player.dishReady(c));

		tapCustomer(c);
		assertTrue(c.eatingDish);
		h.seconds(3);
		assertTrue(c.readyToPay);
		tapCustomer(c);
		// Paid within a minute of sitting down: 17 coins.
		assertEquals(coins + 17, g.coins);
		assertTrue(c.leaving);

		// Waits, for at most 600 frames, until the customer is no longer leaving and its
		// targetAlpha is back to 1 for the next arrival.
		for (int i = 0; i < 600 && (c.leaving || c.targetAlpha == 0); i++)
			h.frame();
		assertFalse(c.leaving);
		assertEquals(1, c.targetAlpha, 0);

		h.tap(r.exitCirc.x, r.exitCirc.y);
		h.seconds(1.5f);
		assertNull(g.app);
	}

	@Test
	public void applianceStartsOnlyAtItsStepAndHandsOverWhenDone() {
		Restaurant r = open();
		Customer c = firstOrder(r);
		int appliance = Player.appliance(c.dishToOrder);
		Timer timer = r.timers[appliance];
		Rectangle bounds = r.applianceBounds[appliance];
		assertTrue(r.player.applianceUsed[appliance]);

		// Every dish begins with an ingredient, so the appliance is not its step yet.
		tap(bounds);
		assertFalse(timer.active);

		int[] steps = Player.DISHES[c.dishToOrder];
		// Moves the step forward directly to the first one that uses this appliance, skipping any
		// ingredients before it.
		while (steps[c.step] != appliance + Player.POT)
			c.step++;
		int step = c.step;
		tap(bounds);
		assertTrue(timer.active);
		// A tap after 2 s, before the timer has completed, leaves the step where it was. After a
		// further 2.2 s the timer has completed, and the tap then advances the step and frees the
		// appliance.
		h.seconds(2);
		tap(bounds);
		assertTrue(timer.active && !timer.completed);
		assertEquals(step, c.step);

		h.seconds(2.2f);
		assertTrue(timer.completed);
		tap(bounds);
		assertFalse(timer.active);
		assertEquals(step + 1, c.step);
		assertFalse(r.player.applianceUsed[appliance]);
	}

	@Test
	public void boughtFloorIsKeptAfterRestart() {
		Game g = h.main.g;
		Restaurant r = open();
		// The purchase starts at 2000 coins, so the 500 price of the floor's second theme leaves
		// 1500.
		g.coins = 2000;
		g.stats.level = 20;
		h.tap(r.shopCirc.x, r.shopCirc.y);
		h.seconds(0.7f);
		Shop shop = r.shop;
		h.tap(shop.categoryBounds[Restaurant.Category.FLOOR.ordinal()].x,
				shop.categoryBounds[Restaurant.Category.FLOOR.ordinal()].y);
		h.tap(shop.rightArrow.x, shop.rightArrow.y);
		assertEquals(1, r.interior[Restaurant.Category.FLOOR.ordinal()]);
		h.tap(400, 50);
		// The floor's row of the price table: its second theme costs 500.
		assertEquals(1500, g.coins);
		h.tap(r.shopCirc.x, r.shopCirc.y);
		h.seconds(0.7f);
		assertEquals(1, r.interior[Restaurant.Category.FLOOR.ordinal()]);

		// After the restart, the floor must still be selected and its theme 1 still unlocked in
		// storage.
		h.restart();
		Restaurant again = h.main.g.restaurant;
		assertEquals(1, again.interior[Restaurant.Category.FLOOR.ordinal()]);
		assertTrue(again.storage.isUnlocked(Restaurant.Category.FLOOR.ordinal(), 1));
	}
}
