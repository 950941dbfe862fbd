/*
 * Holds a room, category and item number on top of the shared BaseClass references. Its draw
 * method does nothing.
 */
package com.fenlavex.utils;

import com.fenlavex.hamster.Game;

public class Breadcrumb extends BaseClass{
	public int room, category, item;
	public static final int CLOSET = 22;
	public Breadcrumb (Game game, int _room, int _category, int _item) {
		super(game);
		room = _room;
		category = _category;
		item = _item;
	}
	public void draw() {
		
	}
}
