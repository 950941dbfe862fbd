package com.fenlavex.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.fenlavex.GameHarness;

public class StartTest {
	GameHarness h = new GameHarness();

	@After
	public void tearDown() {
		h.dispose();
	}

	@Test
	public void firstStartRunsTheIntroduction() {
		Main main = h.start();
		assertTrue(main.introduction);
		assertNotNull(main.g.introduction);
		assertEquals(main.g.introduction, main.g.app);
		h.frames(30);
	}
}
