package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;

/**
 * A spinning coin that pops out of a spot, falls and fades out. It is done once alpha reaches 0,
 * after 1.5 s: fully opaque for 0.5 s, then fading for 1 s. Works in whatever units the caller
 * draws in: scale sizes both the sprite and its motion, e.g. 0.8f / worldScl in a world of
 * worldScl pixels per unit.
 */
public class Coin extends BaseClass {
	/** Launch speeds and gravity in pixels at scale 1, as FlyingObject uses. */
	static final float GRAVITY = 450, FRAME_TIME = 0.04f;
	
	public Vector2 pos = new Vector2();
	Vector2 vel = new Vector2();
	public float alpha = 1.5f;
	float scale, rotation, rotationSpeed, frameT;
	int frame;
	/** Set for coins a mini-game gives, in the mini-game's own coordinates. */
	public boolean fromGame;
	boolean still;
	
	public Coin(Game game, float x, float y) {
		this(game, x, y, 1f);
	}
	
	public Coin(Game game, float x, float y, float scale) {
		this(game, x, y, scale, false);
	}
	
	public Coin(Game game, float x, float y, float scale, boolean fromGame) {
		this(game, x, y, scale, fromGame, false, false);
	}
	
	/**
	 * @param spin turns the coin at 200 to 400 degrees per second, in a random direction
	 * @param still keeps it where it is, only spinning and fading
	 */
	public Coin(Game game, float x, float y, float scale, boolean fromGame, boolean spin, boolean still) {
		super(game);
		pos.set(x, y);
		this.scale = scale;
		this.fromGame = fromGame;
		this.still = still;
		if (spin) rotationSpeed = MathUtils.random(200, 400) * (MathUtils.randomBoolean() ? 1 : -1);
		if (!still) {
			// 30 to 170 px/s to either side and 220 to 320 px/s upward, times the scale.
			vel.x = MathUtils.random(30, 170) * (MathUtils.randomBoolean() ? 1 : -1) * scale;
			vel.y = MathUtils.random(220, 320) * scale;
		}
		frame = MathUtils.random(a.coinR.length - 1);
	}
	
	public void update(float delta) {
		if (!still) {
			vel.y -= GRAVITY * scale * delta;
			pos.mulAdd(vel, delta);
		}
		rotation += rotationSpeed * delta;
		alpha -= delta;
		frameT += delta;
		// One frame of the 20-frame spin every 0.04 s.
		if (frameT >= FRAME_TIME) {
			frameT = 0;
			frame = (frame + 1) % a.coinR.length;
		}
	}
	
	/** Draws the coin moved by (xx, yy); the batch must be begun. */
	public void draw(float xx, float yy) {
		b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
		m.drawTexture(a.coinR[frame], pos.x + xx, pos.y + yy, false, false, scale, rotation);
		b.setColor(Color.WHITE);
	}
}
