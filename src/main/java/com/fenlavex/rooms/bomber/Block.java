package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;

/**
 * A board tile that stops players, bombs and flames: type 0 is a solid block, type 1 a crate that
 * a flame breaks. On the host a crate picks the powerup it drops and lists it in cratePowerUp for
 * joining players; elsewhere it waits for the host's message 45.
 */
class Block extends Entity {
	static final float POWERUP_CHANCE = 0.4f;

	int tileX, tileY, type;
	int powerupToDrop = PowerUp.EMPTY;
	/** Which of the crate (or block) pictures this one shows. */
	int variant;
	/** Set by a flame; Bomber then drops the powerup and removes the crate. */
	boolean destroyed;

	Block(Bomber bomber, int tileX, int tileY, int type) {
		super(bomber);
		this.tileX = tileX;
		this.tileY = tileY;
		this.type = type;
		variant = MathUtils.random(1);
		comparableY = bomber.getY(tileY) - 25;
		bomber.tileBlocked[tileX][tileY] = true;

		if (type == 1 && bomber.player.index == bomber.hostIndex && MathUtils.randomBoolean(POWERUP_CHANCE)) {
			powerupToDrop = MathUtils.random(PowerUp.CURSE_INVERT);
			Tile tile = new Tile(tileX, tileY);
			tile.powerup = powerupToDrop;
			bomber.cratePowerUp.add(tile);
		}
	}

	@Override
	void draw() {
		// The top row is the back wall.
		if (type == 1)
			main.drawTexture(bomber.crateR[variant], bomber.getX(tileX), bomber.getY(tileY));
		else
			main.drawTexture(bomber.blockR[tileY == 8 ? 2 : variant], bomber.getX(tileX), bomber.getY(tileY));
	}
}
