/*
 * Ground trap that scrolls with game.speed from x 810 and snaps through a four-frame cycle; it can
 * only hurt while it is not on frame 0.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Trap extends Object {
	protected static final float FRAME_TIME = 0.08f;
    Rectangle bounds = new Rectangle();
	Vector2 pos = new Vector2();
	float trapCD;
	float frameT;
	int frame;
	Cartoon game;
	SpriteBatch batch;
	
	public Trap(Cartoon g) {
		game = g;
		batch = g.b;
		active = true;
		
		pos.set(810, 17);
		bounds.set(pos.x + 10, pos.y, 90, 74);
	}
	
	public void update(float delta) {
		pos.x += game.speed * delta;

		bounds.set(pos.x + 10, pos.y, 90, 74);
		
        // The cycle holds frame 0 for 0.4 s, shows frames 1 and 2 for 0.08 s each, then holds
        // frame 3 for 0.2 s. A running cooldown freezes frameT until the cooldown goes negative.
        if(trapCD >= 0) {
			trapCD -= delta;
		}
		if(trapCD < 0) {
			frameT += delta;
		}
		if(frameT >= FRAME_TIME) {
			frameT = 0;
			frame ++;
			if(frame == 3)
				trapCD = 0.2f;
			if(frame > 3) {
				frame = 0;
				trapCD = 0.4f;
			}
		}
		
		// Deactivates once it has moved a full frame width past x 0.
		if(pos.x <= -game.a.w(game.trapR[0])) {
			active = false;
		}
	}
	
	public void draw() {
		batch.draw(game.trapR[frame], pos.x, pos.y);
	}
	
	public boolean collided(Rectangle car, Rectangle body) {
		if(frame <= 0)
			return false;
			
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}
	
	public void destroy() {
		game.hasCrashed();
	}
	
}
