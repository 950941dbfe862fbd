/*
 * Drives one bomber character on a grid of 50-pixel tiles whose origin sits at (175, 15). The
 * local player is steered by moveInDirection, which turns a stick angle into axis moves that slide
 * along walls and snap to tile centers. Remote players in multiplayer instead glide toward
 * positions given by setTargetPosition. Each frame, update runs that glide, advances the active
 * Spine skeleton and counts down powerup timers, sending speed and icon changes to peers through
 * bomber. draw renders the skeleton with its buff icons, or a ghost or tombstone once dead.
 * loadSpineData must run before moving, skinning or touching powerups, since those use the
 * skeletons directly.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.multiplayer.Multi;

class Player extends Entity {
	/**
	 * Spawn points by player index, each the center of a corner tile: index 0 at (200, 40) is tile
	 * (0, 0), and index 2 at (600, 390) is tile (8, 7).
	 */
	static final float[] spawnLocX = { 200, 200, 600, 600 };
	static final float[] spawnLocY = { 40, 390, 390, 40 };
	static final String[] botNames = { "Luke", "Alice", "Claude", "Mary" };
	static final int DEFAULT_BOMB_POWER = 1;
	/**
	 * Limits passed to the move and centering helpers, with 0 meaning no limit. VERT_RIGHT has the
	 * value of HORIZ_DOWN and VERT_LEFT that of HORIZ_UP, so the centering checks written with
	 * HORIZ names also apply the VERT limits.
	 */
	static final int HORIZ = 0, HORIZ_DOWN = 1, HORIZ_UP = 2, VERT = 0, VERT_LEFT = 2, VERT_RIGHT = 1;
	static final int LEFT = 3, UP = 0, RIGHT = 2, DOWN = 1;
	static final int SHOW_SPEED = 0, SHOW_POISON = 1, SHOW_CLOUD = 2, SHOW_SHIELD = 3;
	/**
	 * Speeds are in pixels per second and are multiplied by the frame delta in every move.
	 */
	static final int SPEED_DEFAULT = 110;
	static final int SPEED_BOOST = 170;
	static final int SPEED_CURSED = 50;
	SpineObject charSide, charFront, charBack, charActive;
	
	// Player Data
	int index;
	int bombPower = DEFAULT_BOMB_POWER; // number of tiles
	Rectangle bounds = new Rectangle();
	
	// Movement
	Vector2 targetPos = new Vector2(), pos = new Vector2(), prevPos = new Vector2();
	float speed = SPEED_DEFAULT;
	int direction;
	float angle;
	
	// Powerups
	boolean showSpeed, showPoison, showCloud, showShield; // * Visual
	/**
	 * Timers in seconds, each active while positive and counted down in updatePowerups.
	 */
	float godWalkT, speedT, curseSpeedT;
	float constipatedT, invertT, immortalT, poisonT; // Curses, shield and poison animation
	int poisonF;
	
	// Graphic Effects
	float ghostDeg, arrowT, arrowDeg, speedSize, speedVisualVariation; 
	
	// Game Data
	int score;
	String name = "test";
	boolean moving, active, dead;
	
	// Current tile
	int tileX, tileY;
	float tCenterX, tCenterY;

	Player(Bomber bomber, int index) {
		super(bomber);
		setIndex(index);
		
		active = true;
		name = main.g.name;
	}

	public void setIndex(int index) {
		this.index = index;
		pos.set(spawnLocX[index], spawnLocY[index]);
		bounds.setPosition(pos.x, pos.y);
		targetPos.set(pos.x, pos.y);
		updateCurrentTile();
	}

	void loadSpineData() {
		charSide = new SpineObject(bomber.g, bomber.charSideD, "idle", 0.3f, "character" + index);
		charFront = new SpineObject(bomber.g, bomber.charFrontD, "idle", 0.3f, "character" + index);
		charBack = new SpineObject(bomber.g, bomber.charBackD, "idle", 0.3f, "character" + index);
		charActive = charFront;
		charActive.setPosition(pos.x, pos.y);
	}

	void setShadowActive(boolean active) {
		charSide.getSkel().setAttachment("side/shadow", active ? "side/shadow" : null);
		charFront.getSkel().setAttachment("front/shadow", active ? "front/shadow" : null);
		charBack.getSkel().setAttachment("back/shadow", active ? "back/shadow" : null);
	}

	// MOVEMENT

	private void updateCurrentTile() {
		// Tile under the feet. For example, x 260 gives floor(85 / 50) = 1 and a center of 1 * 50
		// + 200 = 250.
		tileX = MathUtils.floor((pos.x - 175) / 50);
		tileY = MathUtils.floor((pos.y - 15) / 50);
		
		tCenterX = tileX * 50 + 175 + 25;
		tCenterY =  tileY * 50 + 15 + 25;
	}

	public void moveInDirection(float angle) {
		this.angle = angle;
		
		// The invert curse mirrors the input, so 30° becomes 210° and steers down-left.
		if (invertT > 0) {
			this.angle += 180;
			if (this.angle > 360)
				this.angle %= 360;
		}
		
		// Eight 45° sectors, with 0° pointing right and 90° up. In a diagonal sector the axis
		// nearer the angle is tried first, and the other runs only when the first reports no
		// progress. At 60°, with the feet on the row center and 10 px right of the column center,
		// moveUp(VERT_RIGHT) clamps y and refuses to center leftward, so moveRight(HORIZ_UP) runs
		// instead.
		if (this.angle > 337.5f || this.angle < 22.5f)
			moveRight(HORIZ); // move right
		else if (this.angle >= 22.5f && this.angle < 67.5f) {
			if (this.angle < 45) {
				if (!moveRight(HORIZ_UP)) moveUp(VERT_RIGHT);
			} 
			else {
				if (!moveUp(VERT_RIGHT)) moveRight(HORIZ_UP);
			}
		} 
		else if (this.angle >= 67.5f && this.angle < 112.5f)
			moveUp(VERT);
		else if (this.angle >= 112.5f && this.angle < 157.5f) {
			if (this.angle < 135) {
				if (!moveUp(VERT_LEFT)) moveLeft(HORIZ_UP);
			} 
			else {
				if (!moveLeft(HORIZ_UP)) moveUp(VERT_LEFT);
			}
		}
		else if (this.angle >= 157.5f && this.angle < 202.5f)
			moveLeft(HORIZ);
		else if (this.angle >= 202.5f && this.angle < 247.5f) {
			if (this.angle < 225) {
				if (!moveLeft(HORIZ_DOWN)) moveDown(VERT_LEFT);
			} 
			else {
				if (!moveDown(VERT_LEFT)) moveLeft(HORIZ_DOWN);
			}
		}
		else if (this.angle >= 247.5f && this.angle < 292.5f)
			moveDown(VERT);
		else if (this.angle >= 292.5f && this.angle <= 337.5f) {
			if (this.angle < 315) {
				if (!moveDown(VERT_RIGHT)) moveRight(HORIZ_DOWN);
			} 
			else {
				if (!moveRight(HORIZ_DOWN)) moveDown(VERT_RIGHT);
			}
		}

		// Walk-through forces the idle pose, so walk starts only when no cloud shows.
		if (godWalkT <= 0 && !showCloud) {
			charActive.setAnimation("walk", true);
		}
		// Bounds are centered on x with their bottom edge at the feet. The tile is recomputed
		// before peers get the new location.
		bounds.setPosition(pos.x - bounds.width / 2, pos.y);
		updateCurrentTile();
		bomber.broadcastPlayerLocation(index);
	}

	/**
	 * Slides the feet toward the row center, never past it, and faces that way. HORIZ_UP forbids
	 * moving down and HORIZ_DOWN forbids moving up. Returns false when the limit blocks or the
	 * feet are already centered.
	 */
	boolean centerVertically(int limit) {
		if (pos.y > tCenterY) {
			if (limit == HORIZ_UP)
				return false;

			pos.y -= delta * speed;
			direction = DOWN;
			charActive = charFront;
			if (pos.y < tCenterY) pos.y = tCenterY;
			return true;
		} 
		else if (pos.y < tCenterY) {
			if (limit == HORIZ_DOWN)
				return false;

			pos.y += delta * speed;
			direction = UP;
			charActive = charBack;
			if (pos.y > tCenterY) pos.y = tCenterY;
			return true;
		}
		return false;
	}

	/**
	 * HORIZ_DOWN (same value as VERT_RIGHT) forbids moving left, and HORIZ_UP (VERT_LEFT) forbids
	 * moving right. Returns false when blocked or already centered.
	 */
	boolean centerHorizontally(int limit) {
		if (pos.x > tCenterX) {
			if (limit == HORIZ_DOWN)
				return false;

			charActive = charSide;
			direction = LEFT;
			
			charSide.setFlipX(true);
			pos.x -= delta * speed;
			if (pos.x < tCenterX) pos.x = tCenterX;
			return true;
		} 
		else if (pos.x < tCenterX) {
			if (limit == HORIZ_UP)
				return false;

			charActive = charSide;
			direction = RIGHT;
			
			charSide.setFlipX(false);
			pos.x += delta * speed;
			if (pos.x > tCenterX) pos.x = tCenterX;
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the step made progress. The neighbor tile is checked before moving. Passing
	 * the tile center is allowed only when the feet sit exactly on the row center and the tile to
	 * the right is free. Otherwise x is clamped to the center, and if that tile is free the player
	 * is slid onto the row instead, within the limit.
	 */
	boolean moveRight(int limit) {
		direction = RIGHT;
		boolean tileEmpty = bomber.tileEmpty(tileX + 1, tileY, this);
		
		pos.x += delta * speed;
		charActive = charSide;
		charSide.setFlipX(false);

		if (pos.x >= tCenterX && (pos.y != tCenterY || !tileEmpty)) { // We're moving in the right direction. Check if wall in the way
			pos.x = tCenterX;
			
			if (pos.x == tCenterX && tileEmpty) {
				return centerVertically(limit);
			}
			else return false;
		} 
		
		return true;
	}

	/**
	 * Mirror of moveRight toward lower x, checking tile tileX - 1.
	 */
	boolean moveLeft(int limit) {
		direction = LEFT;
		boolean tileEmpty = bomber.tileEmpty(tileX - 1, tileY, this);
		
		pos.x -= delta * speed;
		charActive = charSide;
		charSide.setFlipX(true);
		
		if (pos.x <= tCenterX && (pos.y != tCenterY || !tileEmpty)) {
			pos.x = tCenterX;
			
			if (pos.x == tCenterX && tileEmpty) {
				return centerVertically(limit);
			}
			else return false;
		}
		
		return true;
	}

	/**
	 * Same scheme on the y axis, where up means increasing y. It checks tile tileY + 1, and any
	 * sideways offset is corrected by centerHorizontally.
	 */
	boolean moveUp(int limit) {
		direction = UP;
		boolean tileEmpty = bomber.tileEmpty(tileX, tileY + 1, this);
		
		pos.y += delta * speed;
		charActive = charBack;
		
		if (pos.y >= tCenterY && (pos.x != tCenterX || !tileEmpty)) {
			pos.y = tCenterY;
			
			if (pos.y == tCenterY && tileEmpty) {
				return centerHorizontally(limit);
			}
			else return false;
		}
		
		return true;
	}

	/**
	 * Downward mirror of moveUp, checking tile tileY - 1.
	 */
	boolean moveDown(int limit) {
		direction = DOWN;
		boolean tileEmpty = bomber.tileEmpty(tileX, tileY - 1, this);
		
		pos.y -= delta * speed;
		charActive = charFront;
		
		if (pos.y <= tCenterY && (pos.x != tCenterX || !tileEmpty)) {
			pos.y = tCenterY;
			
			if (pos.y == tCenterY && tileEmpty) {
				return centerHorizontally(limit);
			}
			else return false;
		}
		
		return true;
	}

	void setCharAnimation(String animation) {
		charSide.setAnimation(animation, true);
		charFront.setAnimation(animation, true);
		charBack.setAnimation(animation, true);
	}

	@Override
	void update(float delta) {
		// The move helpers read this field rather than taking delta as a parameter.
		this.delta = delta;
		
		// Only remote players in multiplayer follow targetPos here; the local player moves through
		// moveInDirection.
		if (this != bomber.player && bomber.multiplayer) enemyMovement();

		comparableY = pos.y - 24;
		
		// Animation plays at double rate while a boost runs locally or is shown for a peer.
		charActive.update((speedT > 0 || showSpeed) ? delta * 2 : delta);

		updatePowerups();
	}

	// Messages: 47 = player speed, 55 = visual buff on, 56 = visual buff off
	private void updatePowerups() {
		if (speedT > 0) {
			speedT -= delta;
			
			// Speed boost and slow curse both restore SPEED_DEFAULT on expiry, the boost only when
			// no slow curse still runs. Peers get the new speed and the hide-icon message.
			if (speedT <= 0) {
				if (curseSpeedT <= 0) {
					speed = SPEED_DEFAULT;
					bomber.sendReliableMessage(Multi.SET_PLAYER_SPEED, index, SPEED_DEFAULT);
				}
				bomber.sendReliableMessage(Multi.HIDE_POWERUP, index, SHOW_SPEED);
			}
		}
		
		if (curseSpeedT > 0) {
			curseSpeedT -= delta;
			
			if (curseSpeedT <= 0) {
				speed = SPEED_DEFAULT;
				bomber.sendReliableMessage(Multi.SET_PLAYER_SPEED, index, SPEED_DEFAULT);
				if (constipatedT <= 0 && invertT <= 0) bomber.sendReliableMessage(Multi.HIDE_POWERUP, index, SHOW_POISON);
			}
		}
		
		if (constipatedT > 0) {
			constipatedT -= delta;
			
			if (constipatedT <= 0) {
				// SHOW_POISON is shared by all three curses, so it is hidden only once none runs.
				if (curseSpeedT <= 0 && invertT <= 0) bomber.sendReliableMessage(Multi.HIDE_POWERUP, index, SHOW_POISON);
			}
		}
		
		if (godWalkT > 0) {
			godWalkT -= delta;
			
			if (godWalkT <= 0) {
				// Walk-through hid the shadow, so it is restored on expiry.
				setShadowActive(true);
				bomber.sendReliableMessage(Multi.HIDE_POWERUP, index, SHOW_CLOUD);
			}
		}
		
		if (immortalT > 0) {
			immortalT -= delta;
			
			if (immortalT <= 0) {
				bomber.sendReliableMessage(Multi.HIDE_POWERUP, index, SHOW_SHIELD);
			}
		}
		
		if (invertT > 0) {
			invertT -= delta;
			
			if (invertT <= 0) {
				if (curseSpeedT <= 0 && constipatedT <= 0) bomber.sendReliableMessage(Multi.HIDE_POWERUP, index, SHOW_POISON);
			}
		}
		
		// Cycles poisonF through 0, 1, 2, one step every 0.15 s, as the index into bomber.poisonR.
		poisonT += delta;
		if (poisonT > 0.15f) {
			poisonT = 0;
			poisonF++;
			
			if (poisonF > 2) {
				poisonF = 0;
			}
		}
	}

	private void enemyMovement() {
		if (moving) {
			// Walks toward targetPos until within delta * 120 px (2 px at a delta of 1/60), then
			// switches to idle.
			if (targetPos.dst(pos.x, pos.y) > delta * 2 * 60) {
				angle = Tools.getAngle(pos.x, pos.y, targetPos.x, targetPos.y);
				setEnemyWalkAnimation();
				
				pos.x += MathUtils.cosDeg(angle) * delta * speed;
				pos.y += MathUtils.sinDeg(angle) * delta * speed;
			} 
			else {
				moving = false;
				charActive.setAnimation("idle", true);
			}
		}
	}

	private void setEnemyWalkAnimation() {
		// Picks the skeleton from the heading: right covers 315° to 45°, up (45°, 135°], left
		// (135°, 225°], and down the rest.
		if (!(angle >= 315 || angle <= 45)) {
			if (angle > 45 && angle <= 135) { // going up
				charActive = charBack;
				direction = UP;
			}
			else if (angle > 135 && angle <= 225) { // left
				charActive = charSide;
				charSide.setFlipX(true);
				direction = LEFT;
			}
			else { // Going Down
				charActive = charFront;
				direction = DOWN;
			}
		} 
		else {
			direction = RIGHT;
			charActive = charSide;
			charSide.setFlipX(false);
		}
		charActive.setAnimation("walk", true);
	}

	@Override
	void draw() {
		if (!dead) {
			if (charActive != null) {
				charActive.setPosition(pos.x, pos.y);

				// Each icon shows for a local timer or for the flag a peer set through
				// setVisualBuff.
				if (godWalkT > 0 || showCloud)
					main.drawTexture(bomber.cloudR, pos.x, pos.y - 4);
				
				charActive.draw();
				
				if (immortalT > 0 || showShield)
					main.drawTexture(bomber.shieldR, pos.x, pos.y + 30);
				
				if (constipatedT > 0 || invertT > 0 || curseSpeedT > 0 || showPoison)
					main.drawTexture(bomber.poisonR[poisonF], pos.x, pos.y + 32);
			}
		}
		else if (bomber.multiplayer && !bomber.multiplayerSearch) {
			drawGhost();
		}
		else
			main.drawTexture(bomber.tombstoneR, pos.x, pos.y); // draw tombstone
		
		// Names are drawn over everyone but the local player: 95 px above the feet, or 45 over a
		// single-player tombstone, capped at y 475.
		if (name != null && this != bomber.player) {
			bomber.a.font.getData().setScale(0.3f);
			bomber.a.font.setColor(Color.WHITE);
			float y = pos.y + (dead && !bomber.multiplayer ? 45 : 95);
			if (y > 475) y = 475;
			bomber.a.font.draw(batch, name, pos.x - 100, y, 200, Align.center, false);
		}
	}

	private void drawGhost() {
		switch (direction) {
		case UP:
			main.drawTexture(bomber.ghostBackR, pos.x, pos.y + 36);
			break;
		case DOWN:
			main.drawTexture(bomber.ghostFrontR, pos.x, pos.y + 36);
			break;
		case RIGHT:
			main.drawTexture(bomber.ghostSideR, pos.x, pos.y + 36);
			break;
		case LEFT:
			main.drawTexture(bomber.ghostSideR, pos.x, pos.y + 36, true, false, 1, 0);
			break;
		}
	}

	/**
	 * Runs only while arrowT is positive. Alpha is arrowT clamped to 0..1, so the arrow fades over
	 * its last second while bobbing 7 px.
	 */
	void drawArrow(float delta) {
		if (arrowT <= 0) 
			return;
		arrowT -= delta;
		
		arrowDeg += delta * 350;
		
		bomber.b.setColor(1, 1, 1, MathUtils.clamp(arrowT, 0, 1));
		
		// Indices 0 and 3 spawn on the bottom row, so their arrow sits above them. Indices 1 and 2
		// spawn at the top, so theirs sits below, flipped.
		if (index == 0 || index == 3) {
			main.drawTexture(bomber.arrowR, pos.x, pos.y + 110 + MathUtils.sinDeg(arrowDeg) * 7);
		}
		else {
			main.drawTexture(bomber.arrowR, pos.x, pos.y - 40 + MathUtils.sinDeg(arrowDeg) * 7, false, true, 1, 0);
		}
		
		bomber.b.setColor(Color.WHITE);
	}

	/**
	 * Marks a remote player active and lets enemyMovement glide it toward (x, y).
	 */
	public void setTargetPosition(int x, int y) {
		active = true;
		moving = true;
		targetPos.set(x, y);
	}

	public void reset() {
		bombPower = DEFAULT_BOMB_POWER;
		pos.set(spawnLocX[index], spawnLocY[index]);
		
		prevPos.set(pos.x, pos.y);
		// Collision size is set only here; before the first reset, bounds keeps its zero size.
		bounds.setSize(22, 12);
		bounds.setPosition(pos.x - bounds.width / 2, pos.y);
		targetPos.set(pos.x, pos.y);
		
		speed = SPEED_DEFAULT;
		
		updateCurrentTile();
		
		dead = false;
		resetBuffs();
		
		// The skeletons exist only after loadSpineData, so reset may run before it.
		if (charActive != null) {
			charActive = charFront;
			setCharAnimation("idle");
			setShadowActive(true);
		}
	}

	/**
	 * The sound plays before any checks, so a blocked pickup still makes a sound.
	 */
	public void activatePowerup(int type) {
		playPowerupSound(type);
		
		switch (type) {
		case PowerUp.MORE_BOMBS:
			// Only the local player's bombs are limited, by bomber.bombLimit.
			if (this == bomber.player) bomber.bombLimit++;
			break;
		case PowerUp.FIREPOWER:
			bombPower++;
			break;
		case PowerUp.UP_SPEED:
			// A running slow curse blocks the boost.
			if (curseSpeedT > 0) return;
			speed = SPEED_BOOST;
			speedT = 6;
			bomber.sendReliableMessage(Multi.SET_PLAYER_SPEED, index, SPEED_BOOST);
			bomber.sendReliableMessage(Multi.SHOW_POWERUP, index, SHOW_SPEED);
			break;
		case PowerUp.WALK_THROUGH:
			godWalkT = 12;
			setCharAnimation("idle");
			setShadowActive(false);
			bomber.sendReliableMessage(Multi.SHOW_POWERUP, index, SHOW_CLOUD);
			break;
		case PowerUp.SHIELD:
			immortalT = 8;
			
			// Cancel all negative powerups
			if (curseSpeedT > 0) speed = SPEED_DEFAULT;
			constipatedT = 0;
			invertT = 0;
			curseSpeedT = 0;
			
			// Sends the current speed, so a running boost stays at SPEED_BOOST while a cancelled
			// slow curse reverts to default.
			bomber.sendReliableMessage(Multi.SET_PLAYER_SPEED, index, (int) speed);
			bomber.sendReliableMessage(Multi.SHOW_POWERUP, index, SHOW_SHIELD);
			break;
		case PowerUp.CURSE_SLOW:
			// Curses are ignored while the shield runs.
			if (immortalT > 0) return;
			speed = SPEED_CURSED;
			curseSpeedT = 6;
			bomber.sendReliableMessage(Multi.SET_PLAYER_SPEED, index, SPEED_CURSED);
			bomber.sendReliableMessage(Multi.SHOW_POWERUP, index, SHOW_POISON);
			break;
		case PowerUp.CURSE_CONSTIPATED:
			if (immortalT > 0) return;
			constipatedT = 5;
			bomber.sendReliableMessage(Multi.SHOW_POWERUP, index, SHOW_POISON);
			break;
		case PowerUp.CURSE_INVERT:
			if (immortalT > 0) return;
			invertT = 8;
			bomber.sendReliableMessage(Multi.SHOW_POWERUP, index, SHOW_POISON);
			break;
		}
	}

	private void playPowerupSound(int type) {
		int[] CURSES = { PowerUp.CURSE_SLOW, PowerUp.CURSE_INVERT, PowerUp.CURSE_CONSTIPATED };
		if (this == bomber.player) {
			if (Tools.arrayContainsValue(CURSES, type))
				main.g.playSound(bomber.curseS);
			else main.g.playSound(bomber.powerupS);
		}
	}

	/**
	 * Mirrors a peer's buff icons; draw reads these flags alongside the local timers.
	 */
	public void setVisualBuff(int id, boolean on) {
		switch (id) {
		case SHOW_SPEED:
			showSpeed = on;
			break;
		case SHOW_POISON:
			showPoison = on;
			break;
		case SHOW_CLOUD:
			showCloud = on;
			
			if (on) {
				setCharAnimation("idle");
				setShadowActive(false);
			} 
			else
				setShadowActive(true);
			
			break;
		case SHOW_SHIELD:
			if (on) {
				// The shield cancels curses, so the poison icon goes with it.
				showPoison = false;
			}
			
			showShield = on;
			break;
		}
	}

	/**
	 * Clears timers and flags but not speed or bombPower, which reset restores.
	 */
	public void died() {
		// Reset all powerups
		resetBuffs();
		
		arrowT = 0;
		dead = true;
		
		// Play death sound
		if (this == bomber.player) {
			main.g.playSound(bomber.deathS);
		}
	}

	private void resetBuffs() {
		showSpeed = false;
		showCloud = false;
		showShield = false;
		showPoison = false;
		
		constipatedT = 0;
		curseSpeedT = 0;
		invertT = 0;
		godWalkT = 0;
		immortalT = 0;
		speedT = 0;
	}

	public void setSkin(int skin) {
		charSide.setSkin("character" + skin);
		charFront.setSkin("character" + skin);
		charBack.setSkin("character" + skin);
	}
	
	/**
	 * ai indexes botNames, so it must be 0 to 3.
	 */
	public void setBotName(int ai) {
		name = botNames[ai];
	}
}
