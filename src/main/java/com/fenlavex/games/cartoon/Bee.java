package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

/**
 * A bee that comes in from the right and steers towards the car's height until it has passed it.
 */
public class Bee extends Object {
	protected static final float BEE_RAD = 18;
	protected static final float STEER_SPEED = 90;
	protected static final float FLAP_TIME = 0.04f;
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	Random gen = new Random();
	float frameT;
	int frame;
	Cartoon game;
	SpriteBatch batch;
	
	public Bee(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		pos.set(840, 120 + gen.nextFloat() * 260);
		game.g.playSound(game.flapS);
	}
	
	public void update(float delta) {
		pos.x += game.speed * 1.1f * delta;
		// Only steers while still ahead of the car, so it can be dodged at the last moment.
		if(pos.x > game.carBounds.x + game.carBounds.width) {
			float target = game.carY + 10;
			if(pos.y < target) pos.y = Math.min(target, pos.y + STEER_SPEED * delta);
			else pos.y = Math.max(target, pos.y - STEER_SPEED * delta);
		}
		bounds.set(pos.x, pos.y, BEE_RAD);
		
		frameT += delta;
		if(frameT >= FLAP_TIME) {
			frameT = 0;
			frame = 1 - frame;
		}
		
		if(pos.x <= -game.a.w(game.beeR[0])) {
			active = false;
		}
	}
	
	public void draw() {
		game.m.drawTexture(game.beeR[frame], pos.x, pos.y);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
