/*
 * Drives a computer-controlled player on a 9x9 tile grid. Each frame, update copies the player's
 * tile, counts down a decision timer and, when it runs out, calls takeDecision, then steers the
 * player along direction. takeDecision rebuilds possibleDirections from walkable neighbours, then
 * either flees nearby bombs or chooses between dropping a bomb, heading for a crate and walking
 * randomly. State kept across decisions is action, direction, moving, tilesVisited and
 * bombsActive; possibleDirections must be filled before bombInProximity, getSafeDir,
 * removeHarmfulDirections and checkForCrates read it.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Bot {
	/**
	 * update multiplies these by 90, giving angles 0, 90, 180 and 270 degrees; they also index
	 * blacklistT.
	 */
	static final int RIGHT = 0;
	static final int UP = 1;
	static final int LEFT = 2;
	static final int DOWN = 3;

	/**
	 * Action states stored in action, so takeDecision can keep a running plan instead of
	 * re-choosing every tick.
	 */
	static int MOVE_TO_CRATE = 1;
	static int MOVE_RANDOMLY = 2;
	static int STAND_STILL = 3;
	static int WAITING_TO_DROP_BOMB = 4;
	static int AVOID_BOMB = 5;

	/**
	 * Both the crate scan distance and the cap on tilesVisited.
	 */
	static final int TILES_TO_SEARCH = 3;

	int action;
	int direction;

	/**
	 * Once full, setCurrentTile inserts each new tile at index 0 and drops the last, so index 0
	 * equal to index 2 means the bot walked A, B, A.
	 */
	Array<TileVisited> tilesVisited = new Array<>();

	int tileX;
	int tileY;
	int prevTileX;
	int prevTileY;

	/**
	 * Tiles entered while action is MOVE_RANDOMLY; a random walk ends once this reaches
	 * tilesToMoveRandomly (2 to 5).
	 */
	int tilesMovedRandomly;
	int tilesToMoveRandomly;

	/**
	 * Seconds until the next decision; reset to 0.1, or 1.3 for the pause after back-and-forth
	 * walking.
	 */
	float decisionT;

	boolean moving;

	Bomber b;
	Player p;

	/**
	 * dropBomb adds one and canDropBomb refuses while it is above zero, so no further bomb is
	 * dropped until reset() clears it.
	 */
	int bombsActive;

	/**
	 * Per direction, fuse plus explosion time of a threatening bomb, or 0; only the
	 * greater-than-zero test is used.
	 */
	float[] blacklistT = new float[4];
	/**
	 * Rerolled with 70% chance each time a flee direction is chosen; when false, getSafeDir
	 * returns -1 and the flee direction stays random.
	 */
	boolean shouldAvoidOtherBombs;

	Bot(Bomber b, Player p) {
		this.b = b;
		this.p = p;

	}

	void reset() {
		bombsActive = 0;
	}

	void update(float delta) {
		if (p.dead) return;

		setCurrentTile();

		decisionT -= delta;

		if (decisionT < 0) {
			decisionT = .1f;

			takeDecision();
		}

		if (moving) {
			p.moveInDirection(direction * 90);
		} else {
			// When not moving, the player keeps walking until within this distance of its tile
			// centre, so it stops centred; at delta 1/60 that is 2 units.
			float spacing = delta * 2 * 60;
			if (p.pos.dst(p.tCenterX, p.tCenterY) > spacing) {
				p.moveInDirection(direction * 90);
			} else {
				p.charActive.setAnimation("idle", true);
			}
		}
	}

	private void takeDecision() {
		possibleDirections.clear();
		addPossibleDirections();

		// Immortal players ignore bombs and take the normal branch.
		if (bombInProximity() && p.immortalT <= 0) {
			dbg("-------------------");
			dbg("!! inDanger !!");

			int safeDirection = getSafeDir();

			// Keep fleeing the same way while that direction is still open, unless a different
			// safe direction exists.
			if (action == AVOID_BOMB) {
				if(possibleDirections.contains(direction, true)){
					if(safeDirection == -1 || direction == safeDirection) return;
				}
			}

			// bombInProximity has already removed every threatened direction, so an empty list
			// means standing still is the only choice.
			if (possibleDirections.size == 0) {
				moving = false;
				action = STAND_STILL;
				return;
			}

			shouldAvoidOtherBombs = MathUtils.randomBoolean(.7f);

			direction = possibleDirections.random();
			if(safeDirection != -1) direction = safeDirection;
			action = AVOID_BOMB;
			moving = true;
		} else {
			// Outside danger, steps into any bomb's cross are removed before choosing, so the bot
			// won't walk into a blast.
			removeHarmfulDirections();

			boolean shouldDropBomb = scanForNearbyPlayers();
			boolean nextToCrate = nextToCrate();
			boolean nearbyCrate = checkForCrates();

			dbg("-------------------");
			if (shouldDropBomb) dbg("-- Player Nearby");
			if (nextToCrate) dbg("-- Next To Crate");
			if (nearbyCrate) dbg("-- Crate Nearby");
			dbg("-- Action: " + action);

			// Priority: a live player in line within 2 tiles, then an adjacent crate, then a crate
			// within 3 tiles, then a random walk.
			if (shouldDropBomb && canDropBomb()) {
				dropBomb();
			} else if (nextToCrate && canDropBomb()) {
				dropBomb();
			} else if (nearbyCrate) {
				// Keep heading for a crate while the current direction still leads to one.
				if (action == MOVE_TO_CRATE && nearbyCrates.contains(direction, true)) return;

				action = MOVE_TO_CRATE;
				moving = true;
				direction = nearbyCrates.random();
			} else {
				if (possibleDirections.size == 0) {
					moving = false;
					action = STAND_STILL;
					return;
				}

				if (action == MOVE_RANDOMLY && possibleDirections.contains(direction, true)) {
					if (tilesMovedRandomly < tilesToMoveRandomly) {
						return;
					}
				}

				// The blacklisted flag makes the pause trigger once for a given recorded tile
				// instead of every tick the pattern stays in the history.
				if (tilesVisited.size > TILES_TO_SEARCH - 1) {
					if (!tilesVisited.get(0).blacklisted) {
						if (tilesVisited.get(0).sameTileAs(tilesVisited.get(TILES_TO_SEARCH - 1))) {
							dbg("We were walking back and forth, waiting some time to decide new action");

							tilesVisited.get(0).blacklisted = true;
							decisionT = 1.3f;
							action = STAND_STILL;
							moving = false;
							return;
						}
					}
				}

				tilesMovedRandomly = 0;
				tilesToMoveRandomly = MathUtils.random(2, 5);

				action = MOVE_RANDOMLY;
				moving = true;
				direction = possibleDirections.random();
			}
		}
	}

	/**
	 * Needs the player's cooldown expired, no bomb counted in bombsActive, and the current tile
	 * not already blocked.
	 */
	private boolean canDropBomb() {
		return p.constipatedT <= 0
				&& bombsActive <= 0
				&& !b.tileBlocked[tileX][tileY];
	}

	private void dropBomb() {
		b.addBomb(tileX, tileY, p.index, p.bombPower);
		bombsActive += 1;
	}

	/**
	 * Checks RIGHT, LEFT, UP, DOWN in that order; the first open neighbour outside every bomb's
	 * cross wins.
	 */
	private int getSafeDir() {
		if (!shouldAvoidOtherBombs) return -1;
		if (possibleDirections.contains(RIGHT, true) && tileSafe(tileX + 1, tileY)) return RIGHT;
		if (possibleDirections.contains(LEFT, true) && tileSafe(tileX - 1, tileY)) return LEFT;
		if (possibleDirections.contains(UP, true) && tileSafe(tileX, tileY + 1)) return UP;
		if (possibleDirections.contains(DOWN, true) && tileSafe(tileX, tileY - 1)) return DOWN;
		return -1;
	}

	private void removeHarmfulDirections() {
		if (!tileSafe(tileX + 1, tileY)) {
			possibleDirections.removeValue(RIGHT, true);
		}
		if (!tileSafe(tileX - 1, tileY)) {
			possibleDirections.removeValue(LEFT, true);
		}
		if (!tileSafe(tileX, tileY + 1)) {
			possibleDirections.removeValue(UP, true);
		}
		if (!tileSafe(tileX, tileY - 1)) {
			possibleDirections.removeValue(DOWN, true);
		}
	}

	/**
	 * True when any of the four neighbours holds a block of type 1.
	 */
	private boolean nextToCrate() {
		int[] xs = {tileX - 1, tileX + 1, tileX, tileX};
		int[] ys = {tileY, tileY, tileY - 1, tileY + 1};


		for (int i = 0; i < 4; i++) {
			Block block = getBlock(xs[i], ys[i]);
			if (block != null && block.type == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loops over indices 0 to 3 of b.players, skipping itself and dead players; range 2 means a
	 * target in line at most two tiles away.
	 */
	private boolean scanForNearbyPlayers() {
		for (int i = 0; i < 4; i++) {
			if (i == p.index) continue;

			Player other = b.players.get(i);
			if (other.dead) continue;
			if (inLoS(other.tileX, other.tileY, 2)) {
				return true;
			}
		}
		return false;
	}

	Array<Integer> possibleDirections = new Array<>();
	Array<Integer> nearbyCrates = new Array<>();

	/**
	 * Only directions still in possibleDirections are scanned; the matches are left in
	 * nearbyCrates for takeDecision to pick from.
	 */
	boolean checkForCrates() {
		nearbyCrates.clear();

		boolean result = false;
		if (possibleDirections.contains(RIGHT, true) && crateInDirection(true, 1, TILES_TO_SEARCH)) {
			nearbyCrates.add(RIGHT);
		}

		if (possibleDirections.contains(LEFT, true) && crateInDirection(true, -1, TILES_TO_SEARCH)) {
			nearbyCrates.add(LEFT);
		}

		if (possibleDirections.contains(UP, true) && crateInDirection(false, 1, TILES_TO_SEARCH)) {
			nearbyCrates.add(UP);
		}

		if (possibleDirections.contains(DOWN, true) && crateInDirection(false, -1, TILES_TO_SEARCH)) {
			nearbyCrates.add(DOWN);
		}

		if (nearbyCrates.size > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * If the target shares the column, the answer is UP or DOWN; otherwise only the x comparison
	 * decides.
	 */
	private Integer getDirection(int x, int y) {
		if (tileX == x) {
			return y > tileY ? UP : DOWN;
		} else {
			return x > tileX ? RIGHT : LEFT;
		}
	}

	private void addPossibleDirections() {
		if (canMoveRight()) possibleDirections.add(RIGHT);
		if (canMoveLeft()) possibleDirections.add(LEFT);
		if (canMoveUp()) possibleDirections.add(UP);
		if (canMoveDown()) possibleDirections.add(DOWN);
	}

	/**
	 * Standing on a bomb returns at once, leaving blacklistT and possibleDirections as they were.
	 */
	private boolean bombInProximity() {
		if (getBomb(tileX, tileY) != null) return true;

		blacklistT[RIGHT] = bombInDirection(true, 1);
		blacklistT[LEFT] = bombInDirection(true, -1);
		blacklistT[UP] = bombInDirection(false, 1);
		blacklistT[DOWN] = bombInDirection(false, -1);

		boolean result = false;
		for (int i = 0; i < 4; i++) {
			if (blacklistT[i] > 0) {
				result = true;
				if(possibleDirections.removeValue(i, true)) dbg("Removed value from possibleDirections: " + i);
			}
		}
		return result;
	}

	/**
	 * Steps 1 to tiles tiles away; off-grid tiles are skipped, and the first block found ends the
	 * scan, true only if it has type 1.
	 */
	private boolean crateInDirection(boolean horizontal, int dir, int tiles) {
		for (int i = 1; i < tiles + 1; i++) {
			int x, y;

			x = horizontal ? tileX + (i * dir) : tileX;
			y = horizontal ? tileY : tileY + (i * dir);

			if (!tileExists(x, y)) continue;

			Block block = getBlock(x, y);
			if (block != null) {
				if (block.type == 1) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Scans this tile and up to eight more in one direction; the first bomb that is in sight and
	 * whose reach covers the bot gives fuseT plus Bomb.EXPLOSION.
	 */
	private float bombInDirection(boolean horizontal, int dir) {
		int maxBombPower = 9;

		for (int i = 0; i < maxBombPower; i++) {
			int x, y;

			x = horizontal ? tileX + (i * dir) : tileX;
			y = horizontal ? tileY : tileY + (i * dir);

			if (tileExists(x, y)) {
				Bomb bomb = getBomb(x, y);
				if (bomb != null && inLoS(bomb.tileX, bomb.tileY, maxBombPower) && inLethalRange(bomb)) {

					return bomb.fuseT + Bomb.EXPLOSION;
				}
			}
		}
		return 0;
	}

	/**
	 * Tiles checked run from one step away up to the target or range, so a block on the target
	 * tile also breaks sight. Example: bot (2,2), target (2,5), range 2 checks (2,3) and (2,4),
	 * then fails because the distance 3 exceeds 2.
	 */
	private boolean inLoS(int hisX, int hisY, int range) {
		if (tileX == hisX && tileY == hisY) return true;
		if (tileX == hisX || tileY == hisY) {
			boolean withBlock = false;

			if (tileX == hisX) {
				int d = hisY > tileY ? 1 : -1;
				int maxY = Math.min(range, Math.abs(tileY - hisY));

				for (int i = 1; i < maxY + 1; i++) {
					Block block = getBlock(tileX, tileY + (i * d));
					if (block != null) {
						withBlock = true;
						break;
					}
				}
			}
			if (!withBlock && hisY == tileY) {
				int d = hisX > tileX ? 1 : -1;
				int maxX = Math.min(range, Math.abs(tileX - hisX));

				for (int i = 1; i < maxX + 1; i++) {
					Block block = getBlock(tileX + (i * d), tileY);
					if (block != null) {
						withBlock = true;
						break;
					}
				}
			}

			// a block between the two tiles breaks the line of sight
			if (withBlock) return false;

			return (tileX == hisX && Math.abs(tileY - hisY) <= range) || (tileY == hisY && Math.abs(tileX - hisX) <= range);
		}

		return false;
	}

	/**
	 * x and y are tested independently, so this does not require a shared row or column;
	 * bombInDirection pairs it with inLoS. Example: bomb at (4,4), power 2, bot at (6,4) gives
	 * true.
	 */
	private boolean inLethalRange(Bomb bomb) {
		if (tileX > bomb.tileX && tileX <= bomb.tileX + bomb.power) return true;
		if (tileX < bomb.tileX && tileX >= bomb.tileX - bomb.power) return true;
		if (tileY > bomb.tileY && tileY <= bomb.tileY + bomb.power) return true;
		if (tileY < bomb.tileY && tileY >= bomb.tileY - bomb.power) return true;

		return false;
	}

	private Bomb getBomb(int x, int y) {
		for (Bomb bomb : b.bombs) {
			if (bomb.tileX == x && bomb.tileY == y) return bomb;
		}
		return null;
	}

	/**
	 * History and the random-move count change only when the tile differs from the last one seen.
	 */
	private void setCurrentTile() {
		tileX = p.tileX;
		tileY = p.tileY;

		if (prevTileX != tileX || prevTileY != tileY) {
			if (tilesVisited.size < TILES_TO_SEARCH) {
				tilesVisited.add(new TileVisited(tileX, tileY));
			} else {
				tilesVisited.insert(0, new TileVisited(tileX, tileY));
				tilesVisited.pop();
			}

			if (action == MOVE_RANDOMLY) {
				tilesMovedRandomly++;
			}

			prevTileX = tileX;
			prevTileY = tileY;
		}
	}


	/**
	 * Each bomb threatens a cross of radius power around it, ignoring blocks; e.g. a power 2 bomb
	 * at (4,4) makes (6,4) unsafe but (5,5) safe.
	 */
	private boolean tileSafe(int checkX, int checkY) {
		if (p.immortalT > 0) return true;

		for (Bomb bomb : b.bombs) {
			for (int x = bomb.tileX - bomb.power; x <= bomb.tileX + bomb.power; x++) {
				if (checkX == x && checkY == bomb.tileY) return false;
			}
			for (int y = bomb.tileY - bomb.power; y <= bomb.tileY + bomb.power; y++) {
				if (checkX == bomb.tileX && checkY == y) return false;
			}
		}


		return true;
	}

	boolean canMoveRight() {
		return canWalkOnTile(tileX + 1, tileY);
	}

	boolean canMoveLeft() {
		return canWalkOnTile(tileX - 1, tileY);
	}

	boolean canMoveDown() {
		return canWalkOnTile(tileX, tileY - 1);
	}

	boolean canMoveUp() {
		return canWalkOnTile(tileX, tileY + 1);
	}

	boolean canWalkOnTile(int tx, int ty) {
		return tileEmpty(tx, ty);
	}

	/**
	 * A blocked tile counts as walkable only while godWalkT is running and the tile holds a bomb.
	 */
	boolean tileEmpty(int tx, int ty) {
		if (!tileExists(tx, ty)) return false;

		if (b.tileBlocked[tx][ty]) {
			if (p.godWalkT > 0 && b.tileIsBomb(tx, ty)) {
				return true;
			}
			return false;
		}
		return true;
	}

	Block getBlock(int x, int y) {
		if (!tileExists(x, y)) return null;

		for (int i = 0; i < b.blocks.size; i++) {
			Block block = b.blocks.get(i);
			if (block.tileX == x && block.tileY == y) {
				return block;
			}
		}
		return null;
	}

	/**
	 * The grid spans tiles 0 to 8 on both axes.
	 */
	boolean tileExists(int x, int y) {
		return (x >= 0 && x <= 8 && y >= 0 && y <= 8);
	}

	void dbg(String msg) {
	}

	/**
	 * One entry of the movement history; blacklisted marks that it already caused a pause.
	 */
	class TileVisited {
		int tileX, tileY;
		boolean blacklisted;

		TileVisited(int tX, int tY) {
			this.tileX = tX;
			this.tileY = tY;
		}

		public boolean sameTileAs(TileVisited other) {
			return tileX == other.tileX && tileY == other.tileY;
		}
	}

}
