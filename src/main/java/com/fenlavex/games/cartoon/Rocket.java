package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * A rocket fired from the right at the height the car has when it appears. It flies straight at
 * twice the scenery speed with a flickering flame.
 */
public class Rocket extends Object {
	protected static final float FRAME_TIME = 0.05f;
	Rectangle bounds = new Rectangle();
	Vector2 pos = new Vector2();
	float frameT;
	int frame;
	Cartoon game;
	SpriteBatch batch;
	
	public Rocket(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		// Aimed at the middle of the car, but never into the ground or the top strip.
		pos.set(880, MathUtils.clamp(game.carY, Cartoon.GROUND_COLLISION, 380));
	}
	
	public void update(float delta) {
		pos.x += game.speed * 2 * delta;
		// The nose is at pos.x; the flame at the back does not hurt.
		bounds.set(pos.x, pos.y - game.a.h(game.rocketR[0]) / 2 + 4, game.a.w(game.rocketR[0]) * 0.7f,
				game.a.h(game.rocketR[0]) - 8);
		
		frameT += delta;
		if(frameT >= FRAME_TIME) {
			frameT = 0;
			frame = (frame + 1) % game.rocketR.length;
		}
		
		if(pos.x <= -game.a.w(game.rocketR[0])) {
			active = false;
		}
	}
	
	public void draw() {
		batch.draw(game.rocketR[frame], pos.x, pos.y - game.a.h(game.rocketR[frame]) / 2);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
