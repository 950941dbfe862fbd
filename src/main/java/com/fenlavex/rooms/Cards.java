package com.fenlavex.rooms;

import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

/**
 * The card collection a gift can add to. This tree has no cards room to collect them in, so no
 * more cards can be obtained.
 */
public class Cards extends BaseClass {
	public int cardsAvailable;

	public Cards(Game game) {
		super(game);
	}

	public boolean canObtainMoreCards() {
		return false;
	}
}
