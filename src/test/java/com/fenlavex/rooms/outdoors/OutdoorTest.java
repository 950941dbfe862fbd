package com.fenlavex.rooms.outdoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;

import com.badlogic.gdx.Gdx;
import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.utils.multiplayer.OutdoorEncoding;

public class OutdoorTest {
	GameHarness h = new GameHarness();
	Game g;
	Outdoor o;

	@Before
	public void setUp() {
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).flush();
		g = h.start().g;
		o = g.outdoor;
		h.openRoom(0);
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	/** Holds the finger at x, y for the given seconds, then lets go. */
	void hold(float x, float y, float seconds) {
		h.press(x, y);
		h.seconds(seconds);
		h.release();
		h.frame();
	}

	/** Every message sent to the other players so far, decoded. */
	List<String> sent() {
		List<String> out = new ArrayList<>();
		for (Invocation i : Mockito.mockingDetails(h.pvp).getInvocations())
			if (i.getMethod().getName().startsWith("send"))
				out.add(Arrays.toString(OutdoorEncoding.decodeMessage((byte[]) i.getRawArguments()[0])));
		return out;
	}

	void receive(int... message) {
		g.messageFromPvP(OutdoorEncoding.encodeMessage(message));
	}

	@Test
	public void walksJumpsClimbsAndSlides() {
		h.tap(740, 50);
		assertTrue(o.bounds.y > Outdoor.GROUND);
		h.until(() -> o.onGround);

		// Left arrow for a second: 260 to the left, still on the ground (walking onto the
		// trampoline does not bounce).
		hold(55, 50, 1);
		assertEquals(Outdoor.START_X - 260, o.bounds.x, 15);
		assertEquals(Outdoor.GROUND, o.bounds.y, 0);

		// Up at the slide ladder climbs to its top; left there slides down to the left.
		o.bounds.x = 1360;
		hold(740, 50, 1.5f);
		assertTrue(o.onLadder);
		assertEquals(Outdoor.SLIDE_TOP, o.bounds.y, 0);
		h.tap(55, 50);
		assertTrue(o.onSlide);
		h.until(() -> o.onGround);
		assertEquals(1000, o.bounds.x + o.bounds.width / 2, 15);

		// The exit button leads home, where the pet has its home size again.
		h.tap(750, 440);
		h.until(() -> g.app == null);
		assertEquals(Pet.HOME_SIZE, g.pet.size, 0);
	}

	@Test
	public void aBasketAndTheChestPayCoins() {
		int coins = g.coins;
		// A ball dropped into the hoop: 2 coins, once.
		Ball ball = o.balls.get(1);
		ball.ballBounds.setPosition(o.basketGoalBottom.x + o.basketGoalBottom.width / 2, 440);
		ball.velX = ball.velY = 0;
		h.seconds(1.5f);
		assertEquals(coins + 2, g.coins);

		// The trampoline bounces the pet high enough for the chest's first place above it.
		o.bounds.setPosition(120, 300);
		o.onGround = false;
		h.until(() -> o.chest.opened);
		assertEquals(coins + 12, g.coins);
		// The chest moves elsewhere 4 s later.
		h.seconds(4.5f);
		assertFalse(o.chest.opened);
		assertTrue(o.chest.spawnLocation != 0);
	}

	@Test
	public void aSecondPlayerIsMirroredFromItsMessages() {
		when(h.pvp.getPlayerIndex()).thenReturn(0);
		// Every peer answered: the others are told, and their 4 starts the handshake.
		g.simpleMessageFromPvP(24);
		assertTrue(sent().contains("[4]"));
		receive(4);
		assertTrue(o.multiplayer);
		assertTrue(sent().contains("[5, 0, " + (int) Outdoor.START_X + ", 170]"));

		// Player 1 appears, dressed, and gets our extras back.
		receive(5, 1, 600, 170);
		receive(2, 1, 2, 100, 3, 0, 5, 0, 1, 0);
		Friend f = o.friends.get(1);
		assertTrue(f.active);
		assertEquals(600, f.bounds.x, 0);
		assertEquals(3, f.pet.shirt);
		assertEquals(5, f.pet.hat);
		assertTrue(sent().stream().anyMatch(s -> s.startsWith("[8, 0, ")));

		// It walks right, stops where it says, and chats.
		receive(11, 1);
		h.seconds(0.5f);
		assertTrue(f.bounds.x > 650);
		receive(12, 1, 760, 170);
		assertEquals(760, f.bounds.x, 0);
		receive(23, 1, 0, 2);
		assertTrue(f.chatBubbleT > 0);

		// Our own moves go out: the right arrow, then its stop.
		hold(205, 50, 0.2f);
		assertTrue(sent().contains("[11, 0]"));
		assertTrue(sent().stream().anyMatch(s -> s.startsWith("[12, 0, ")));

		// It sits on the teeter and leaves the game: its seat is free again.
		receive(37, 1, 1);
		assertTrue(o.teeter.rightOccupied);
		g.simpleMessageFromPvP(53, 1);
		assertFalse(f.active);
		assertFalse(o.teeter.rightOccupied);
		verify(h.communicator).showToast("Player 1 left", false);
	}
}
