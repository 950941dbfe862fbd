package com.fenlavex.utils.multiplayer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BomberEncodingTest {

	/** Every message Bomber sends comes back as it went out, positions past 127 and speed 170 too. */
	@Test
	public void everyMessageTypeRoundTrips() {
		int[][] messages = {
				{ 4 }, { 43 }, { 52 }, { 58 }, { 57, 2 },
				{ 40, 3, 600, 390 }, { 41, 8, 7, 1, 3 }, { 42, 1, 3 }, { 44, 2, 4, 5 },
				{ 45, 2, 4, 5, 7 }, { 46, 4, 5 }, { 47, 0, 170 }, { 47, 2, 50 }, { 48, 1, 0 },
				{ 51, 2, 'M', 'o', 'y' }, { 54, 1, 3, 6 }, { 55, 3, 2 }, { 56, 0, 1 } };
		for (int[] message : messages)
			assertArrayEquals(message, BomberEncoding.decodeMessage(BomberEncoding.encodeMessage(message)));
	}
}
