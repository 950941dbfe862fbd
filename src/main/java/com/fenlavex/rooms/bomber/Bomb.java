package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.utils.multiplayer.Multi;

/**
 * A bomb on a tile. When its fuse runs out it explodes in a cross: its own tile and up to power
 * tiles each way, stopped by the first block; a crate in the way breaks and takes the flame. The
 * flames stay for EXPLOSION seconds (Bot counts a bomb as dangerous while fuseT + .32 is positive)
 * and kill the players they touch: every player offline, only the local one online, where each
 * player tells the others of its own death.
 */
class Bomb extends Entity {
	static final float FUSE = 2.5f;
	static final float EXPLOSION = 0.32f;
	/** Steps in Bot's direction order: right, up, left, down. */
	static final int[] DX = { 1, 0, -1, 0 }, DY = { 0, 1, 0, -1 };

	int tileX, tileY, owner, power;
	float fuseT = FUSE;
	boolean active = true, exploded;

	/** Flame tiles, and the explosionR picture of each: 0 centre, 1-2 middle, 3-6 end (by direction). */
	Array<Rectangle> flames = new Array<Rectangle>();
	IntArray flameR = new IntArray();

	Bomb(Bomber bomber, int tileX, int tileY, int owner, int power) {
		super(bomber);
		this.tileX = tileX;
		this.tileY = tileY;
		this.owner = owner;
		this.power = power;
		comparableY = bomber.getY(tileY) - 25;
		bomber.tileBlocked[tileX][tileY] = true;
	}

	@Override
	void update(float delta) {
		this.delta = delta;
		fuseT -= delta;

		if (!exploded && fuseT <= 0)
			explode();

		if (exploded) {
			if (fuseT <= -EXPLOSION) {
				active = false;
				return;
			}
			killPlayers();
		}
	}

	private void explode() {
		exploded = true;
		bomber.tileBlocked[tileX][tileY] = false;
		if (owner == bomber.player.index)
			bomber.bombsActive--;
		else
			bomber.reduceBombsActive(owner);

		addFlame(tileX, tileY, 0);
		boolean crateBroken = false;
		for (int dir = 0; dir < 4; dir++)
			for (int i = 1; i <= power; i++) {
				int x = tileX + DX[dir] * i, y = tileY + DY[dir] * i;
				if (x < 0 || x > 8 || y < 0 || y > 8)
					break;
				Block block = getBlock(x, y);
				if (block != null && block.type != 1)
					break;
				addFlame(x, y, i == power || block != null ? 3 + dir : 1 + dir % 2);
				if (block != null) {
					block.destroyed = true;
					crateBroken = true;
					break;
				}
			}

		Sound[] explosions = { bomber.explosionS, bomber.explosion1S, bomber.explosion2S };
		main.g.playSound(explosions[MathUtils.random(2)]);
		if (crateBroken)
			main.g.playSound(bomber.crateExplosionS);
	}

	private void addFlame(int x, int y, int region) {
		flames.add(new Rectangle(x * 50 + 175, y * 50 + 15, 50, 50));
		flameR.add(region);
	}

	private Block getBlock(int x, int y) {
		for (int i = 0; i < bomber.blocks.size; i++)
			if (bomber.blocks.get(i).tileX == x && bomber.blocks.get(i).tileY == y)
				return bomber.blocks.get(i);
		return null;
	}

	private void killPlayers() {
		for (int i = 0; i < bomber.players.size; i++) {
			Player player = bomber.players.get(i);
			if (!player.active || player.dead || player.immortalT > 0)
				continue;
			if (bomber.multiplayer && player != bomber.player)
				continue;
			for (Rectangle flame : flames)
				if (flame.overlaps(player.bounds)) {
					player.died();
					bomber.sendReliableMessage(Multi.PLAYER_DEAD, player.index, owner);
					bomber.playerDeathT = Bomber.VICTORY_SCREEN_DURATION;
					bomber.checkForVictory();
					break;
				}
		}
	}

	@Override
	void draw() {
		if (!exploded) {
			main.drawTexture(bomber.bombR, bomber.getX(tileX), bomber.getY(tileY), 1 + MathUtils.sinDeg(fuseT * 720) * 0.08f);
			return;
		}
		for (int i = 0; i < flames.size; i++) {
			Rectangle flame = flames.get(i);
			main.drawTexture(bomber.explosionR[flameR.get(i)], flame.x + 25, flame.y + 25);
		}
	}

	void drawExplosionDebug() {
		for (Rectangle flame : flames)
			bomber.debug.rect(flame.x, flame.y, flame.width, flame.height);
	}
}
