/*
 * Loads one particle effect as a template and builds a libGDX pool of copies from it.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;

public class ParticleManager extends BaseClass {
	
	ParticleEffectPool fxPool;
	Array<Particle> particles = new Array<Particle>();
	
	public ParticleManager(Game game, String file, int maxParticlesToAdd) {
		super(game);
		ParticleEffect effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particles/" + file), Gdx.files.internal("particles"));
		// The pool starts with room for 5 effects and holds at most `maxParticlesToAdd` freed
		// ones.
		fxPool = new ParticleEffectPool(effect, 5, maxParticlesToAdd);
	}
	
	public void update(float delta) {
		for (int i = particles.size-1; i >= 0; i--) {
			Particle particle = particles.get(i);
		}
	}

}
