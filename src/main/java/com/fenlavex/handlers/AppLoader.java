/*
 * Opens apps by menu id. loadRoom maps an id to a room, mostly instances already held by the game,
 * while loadGame builds each game on its first request and keeps it for reuse. Both hand the app
 * to open, which queues it as g.appToLoad and starts the app transition with status 0. An unknown
 * id, or a request made while a transition is running, opens nothing.
 */
package com.fenlavex.handlers;

import com.badlogic.gdx.utils.IntMap;
import com.fenlavex.games.AngryBirds;
import com.fenlavex.games.Avoid;
import com.fenlavex.games.Balloon;
import com.fenlavex.games.Bees;
import com.fenlavex.games.ColorMixing;
import com.fenlavex.games.DoubleLanes;
import com.fenlavex.games.Fisherman;
import com.fenlavex.games.PineapplePen;
import com.fenlavex.games.RopeJump;
import com.fenlavex.games.SlugSlide;
import com.fenlavex.games.Tiles;
import com.fenlavex.games.TinyWings;
import com.fenlavex.games.TowerDefense;
import com.fenlavex.games.Unblock;
import com.fenlavex.games.cartoon.Cartoon;
import com.fenlavex.games.jump.Jump;
import com.fenlavex.hamster.Game;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.BaseClass;

/**
 * Opens the rooms and games of the apps window by their menu id (the ids of Menu's order arrays).
 * An id with no app opens nothing.
 */
public class AppLoader extends BaseClass {
	/** True from an app's load() at the app transition's blackout until it is left. */
	public boolean inApp;
	/**
	 * Games already built, keyed by menu id; a null from createGame is never stored, so an unknown
	 * id is looked up again on each request.
	 */
	IntMap<AppHandler> games = new IntMap<AppHandler>();

	public AppLoader(Game game) {
		super(game);
	}

	/**
	 * Room ids are separate from game ids: room 1 is the zoo, while game 1 is Avoid. Case 4 builds
	 * a new Terraria on every open.
	 */
	public void loadRoom(int id) {
		AppHandler room = null;
		switch (id) {
			case 0: room = g.outdoor; break;
			case 1: room = g.zoo; break;
			case 2: room = g.stickers; break;
			case 3: room = g.restaurant; break;
			case 4: room = new Terraria(g); break;
			case 15: room = g.bomber; break;
			case 21: room = g.funRun; break;
			case 22: room = g.closet; break;
			case 23: room = g.highschool; break;
		}
		open(room);
	}

	public void loadGame(int id) {
		// For example, the first loadGame(3) creates AngryBirds and stores it; a later loadGame(3)
		// reopens that same instance.
		AppHandler game = games.get(id);
		if (game == null) {
			game = createGame(id);
			if (game != null) games.put(id, game);
		}
		open(game);
	}

	AppHandler createGame(int id) {
		switch (id) {
			case 1: return new Avoid(g);
			case 3: return new AngryBirds(g);
			case 4: return new Fisherman(g);
			case 5: return new ColorMixing(g);
			case 6: return new TinyWings(g);
			case 10: return new Tiles(g);
			case 13: return new Balloon(g);
			case 15: return new SlugSlide(g);
			case 16: return new Cartoon(g);
			case 19: return new DoubleLanes(g);
			case 21: return new Jump(g);
			case 26: return new Unblock(g);
			case 35: return new TowerDefense(g);
			case 37: return new PineapplePen(g);
			case 38: return new Bees(g);
			case 40: return new RopeJump(g);
		}
		return null;
	}

	void open(AppHandler app) {
		// Dropping requests during a transition keeps a second tap from replacing appToLoad before
		// the blackout, when the listener is told status 0.
		if (app == null || g.appTransition.active()) return;
		g.appToLoad = app;
		g.appTransition.start(0);
	}
}
