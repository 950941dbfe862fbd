/*
 * Draws 25 dots that chase each other around a circle, larger and more opaque at the head and
 * fading toward the tail. Each render call stores the circle and style in the outer fields, then
 * every inner Particle advances its own angle and draws itself from those shared values.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;

// Particles that trail each other around a circle
public class CircleTrailParticles extends BaseClass {
	
	public static final int PARTICLES = 25;

	Array<Particle> particles = new Array<Particle> ();
	
	float centerX, centerY, radius, scale;
	boolean pulse = true, reverse;
	float speedModifier = 1;
	Color color = new Color(1, 1, 1, 1);
	
	public CircleTrailParticles(Game game) {
		super(game);
		for (int i = 0; i < PARTICLES; i++) {
			particles.add(new Particle(i));
		}
	}
	
	/**
	 * This overload resets the style to white, forward motion, speed 1 and pulsing on, so a
	 * previous custom call does not carry over.
	 */
	public void render(float delta, float centerX, float centerY, float radius, float scale) {
		this.delta = delta;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.scale = scale;
		reverse = false;
		speedModifier = 1;
		color = Color.WHITE;
		pulse = true;
		for (Particle particle : particles) {
			particle.render();
		}
	}
	
	public void render(float delta, float centerX, float centerY, float radius, float scale, boolean pulse, boolean reverse, float speedModifier, Color color) {
		this.delta = delta;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.scale = scale;
		this.pulse = pulse;
		this.reverse = reverse;
		this.speedModifier = speedModifier;
		this.color = color;
		for (Particle particle : particles) {
			particle.render();
		}
	}
	class Particle {
		int index;
		float size;
		float deg;
		Particle(int id) {
			index = id;
			// Size runs from 1 for the head down to 1 - 24 * 0.025 = 0.4 for the last dot, and it
			// is used as both alpha and draw scale.
			size = 1 - (index * 0.025f);
			// Dots start 8 degrees apart, so the trail spans 24 * 8 = 192 degrees.
			deg = (index * 8);
		}
		void render() {
			// The angle drops 200 degrees per second times speedModifier, which turns clockwise.
			// reverse flips this to counterclockwise.
			deg -= (delta * 200 * (reverse ? -1 : 1) * speedModifier);
			// With pulse on, the radius is multiplied by 1 + g.iconPulse, so the circle breathes
			// with the game's icon pulse.
			float px = centerX + MathUtils.cosDeg(deg) * radius * ((pulse ? g.iconPulse : 0) + 1);
			float py = centerY + MathUtils.sinDeg(deg) * radius * ((pulse ? g.iconPulse : 0) + 1);
			b.setColor(color.r, color.g, color.b, size);
			m.drawTexture(a.statsParticleR, px, py, size * 0.5f * scale, 0);
			// Restores the batch colour so later draws are not tinted by this dot's colour or
			// alpha.
			b.setColor(Color.WHITE);
		}
	}
}
