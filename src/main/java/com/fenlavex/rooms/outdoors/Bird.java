/*
 * Animates one decorative bird that crosses the outdoor area horizontally and bobs up and down.
 * The constructor gives it a random bob height and speed and starts it at a random x; once it
 * passes the far edge, newCourse restarts it just outside the edge it moves away from, with a new
 * height and direction. update advances position, bob angle and a four-frame flap cycle that draw
 * uses.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

public class Bird extends BaseClass {
	
	static final float HALF_WIDTH = 40;
	
	Vector2 pos = new Vector2();
	float amplMult, speedMult;
	boolean movingRight;
	float deg, timer;
	int frame;
	Outdoor outdoor;
	
	public Bird (Game game, Outdoor outdoor) {
		super(game);
		this.outdoor = outdoor;
		
		amplMult = MathUtils.random(0.5f, 1.5f);
		speedMult = MathUtils.random(0.6f, 1.4f);
		newCourse(true);
	}
	
	void newCourse (boolean start) {
		pos.y = MathUtils.random(333, 888);
		movingRight = MathUtils.randomBoolean();
		
		if (start)
			pos.x = MathUtils.random(-2000, 1792); 
		else {
			if (movingRight) {
				pos.x = Outdoor.MIN_X-HALF_WIDTH;
			} else
				pos.x = w+HALF_WIDTH;
		}
	}
	
	void update (float delta) {
		this.delta = delta;
		
		deg += delta * speedMult * 160;
		pos.x += (100) * delta* speedMult * (movingRight?1:-1);
		
		if ((movingRight && pos.x > w+HALF_WIDTH) || (!movingRight && pos.x < Outdoor.MIN_X-HALF_WIDTH))
			newCourse(false);
		
		timer += delta;
		// Flap frame advances every 0.08s and wraps 3 back to 0.
		if (timer > 0.08f) {
			timer = 0;
			frame++;
			if (frame > 3)
				frame = 0;
		}
	}
	
	void draw () {
		// The sprite is flipped when moving left, and the y bob spans up to 25 times amplMult, so
		// up to 37.5.
		m.drawTexture(outdoor.birdR[outdoor.theme][frame], pos.x, pos.y + MathUtils.sinDeg(deg) * 25 * amplMult, !movingRight, false, 1, 0); 
	}

}
