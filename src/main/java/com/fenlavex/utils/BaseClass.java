/*
 * Gives subclasses ready references to the game, main object, sprite batch, communicator, assets
 * and preferences. They are copied once from whichever of Game or Main the constructor receives.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Main;
import com.fenlavex.interfaces.Communicator;

public class BaseClass {
	public Game g;
	public boolean isTouched;
	public float x, y, delta;
	public Main m;
	public SpriteBatch b;
	public boolean justTouched;
	public Communicator communicator;
	public Assets a;
	public Preferences prefs;
	/** The right edge of the outdoor park, whose world runs from x -2000 to w. */
	public static final float w = 1792;
	
	/**
	 * The fields are copied at construction, so if the game later swaps one of these objects, this
	 * instance keeps the old reference.
	 */
	public BaseClass(Game _game) {
		g = _game;
		m = g.m;
		b = g.b;
		communicator = g.communicator;
		a = g.a;
		prefs = g.prefs;
	}
	
	public BaseClass (Main _main) {
		m = _main;
		g = m.g;
		b = m.b;
		a = m.a;
		communicator = m.communicator;
		prefs = m.prefs;
	}
	
}
