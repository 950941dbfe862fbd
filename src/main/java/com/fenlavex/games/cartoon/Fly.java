package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

/**
 * A fly that comes in a little faster than the scenery, bobbing up and down around its height.
 */
public class Fly extends Object {
	protected static final float FLY_RAD = 16;
	protected static final float BOB_HEIGHT = 40;
	protected static final float FLAP_TIME = 0.05f;
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	Random gen = new Random();
	TextureRegion[] frames;
	float baseY, bobDeg, frameT;
	int frame;
	Cartoon game;
	SpriteBatch batch;
	
	public Fly(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		// Black or brown, as the spikes have two colours.
		frames = gen.nextBoolean() ? game.flyR : game.flyBrownR;
		baseY = 120 + gen.nextFloat() * 240;
		bobDeg = gen.nextFloat() * 360;
		pos.set(840, baseY);
		game.g.playSound(game.flapS);
	}
	
	public void update(float delta) {
		pos.x += game.speed * 1.2f * delta;
		// One bob up and down every 1.5 s.
		bobDeg += 240 * delta;
		pos.y = baseY + MathUtils.sinDeg(bobDeg) * BOB_HEIGHT;
		bounds.set(pos.x, pos.y, FLY_RAD);
		
		frameT += delta;
		if(frameT >= FLAP_TIME) {
			frameT = 0;
			frame = 1 - frame;
		}
		
		if(pos.x <= -game.a.w(frames[0])) {
			active = false;
		}
	}
	
	public void draw() {
		game.m.drawTexture(frames[frame], pos.x, pos.y);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
