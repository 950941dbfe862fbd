package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Rectangle;

/**
 * Anything the run spawns. Cartoon updates and draws it, calls destroy() when collided() reports
 * that it touches the car or the body on it, and drops it once it is no longer active.
 */
public abstract class Object {
	public boolean active;
	
	public abstract void update(float delta);
	
	public abstract void draw();
	
	/** car is the car's box, body the box of the pet riding it. */
	public abstract boolean collided(Rectangle car, Rectangle body);
	
	public abstract void destroy();
}
