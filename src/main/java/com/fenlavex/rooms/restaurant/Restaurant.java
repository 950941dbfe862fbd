package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Storage;

/** The restaurant, menu id 3: landscape 800x480, with its theme shop. */
public class Restaurant extends AppHandler {
	/** The interior parts the theme shop changes; interior[] holds each one's theme. */
	public enum Category {
		FLOOR, BLENDER, STOVEL, STOVER, WALL, COUNTER, DOOR
	}

	public Storage storage;
	public Shop shop;
	public int[] interior = new int[Category.values().length];
	public float[] targetAlpha = new float[4];
	public TextureRegion[] upgradeIconR = new TextureRegion[Category.values().length];

	public Restaurant(Game game) {
		super(game);
		landscape = true;
		storage = new Storage(game, "restaurant");
		shop = new Shop(game, this);
	}

	void loadFloor(int theme) {
	}

	void loadWall(int theme) {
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
