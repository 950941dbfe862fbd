/*
 * Runs a treasure chest the player opens by walking over it, worth 10 coins. The chest starts at
 * the first of seven fixed spots; when the player rectangle contains its centre it pays out, shows
 * open with a coin burst from its own CoinManager, and counts alpha down from 4. When alpha runs
 * out, relocate moves it to a different spot and closes it.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.CoinManager;

public class Chest extends BaseClass {
	
	boolean opened;
	Outdoor outdoor;
	CoinManager coinManager;
	Rectangle playerBounds;
	float alpha;
	/**
	 * spawnX and spawnY are parallel arrays: index i gives one chest position.
	 */
	float[] spawnX = new float[] { 121, -1814, -184, 1163, 1220, -723, -1820};
	float[] spawnY = new float[] { 745, 172, 179, 172, 614, 683, 505};
	int spawnLocation;
	Rectangle bounds = new Rectangle();
	
	public Chest (Game game, Outdoor outdoor) {
		super(game);
		
		this.outdoor = outdoor;
		playerBounds = outdoor.bounds;
		coinManager = new CoinManager(game);
		bounds.set(spawnX[spawnLocation], spawnY[spawnLocation], 61, 47);
	}
	
	void relocate () {
		int newLocation = MathUtils.random(spawnX.length-1);
		// Rerolls until the spot differs from the current one, which needs at least two spawn
		// points or the loop never ends.
		while (newLocation==spawnLocation)
			newLocation = MathUtils.random(spawnX.length-1);
		
		spawnLocation = newLocation;
		bounds.setPosition(spawnX[spawnLocation], spawnY[spawnLocation]);
		opened = false;
	}
	
	void update (float delta) {
		this.delta = delta;
		
		coinManager.update(delta);
		
		if (!opened) {
			if (playerBounds.contains(bounds.x + bounds.width/2, bounds.y + bounds.height/2)) {
				g.addCoins(10);
				g.playSound(outdoor.pickUpChestS);
				coinManager.addCoins(10, bounds.x + bounds.width/2, bounds.y + bounds.height/2);
				opened = true;
				// The 4-second countdown is clamped to 0..1 when drawn, so the open chest stays
				// solid for 3s and fades during the last second.
				alpha = 4f;
			}
		}
		if (opened) {
			alpha-=delta;
			if (alpha<=0)
				relocate();
		}
	}
	
	void draw () {
		if (!opened)
			b.draw(outdoor.chestClosedR, bounds.x + bounds.width/2 - a.w(outdoor.chestClosedR) / 2, bounds.y);
		else {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
		
			// Coins are drawn between the back and front of the open chest so they appear to rise
			// out of it.
			b.draw(outdoor.chestOpenBackR, bounds.x + bounds.width/2 - a.w(outdoor.chestOpenBackR) / 2, bounds.y + 25);
			coinManager.draw();
			b.draw(outdoor.chestOpenFrontR, bounds.x + bounds.width/2 - a.w(outdoor.chestOpenFrontR) / 2, bounds.y);
		
			b.setColor(Color.WHITE);
		}
	}
	
	void debug (ShapeRenderer sr) {
		sr.rect(bounds.x, bounds.y, bounds.width, bounds.height);
	}

}
