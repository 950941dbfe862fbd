package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.hamster.Game;
import com.fenlavex.interfaces.TransitionListener;

/**
 * A fade to black and back. start() fades in at speed (alpha per second), the listener is told
 * once when the screen is fully black, the screen stays black for blackoutDuration seconds, then
 * fades back out. update() drives it, draw() draws it.
 */
public class Transition {
	static final int IDLE = 0, FADE_IN = 1, BLACK = 2, FADE_OUT = 3;
	
	Game g;
	TransitionListener listener;
	int state = IDLE, status;
	float alpha, speed = 5, blackoutDuration, blackT;
	boolean started;
	
	public Transition(Game game) {
		g = game;
	}
	
	public Transition(Game game, TransitionListener listener) {
		this(game);
		this.listener = listener;
	}
	
	public void setListener(TransitionListener listener) {
		this.listener = listener;
	}
	
	/** Alpha change per second; 5 takes 0.2 s to black, 0.5 takes 2 s. */
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	/** Seconds the screen stays fully black after the listener is told. */
	public void setBlackoutDuration(float duration) {
		blackoutDuration = duration;
	}
	
	public void start() {
		start(0);
	}
	
	/** Ignored while a transition is running. status is handed to the listener at blackout. */
	public void start(int status) {
		if (active()) return;
		this.status = status;
		started = true;
		state = FADE_IN;
	}
	
	/** True from start() until the fade back out has finished. */
	public boolean active() {
		return state != IDLE;
	}
	
	/** True once start() has been called, until reset(). */
	public boolean started() {
		return started;
	}
	
	/** Stops at once with the screen clear, as if never started. */
	public void reset() {
		state = IDLE;
		alpha = 0;
		started = false;
	}
	
	public void update(float delta) {
		switch (state) {
			case FADE_IN:
				alpha += delta * speed;
				if (alpha >= 1) {
					alpha = 1;
					state = BLACK;
					blackT = blackoutDuration;
					if (listener != null) listener.transitionDone(status);
				}
				break;
			case BLACK:
				blackT -= delta;
				if (blackT <= 0) state = FADE_OUT;
				break;
			case FADE_OUT:
				alpha -= delta * speed;
				if (alpha <= 0) {
					alpha = 0;
					state = IDLE;
				}
				break;
		}
	}
	
	/**
	 * Runs its own begin/end on the game's batch, over whatever projection is set, covering
	 * 800x800 so either orientation is filled. Draws nothing while inactive or before the assets
	 * are loaded.
	 */
	public void draw() {
		if (!active() || alpha <= 0) return;
		TextureRegion region = g.a == null ? null : g.a.whiteR;
		if (region == null) return;
		SpriteBatch b = g.b;
		b.begin();
		b.setColor(0, 0, 0, Math.min(1, alpha));
		b.draw(region, 0, 0, 800, 800);
		b.setColor(Color.WHITE);
		b.end();
	}
}
