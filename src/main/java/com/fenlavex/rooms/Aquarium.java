package com.fenlavex.rooms;

import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

/**
 * The aquarium's equipped items as the shop helper reads them. No menu id opens an aquarium in
 * this tree.
 */
public class Aquarium extends BaseClass {
	public int left, right, sand, shopFishType;

	public Aquarium(Game game) {
		super(game);
	}

	public void onPause() {
	}
}
