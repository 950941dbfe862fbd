package com.fenlavex.rooms;

import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

/**
 * The garage whose terrain choice TinyWings draws by. This tree has no garage room to choose one
 * in, so the terrain stays the first.
 */
public class Garage extends BaseClass {
	/** The chosen terrain; 2 is the night, whose sky TinyWings fills with stars. */
	public int terrain;

	public Garage(Game game) {
		super(game);
	}
}
