/*
 * Wraps a libGDX particle effect loaded from the `particles/` folder, which also serves as the
 * image directory. The owner calls update and draw each frame and dispose when finished.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.fenlavex.hamster.Game;

public class Particle extends BaseClass {
	
	ParticleEffect effect = new ParticleEffect();
	
	public Particle(Game game, String fileName) {
		super(game);
		effect.load(Gdx.files.internal("particles/" + fileName), Gdx.files.internal("particles/"));
	}
	
	public Particle(Game game, String fileName, float x, float y) {
		super(game);
		effect.load(Gdx.files.internal("particles/" + fileName), Gdx.files.internal("particles/"));
		setPosition(x, y);
	}
	
	/**
	 * Sets the top of each emitter's transparency range. Values below 0.1 are treated as 0, so a
	 * nearly faded effect becomes fully invisible.
	 */
	public void setAlpha(float alpha) {
		for (int i = 0; i < effect.getEmitters().size; i++) {
			effect.getEmitters().get(i).getTransparency().setHigh(alpha < 0.1f ? 0 : alpha);
		}
	}
	
	public void setFlip(boolean x, boolean y) {
		effect.setFlip(x, y);
	}
	
	public void setPosition(float x, float y) {
		effect.setPosition(x, y);
	}
	
	public void dispose() {
		effect.dispose();
	}
	
	public void update(float delta) {
		effect.update(delta);
	}
	
	public void draw() {
		effect.draw(b);
	}

}
