package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * A train running along the ground towards the car: the engine (train0) in front, on large
 * wheels, and wagons (train1) behind it on small ones. The car has to fly over it.
 */
public class Train extends Object {
	protected static final int WAGONS = 2;
	protected static final float TRAIN_SPEED = 220;
	protected static final float GROUND_Y = 22;
	protected static final float GAP = 8;
	Rectangle[] bounds = new Rectangle[WAGONS + 1];
	float x, wheelRot;
	Cartoon game;
	SpriteBatch batch;
	
	public Train(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		for(int i = 0; i < bounds.length; i++)
			bounds[i] = new Rectangle();
		x = 840;
		game.g.playSound(game.trainS);
	}
	
	/** The left edge of car i: 0 is the engine, then the wagons. */
	float carX(int i) {
		return i == 0 ? x : x + game.a.w(game.trainR[0]) + GAP + (i - 1) * (game.a.w(game.trainR[1]) + GAP);
	}
	
	public void update(float delta) {
		float move = (game.speed - TRAIN_SPEED) * delta;
		x += move;
		wheelRot -= move / (game.a.w(game.trainWheelR) / 2) * MathUtils.radiansToDegrees;
		
		for(int i = 0; i < bounds.length; i++) {
			TextureRegion r = game.trainR[i == 0 ? 0 : 1];
			bounds[i].set(carX(i), GROUND_Y, game.a.w(r), game.a.h(r));
		}
		
		if(carX(WAGONS) <= -game.a.w(game.trainR[1])) {
			active = false;
		}
	}
	
	public void draw() {
		for(int i = 0; i < bounds.length; i++) {
			TextureRegion r = game.trainR[i == 0 ? 0 : 1];
			TextureRegion wheel = i == 0 ? game.trainWheelLargeR : game.trainWheelR;
			float w = game.a.w(r);
			batch.draw(r, carX(i), GROUND_Y);
			game.m.drawTexture(wheel, carX(i) + w * 0.25f, GROUND_Y, 1, wheelRot);
			game.m.drawTexture(wheel, carX(i) + w * 0.75f, GROUND_Y, 1, wheelRot);
		}
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		for(Rectangle r : bounds) {
			if(Intersector.overlaps(r, car) || Intersector.overlaps(r, body))
				return true;
		}
		return false;
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
