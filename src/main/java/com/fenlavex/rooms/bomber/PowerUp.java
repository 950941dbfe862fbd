/*
 * Places a pickup on a tile as a circle of radius 20 and pulses its icon. Each update hands it to
 * the local player on overlap and, in single player, to the first overlapping bot, then raises
 * collected.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

class PowerUp extends Entity {
	static final int EMPTY = -1, MORE_BOMBS = 0, FIREPOWER = 1, UP_SPEED = 2, WALK_THROUGH = 3, SHIELD = 4;
	static final int CURSE_SLOW = 5, CURSE_CONSTIPATED = 6, CURSE_INVERT = 7;
	
	int type, icon, tileX, tileY;
	float pulseDeg;
	boolean collected;
	Circle bounds = new Circle();

	PowerUp(Bomber bomber, int tileX, int tileY, int type) {
		super(bomber);
		
		this.tileX = tileX; this.tileY = tileY;
		this.type = type;
		// All three curses share icon 5; for example, CURSE_INVERT (7) draws powerupR[5].
		this.icon = type > SHIELD ? 5 : type;
			
		bounds.x = bomber.getX(tileX);
		bounds.y = bomber.getY(tileY);
		bounds.radius = 20;
		comparableY = bounds.y;
	}

	@Override
	void update(float delta) {
		this.delta = delta;
		// Pulse
		pulseDeg += delta * 500;
		
		// The local player is checked every frame before any bot, and a dead player cannot
		// collect.
		if (Intersector.overlaps(bounds, bomber.player.bounds) && !bomber.player.dead) { // collected it
			bomber.player.activatePowerup(type);
			collected = true;
		}
		
		if (!bomber.multiplayer && !collected) updateBots();
	}

	private void updateBots() {
		// Walks four player slots, skipping the local player and inactive bots.
		for (int i = 0; i < 4; i++) {
			Player player = bomber.players.get(i);
			if (player == bomber.player)
				continue;
			
			if (player.active && Intersector.overlaps(bounds, player.bounds)) {
				// The swap to CURSE_SLOW replaces this powerup's type for good. The first bot to
				// overlap it takes it alone.
				if (type == CURSE_INVERT) // bots get the slow curse instead
					type = CURSE_SLOW; 
				collected = true;
				player.activatePowerup(type); // activate powerup on bot
				return;
			}
		}
	}

	@Override
	void draw() {
		// Scale pulses between 0.97 and 1.03, with one cycle every 0.72 s (360 / 500).
		main.drawTexture(bomber.powerupR[icon], bounds.x, bounds.y, 1 + MathUtils.sinDeg(pulseDeg) * 0.03f, 0);
	}
}
