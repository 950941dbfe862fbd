/*
 * A sprite thrown upward with a random sideways direction, which falls under gravity, spins and
 * fades. The owner calls update each frame, draws it, and drops it once `active` turns false.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;

import java.util.Random;

public class FlyingObject extends BaseClass{
	
	Random gen = new Random();
	Vector2 pos = new Vector2();
	Vector2 vel = new Vector2();
	public boolean active = true;
	float gravity = 9f;
	TextureRegion texture;
	float alpha, scale, rotation, rotationSpeed;
	float delta;
	
	public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha) {
		super(game);
		this.texture = texture;
		this.scale = scale;
		this.alpha = alpha;
		pos.set(x, y);
		setVelocity(1f);
	}
	
	/**
	 * The spin is 200 to 400 degrees per second in a random direction. Without it, `rotationSpeed`
	 * stays 0, as in the first constructor.
	 */
	public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha, boolean setRandomRotation, float speed) {
		super(game);
		this.texture = texture;
		this.scale = scale;
		this.alpha = alpha;
		if(setRandomRotation) {
			this.rotationSpeed = MathUtils.random(200, 400) * (MathUtils.randomBoolean() ? 1 : -1);
		}
		pos.set(x, y);
		setVelocity(speed);
	}
	
	/**
	 * The horizontal speed is 30 to 170 to either side and the vertical speed is 220 to 320
	 * upward, all multiplied by `scale`.
	 */
	void setVelocity(float scale) {
		vel.x = MathUtils.random(30, 170) * (MathUtils.randomBoolean() ? 1 : -1)*scale;
		vel.y = MathUtils.random(220, 320) * scale;
	}
	
	public void update(float delta) {
		this.delta = delta;
		// Gravity works out to 9 × 50 = 450 units per second squared, and the fall speed is capped
		// at 600 below.
		vel.y -= gravity*delta*50f;
		rotation += rotationSpeed*delta;
		if(vel.y < -600f) {
			vel.y = -600f;
		}
		// Alpha falls by 1 per second. A starting alpha above 1 keeps the sprite opaque longer,
		// because draw caps it at 1. For example, a start of 1.5 stays solid for 0.5 s and then
		// fades over 1 s.
		alpha-=delta;
		if(alpha < 0f) {
			alpha = 0f;
			active = false;
		}
		pos.x += vel.x*delta;
		pos.y += vel.y*delta;
		
	}
	
	public void draw() {
		float faded = alpha > 1f ? 1f : alpha;
		b.setColor(1, 1, 1, faded);
		m.drawTexture(texture, pos.x, pos.y, false, false, scale, rotation);
		b.setColor(1, 1, 1, 1);
	}

}
