/*
 * A projectile fired by a cannon or catapult monster: a circle moved each frame, with a pooled
 * particle effect drawn at its position. While active, a cannon shot flies straight right and a
 * catapult shot arcs left. After hit() each turns around horizontally and falls. destroy returns
 * the effect to its pool.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Circle;

public class Particle {
	
	Circle bounds = new Circle();
	int type;
	
	Jump g;
	boolean active;
	
	ParticleEffectPool.PooledEffect flame;
	
	float vSpeed;
	
	//Types
	protected static final int CANNON = 0;
	protected static final int CATAPULT = 1;
	
	Particle(Jump g, float x, float y, int type) {
		this.g = g;
		this.type = type;
		active = true;
		
		if (this.type == CANNON) {
			bounds.set(x, y, 10);
			// The effect is borrowed from the game's pool and stays out of it until destroy frees
			// it.
			flame = g.cannonEffectPool.obtain();
		} else if (this.type == CATAPULT) {
			bounds.set(x, y, 14);
			flame = g.catapultEffectPool.obtain();
			// A catapult shot starts rising at 500 units/s; gravity of 1250/s² pulls it down until
			// the speed passes about -300.
			vSpeed = 500;
		}
		
	}
	
	public void update(float delta) {
		if (type == CANNON) {
			if (active) {
				bounds.x += 200 * delta;
				
			} else {
				// A hit cannon shot starts with vSpeed 0, so after 0.1 s it falls at 125 units/s,
				// capped near -600.
				if (vSpeed > -600) {
					vSpeed -= 1250 * delta;
				}
				bounds.x -= 150 * delta;
				bounds.y += vSpeed * delta;
			}
		} else if (type == CATAPULT) {
			bounds.y += vSpeed * delta;
			if (vSpeed > -300) {
				vSpeed -= 1250 * delta;
			}
			if (active) {
				bounds.x -= 350 * delta;
			} else {
				bounds.x += 150 * delta;
			}
		}
	}
	
	void destroy() {
		flame.free();
	}
	
	void hit() {
		active = false;
		g.hit_enemyS.play();
	}
	
	public void draw() {
		flame.setPosition(bounds.x, bounds.y);
		flame.draw(g.b, g.delta);
	}
	
}
