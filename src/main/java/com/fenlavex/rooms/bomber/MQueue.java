package com.fenlavex.rooms.bomber;

/**
 * A received message kept for the next update: its type and the values after the type byte that
 * the action needs.
 */
class MQueue {
	int type;
	int[] data;

	MQueue(int type, int... data) {
		this.type = type;
		this.data = data;
	}
}
