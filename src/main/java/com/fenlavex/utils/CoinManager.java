/*
 * Owns a list of Coin objects added in batches at a point, advances and draws them on render, and
 * removes any whose alpha has reached zero. isComplete reports true once none remain.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;

public class CoinManager {
	Array<Coin> coins = new Array<Coin> ();
	Game game;
	public CoinManager(Game _game){
		game = _game;
	}
	public void addCoins(int amount, float x, float y) {
		for (int i = 0; i < amount; i++) {
			coins.add(new Coin(game, x, y));
		}
	}
	public void addCoins(int amount, float x, float y, float speedMod) {
		for (int i = 0; i < amount; i++) {
			coins.add(new Coin(game, x, y, speedMod));
		}
	}
	public void addStaticCoins(int amount, float x, float y, float speedMod) {
		for (int i = 0; i < amount; i++) {
			coins.add(new Coin(game, x, y, speedMod, false, false, true));
		}
	}
	/**
	 * Each coin gets its own random offset from 0 up to the given range on each axis, added to x
	 * and y.
	 */
	public void addCoins(int amount, float x, float y, float xRandomRange, float yRandomRange) {
		for (int i = 0; i < amount; i++) {
			coins.add(new Coin(game, MathUtils.random(xRandomRange) + x, MathUtils.random(yRandomRange) + y));
		}
	}
	/**
	 * Returns the live array, so changes made by the caller affect the coins this manager updates.
	 */
	public Array<Coin> getCoins() {
		return coins;
	}
	public void render(float delta) {
		update(delta);
		draw();
	}
	/**
	 * Shifts every stored coin position, moving the whole group at once.
	 */
	public void move(float x, float y) {
		for (Coin c : coins) {
			c.pos.x += x;
			c.pos.y += y;
		}
	}
	public void draw() {
		draw(0, 0);
	}
	/**
	 * The offset is passed to each coin's draw without changing its stored position.
	 */
	public void draw(float xx, float yy) {
		for (Coin c : coins) {
			c.draw(xx, yy);
		}
	}
	public void update(float delta) {
		// Walking backwards lets removeIndex drop a coin without skipping the one that slides into
		// its slot.
		for (int i = coins.size - 1; i >= 0; i--) {
			Coin coin =  coins.get(i);
			 coin.update(delta);
			 if (coin.alpha <= 0) {
				 coins.removeIndex(i);
			 }
		}
	}
	public void clear() {
		coins.clear();
	}
	public boolean isComplete() {
		return coins.size == 0;
	}
}
