package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * A fat fellow walking along the ground towards the car, in one of three kinds: 0 fatso,
 * 1 fatsoRed (0.6 of its size), 2 fatsoPink (0.8). Cartoon counts the fatsos on screen, and no
 * train comes until the last has walked off the left edge.
 */
public class Fatso extends Object {
	protected static final float WALK_SPEED = 40;
	Rectangle bounds = new Rectangle();
	Vector2 offset = new Vector2(), size = new Vector2();
	FloatArray temp = new FloatArray();
	Skeleton skeleton;
	AnimationState state;
	SkeletonRenderer renderer;
	float x, y;
	Cartoon game;
	SpriteBatch batch;
	
	/** x, y is where its feet are. */
	public Fatso(Cartoon g, float x, float y, int type, SkeletonRenderer renderer) {
		game = g;
		batch = g.b;
		this.renderer = renderer;
		this.x = x;
		this.y = y;
		active = true;
		
		if(type == 1) {
			skeleton = new Skeleton(game.fatsoRedData);
			state = new AnimationState(game.fatsoRedAnimData);
		} else if(type == 2) {
			skeleton = new Skeleton(game.fatsoPinkData);
			state = new AnimationState(game.fatsoPinkAnimData);
		} else {
			skeleton = new Skeleton(game.fatsoData);
			state = new AnimationState(game.fatsoAnimData);
		}
		state.setAnimation(0, "walk", true);
		update(0);
	}
	
	public void update(float delta) {
		x += (game.speed - WALK_SPEED) * delta;
		
		skeleton.setPosition(x, y);
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		// The body's box, a little inside the skeleton's bounds.
		skeleton.getBounds(offset, size, temp);
		bounds.set(offset.x + 6, offset.y, size.x - 12, size.y - 6);
		
		if(offset.x + size.x <= 0) {
			active = false;
			game.fatsoCounter--;
		}
	}
	
	public void draw() {
		renderer.draw(batch, skeleton);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
}
