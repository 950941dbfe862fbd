package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.fenlavex.hamster.Game;

/**
 * Which items of a shop are owned, kept in the game's preferences under the given name, one
 * boolean per category and item (e.g. "closet_unlocked_0_3").
 */
public class Storage {
	Preferences prefs;
	String name;
	
	public Storage(Game game, String name) {
		prefs = game.prefs;
		this.name = name;
	}
	
	public boolean isUnlocked(int category, int item) {
		return prefs.getBoolean(key(category, item), false);
	}
	
	/** Records an item as owned without flushing, e.g. one already placed in a room. */
	public void add(int category, int item) {
		prefs.putBoolean(key(category, item), true);
	}
	
	/** Records a purchase and flushes at once, so it survives the app being killed. */
	public void unlock(int category, int item) {
		add(category, item);
		save();
	}
	
	public void save() {
		prefs.flush();
	}
	
	String key(int category, int item) {
		return name + "_unlocked_" + category + "_" + item;
	}
}
