package com.fenlavex.handlers;

import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

/**
 * A room or mini-game opened from the apps window. load() makes it g.app and starts its asset
 * loading; while loadingAssets is true Main draws loadingProgress instead of the app.
 */
public abstract class AppHandler extends BaseClass {
	public boolean landscape, loadingAssets;
	public float loadingProgress;

	public AppHandler(Game game) {
		super(game);
	}

	public abstract void load();

	public abstract void update(float delta);

	public abstract void draw();

	public abstract void leave();

	public abstract void dispose();
}
