package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

/**
 * Smoke behind the car: while on, puffs of cloud leave the last position setSmokePos gave, drift
 * left with the scenery, grow and fade out.
 */
public class Particles {
	protected static final float PUFF_CD = 0.04f;
	protected static final float LIFE = 0.6f;
	Array<Puff> puffs = new Array<Puff>();
	Random gen = new Random();
	float smokeX, smokeY, puffCD;
	boolean smoke;
	Cartoon game;
	SpriteBatch batch;
	
	class Puff {
		float x, y, life = LIFE, rot = gen.nextFloat() * 360;
	}
	
	public Particles(Cartoon g) {
		game = g;
		batch = g.b;
	}
	
	public void setSmokePos(float x, float y) {
		smokeX = x;
		smokeY = y;
		smoke = true;
	}
	
	public void removeSmoke() {
		smoke = false;
	}
	
	/** Updates the puffs by delta and draws them; the batch must be begun. */
	public void drawParticles(float delta) {
		if(smoke) {
			puffCD -= delta;
			if(puffCD <= 0) {
				puffCD = PUFF_CD;
				Puff puff = new Puff();
				puff.x = smokeX;
				puff.y = smokeY + gen.nextFloat() * 8 - 4;
				puffs.add(puff);
			}
		}
		
		for(int i = puffs.size - 1; i >= 0; i--) {
			Puff puff = puffs.get(i);
			puff.life -= delta;
			if(puff.life <= 0) {
				puffs.removeIndex(i);
				continue;
			}
			// The scenery speed is negative, so puffs drift left at half of it and rise a little.
			puff.x += game.speed * delta * 0.5f;
			puff.y += 20 * delta;
			float t = puff.life / LIFE;
			batch.setColor(0.8f, 0.8f, 0.8f, t * 0.7f);
			game.m.drawTexture(game.cloudR, puff.x, puff.y, 0.4f + (1 - t) * 0.8f, puff.rot);
		}
		batch.setColor(1, 1, 1, 1);
	}
}
