package com.fenlavex.rooms.outdoors;

import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;

/** The park, menu id 0. */
public class Outdoor extends AppHandler {
	public Outdoor(Game game) {
		super(game);
		landscape = true;
	}

	public void onPause() {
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
