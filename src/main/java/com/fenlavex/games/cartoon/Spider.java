package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

/**
 * A spider that lets itself down from the top of the screen to a random depth and climbs back up,
 * over and over, while the scenery carries it along. Its eyes follow the car and blink now and
 * then.
 */
public class Spider extends Object {
	protected static final float SPIDER_RAD = 24;
	protected static final float DROP_SPEED = 260;
	protected static final float CLIMB_SPEED = 140;
	protected static final float BLINK_TIME = 0.15f;
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	Random gen = new Random();
	float lowY, blinkT, blinkCD;
	boolean dropping = true;
	Cartoon game;
	SpriteBatch batch;
	
	public Spider(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		pos.set(860, 480 + SPIDER_RAD);
		lowY = 130 + gen.nextFloat() * 150;
		blinkCD = 1 + gen.nextFloat() * 2;
	}
	
	public void update(float delta) {
		pos.x += game.speed * delta;
		
		// Drops fast to lowY, then climbs slowly to just under the top before dropping again.
		if(dropping) {
			pos.y -= DROP_SPEED * delta;
			if(pos.y <= lowY) {
				pos.y = lowY;
				dropping = false;
			}
		} else {
			pos.y += CLIMB_SPEED * delta;
			if(pos.y >= 400) {
				pos.y = 400;
				dropping = true;
				game.g.playSound(game.wobbleS);
			}
		}
		bounds.set(pos.x, pos.y, SPIDER_RAD);
		
		blinkCD -= delta;
		if(blinkCD <= 0) {
			blinkCD = 1 + gen.nextFloat() * 2;
			blinkT = BLINK_TIME;
		}
		blinkT -= delta;
		
		if(pos.x <= -game.a.w(game.spiderR)) {
			active = false;
		}
	}
	
	public void draw() {
		game.m.drawTexture(game.spiderR, pos.x, pos.y);
		if(blinkT > 0) {
			game.m.drawTexture(game.blinkR, pos.x, pos.y + 6);
		} else {
			// The pupils look towards the car: left, and up or down to its height.
			float look = game.carY > pos.y + 20 ? 2 : game.carY < pos.y - 20 ? -2 : 0;
			game.m.drawTexture(game.spiderEyeR, pos.x - 12, pos.y + 6 + look);
			game.m.drawTexture(game.spiderEyeR, pos.x + 4, pos.y + 6 + look);
		}
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
