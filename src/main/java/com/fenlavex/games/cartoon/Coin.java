/*
 * Pickup carried along at the scenery speed, spinning by stepping through the coinR frames every
 * FRAME_TIME. Its bounds circle is both the collision shape and the draw position, so update only
 * moves bounds. destroy pays one coin, plays one of coinS at random and deactivates the coin.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

/**
 * A spinning coin carried along with the scenery. Touching it gives one coin and removes it.
 */
public class Coin extends Object {
	protected static final float RAD = 18;
	protected static final float FRAME_TIME = 0.04f;
	Circle bounds = new Circle();
	Random gen = new Random();
	float frameT;
	int frame;
	Cartoon game;
	SpriteBatch batch;
	
	/** x, y is the coin's centre. */
	public Coin(Cartoon g, float x, float y) {
		game = g;
		batch = g.b;
		active = true;
		
		bounds.set(x, y, RAD);
		// A random start frame keeps coins that spawn together from spinning in step.
		frame = gen.nextInt(game.a.coinR.length);
	}
	
	public void update(float delta) {
		bounds.x += game.speed * delta;
		
		frameT += delta;
		// frameT is reset to 0 rather than reduced, so leftover time is dropped: with 0.05 s
		// frames the animation advances once per game frame.
		if(frameT >= FRAME_TIME) {
			frameT = 0;
			frame = (frame + 1) % game.a.coinR.length;
		}
		
		// Once the centre is at -RAD, the whole circle has left the screen at x 0.
		if(bounds.x <= -RAD) {
			active = false;
		}
	}
	
	public void draw() {
		game.m.drawTexture(game.a.coinR[frame], bounds.x, bounds.y);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.g.addCoins(1);
		game.g.playSound(game.coinS[gen.nextInt(game.coinS.length)]);
		active = false;
	}
}
