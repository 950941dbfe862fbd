package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.interfaces.DragableListener;

/**
 * Something the player drags about, such as the sponge. It rests at its origin until
 * startDraging(); it then follows the touch, and when the touch is let go the listener is told
 * where and the object glides back to its origin.
 */
public class DragableObject {
	/** Share of the remaining way home covered per second when gliding back. */
	static final float RETURN_SPEED = 10;
	
	Game g;
	Vector2 pos = new Vector2(), origin = new Vector2();
	DragableListener listener;
	/** True while resting at the origin: not dragged and not on its way back. */
	public boolean atOrigin = true;
	boolean draging, active;
	
	public DragableObject(Game game, float x, float y) {
		g = game;
		origin.set(x, y);
		pos.set(x, y);
	}
	
	public void setListener(DragableListener listener) {
		this.listener = listener;
	}
	
	public void startDraging() {
		draging = true;
		atOrigin = false;
	}
	
	/** x, y and isTouched are this frame's touch. */
	public void update(float delta, float x, float y, boolean isTouched) {
		if (draging) {
			pos.set(x, y);
			if (!isTouched) {
				// The state is settled before the listener runs, so it may reset() the object.
				draging = false;
				if (listener != null) listener.releasedObject(pos.x, pos.y);
			}
		} else if (!atOrigin) {
			pos.lerp(origin, Math.min(1, delta * RETURN_SPEED));
			if (pos.dst(origin) < 1) {
				pos.set(origin);
				atOrigin = true;
			}
		}
	}
	
	/** Puts it back at its origin at once, no longer dragged. */
	public void reset() {
		draging = false;
		atOrigin = true;
		pos.set(origin);
	}
	
	public boolean draging() {
		return draging;
	}
	
	public boolean atOrigin() {
		return atOrigin;
	}
	
	/** Moves it without changing its origin or whether it counts as resting there. */
	public void setPosition(float x, float y) {
		pos.set(x, y);
	}
	
	public float getX() {
		return pos.x;
	}
	
	public float getY() {
		return pos.y;
	}
	
	public float getOrigX() {
		return origin.x;
	}
	
	public float getOrigY() {
		return origin.y;
	}
	
	/** A flag for the caller, e.g. whether there is something to drag; false at first. */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean active() {
		return active;
	}
	
	/** Draws region centred on the object moved by (offX, offY); the batch must be begun. */
	public void draw(TextureRegion region, float offX, float offY, float scale, float rotation) {
		g.m.drawTexture(region, pos.x + offX, pos.y + offY, scale, rotation);
	}
	
	public void draw(TextureRegion region, float scale, float rotation) {
		draw(region, 0, 0, scale, rotation);
	}
}
