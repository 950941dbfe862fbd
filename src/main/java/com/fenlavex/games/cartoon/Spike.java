/*
 * Pendulum hazard that scrolls with game.speed from x 940 at a random height. update moves it,
 * advances the swing angle and places a collision circle at the tip. draw rotates the sprite by
 * that same angle, so the picture and the circle stay aligned. destroy reports a crash to the
 * game.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Spike extends Object {
	protected static final float SPIKE_RAD = 20;
	protected static final float SWING_ACC = 1;
	protected static final float SWING_TIME = 5;
	protected static final float MAX_SPEED = 1;
    Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	Random gen = new Random();
	float deg = -30;
	float swingSpeed;
	float swingAcc = SWING_ACC;
	float swingTimer;
	Cartoon game;
	SpriteBatch batch;
	int color;
	
	public Spike(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		// 0 makes draw use spikeR; 1 makes it use spikeBlackR.
		color = gen.nextInt(2);
		
		pos.set(940, 228 + gen.nextFloat() * (SPIKE_RAD * 2.5f));
		
		// Half the spikes start at +30 degrees and accelerate the other way, mirroring the default
		// -30 start.
		if(gen.nextBoolean()) {
			deg = 30;
			swingAcc = -SWING_ACC;
		}
	}
	
	public void update(float delta) {
		pos.x += game.speed * delta;
		
		swingSpeed += swingAcc * delta;
		
		// Reversing the acceleration once swingSpeed passes ±MAX_SPEED makes the speed oscillate,
		// so deg sways back and forth.
		if(swingSpeed > MAX_SPEED)
			swingAcc = -SWING_ACC;
		if(swingSpeed < -MAX_SPEED)
			swingAcc = SWING_ACC;
		
		// The 270 added in the bounds below makes deg 0 point straight down. The tip sits 205
		// (20*10 + 20/4) from the pivot at the sprite's top centre, so at deg 0 the circle centre
		// is (pos.x, pos.y + height - 205).
		deg += swingSpeed;

		// collision circle sits at the swinging tip of the spike
		bounds.set(pos.x + MathUtils.cosDeg(270 + deg) * ((SPIKE_RAD * 10) + (SPIKE_RAD/4)), 
				pos.y + game.a.h(game.spikeR) + MathUtils.sinDeg(270 + deg) * ((SPIKE_RAD * 10) + (SPIKE_RAD/4)), SPIKE_RAD);
		
		if(pos.x <= -200) {
			active = false;
		}
	}
	
	public void draw() {
		if(color == 0) {
			batch.draw(game.spikeR, pos.x - game.a.w(game.spikeR)/2, pos.y,
					game.a.w(game.spikeR)/2, game.a.h(game.spikeR),
					game.a.w(game.spikeR), game.a.h(game.spikeR),
					1, 1, deg);
			} else {
			batch.draw(game.spikeBlackR, pos.x - game.a.w(game.spikeBlackR)/2, pos.y,
					game.a.w(game.spikeBlackR)/2, game.a.h(game.spikeBlackR),
					game.a.w(game.spikeBlackR), game.a.h(game.spikeBlackR),
					1, 1, deg);
		}
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
