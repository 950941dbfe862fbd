package com.fenlavex.rooms.bomber;

/**
 * A board tile the host remembers to tell a joining player about: a removed crate, a crate turned
 * into a block, or a crate and the powerup it drops.
 */
class Tile {
	int tileX, tileY;
	int powerup = PowerUp.EMPTY;

	Tile(int tileX, int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
	}
}
