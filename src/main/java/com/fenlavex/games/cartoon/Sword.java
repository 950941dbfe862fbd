package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

/**
 * A sword stuck point up in the ground, quivering. The car has to fly over its tip.
 */
public class Sword extends Object {
	protected static final float WOBBLE_DEG = 4;
	Rectangle bounds = new Rectangle();
	Vector2 pos = new Vector2();
	Random gen = new Random();
	float wobbleDeg, wobble;
	Cartoon game;
	SpriteBatch batch;
	
	public Sword(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		// The hilt is buried 0-80 units deep, so the tip stands at a random height.
		pos.set(840, -gen.nextFloat() * 80);
		game.g.playSound(game.wobbleS);
	}
	
	public void update(float delta) {
		pos.x += game.speed * delta;
		wobble += 1440 * delta;
		wobbleDeg = MathUtils.sinDeg(wobble) * WOBBLE_DEG;
		
		// The blade only, a little narrower than the art.
		bounds.set(pos.x - game.a.w(game.swordR) / 2 + 6, pos.y, game.a.w(game.swordR) - 12, game.a.h(game.swordR));
		
		if(pos.x <= -game.a.w(game.swordR)) {
			active = false;
		}
	}
	
	public void draw() {
		// Quivers about the point where it enters the ground.
		batch.draw(game.swordR, pos.x - game.a.w(game.swordR) / 2, pos.y, game.a.w(game.swordR) / 2, -pos.y + 20,
				game.a.w(game.swordR), game.a.h(game.swordR), 1, 1, wobbleDeg);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
