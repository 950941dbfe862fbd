/*
 * Moves one translucent background cloud slowly to the right. Each course picks a random height
 * and alpha; the first also starts at a random x, and later ones restart just left of MIN_X after
 * the cloud passes the right edge.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

public class Cloud extends BaseClass {
	
	static final float HALF_WIDTH = 100;
	
	Vector2 pos = new Vector2();
	float alpha, speedMult;
	Outdoor outdoor;
	int type;
	
	public Cloud (Game game, Outdoor outdoor) {
		super(game);
		this.outdoor = outdoor;
		
		speedMult = MathUtils.random(0.6f, 1.4f);
		newCourse(true);
	}
	
	void newCourse (boolean start) {
		pos.y = MathUtils.random(700, 920);
		alpha = MathUtils.random(0.3f, 0.6f);
		
		if (start)
			pos.x = MathUtils.random(-2000, 1792); 
		else {
			pos.x = Outdoor.MIN_X-HALF_WIDTH;
		}
	}
	
	void update (float delta) {
		this.delta = delta;
		
		// Speed is 10 times speedMult, so 6 to 14 units per second, and clouds only drift
		// rightward.
		pos.x += delta * 10 * speedMult;
		
		if (pos.x > w+HALF_WIDTH)
			newCourse(false);
	}
	
	void draw () {
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(outdoor.cloudR[type], pos.x, pos.y, 1, 0);
		b.setColor(Color.WHITE);
	}

}
