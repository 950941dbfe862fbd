/*
 * Obstacle that rolls along the ground towards the car. It moves at the scenery speed minus
 * ROLL_SPEED and spins in step with the distance it covers. update moves it and refreshes its
 * slightly shrunk collision circle, and draw renders it at that angle. If the barrel touches the
 * car or the pet, destroy ends the run through hasCrashed.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * A barrel rolling along the ground towards the car, faster than the scenery.
 */
public class Barrel extends Object {
	protected static final float ROLL_SPEED = 160;
	protected static final float GROUND_Y = 20;
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	float rot;
	Cartoon game;
	SpriteBatch batch;
	
	public Barrel(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		// Centre sits half the art's height above GROUND_Y, so the barrel's bottom rests on the
		// ground.
		pos.set(860, GROUND_Y + game.a.h(game.barrelR) / 2);
		game.g.playSound(game.barrelS);
	}
	
	public void update(float delta) {
		float move = (game.speed - ROLL_SPEED) * delta;
		pos.x += move;
		// Turns as far as it rolls: move / radius radians.
		rot -= move / (game.a.w(game.barrelR) / 2) * MathUtils.radiansToDegrees;
		// Radius is two units less than half the art's width, so a glancing touch at the very edge
		// does not count.
		bounds.set(pos.x, pos.y, game.a.w(game.barrelR) / 2 - 2);
		
		// Deactivates once its centre is a full width left of x 0.
		if(pos.x <= -game.a.w(game.barrelR)) {
			active = false;
		}
	}
	
	public void draw() {
		game.m.drawTexture(game.barrelR, pos.x, pos.y, 1, rot);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
