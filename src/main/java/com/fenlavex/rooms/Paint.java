package com.fenlavex.rooms;

import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;

/**
 * The paint room. No menu id opens it in this tree, so it holds only what Main calls on pause and
 * resume.
 */
public class Paint extends AppHandler {
	public Paint(Game game) {
		super(game);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	public void load() {
	}

	@Override
	public void update(float delta) {
	}

	@Override
	public void draw() {
	}

	@Override
	public void leave() {
	}

	@Override
	public void dispose() {
	}
}
