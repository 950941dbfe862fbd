/*
 * Moves and animates the pet as a player in a tile-based room and lets it dig out or place tiles.
 * Each frame, update moves the body rectangle `bounds`, either by ladder climbing or by running,
 * jumping and gravity. It then derives the current tile cell and runs either item placement or
 * jackhammer digging toward the aimed direction, then pickups and eye motion. Collisions are
 * resolved against tile properties of the map and water layer and against moving Platform objects,
 * and each check reads and corrects `bounds` in turn. An InputAdapter records which touch pointer
 * holds each on-screen control and the aim angle, and update and draw read those fields.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.hamster.Pet;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;

public class Player {

	/**
	 * Starting upward speed of a jump. Negated, it is also the point past which moveVertically
	 * stops adding gravity. Positions advance by delta times velocity, so the units are per
	 * second.
	 */
	private static final float JUMP_VEL = 500;
	
	/**
	 * Only `gathering` gets an initializer, so jackhammer mode is on from the start and the other
	 * flags begin false.
	 */
	public boolean onGround, jumping, onVerticalPlatformGoingDown, highJump,
				   gathering = true;
	public int timesJumped, highJumpFrame;
	public float velocityY, fadeTimer, boneOriginY, gatherAngle;
	float playerSpd, jumpAlphaResetT, digTimer, moveEyesRandomlyCD,
		  cloudT, singleTileTimer, immortalTimer, delta;
	Platform platformGoingDown, playerPlatform;
	boolean canPlaceTile, forward, jackhammerSoundLooping;
	public boolean gameOver;
	
	/**
	 * Each field holds the index of the touch pointer pressing that control, or -1 when none does.
	 * touchDown sets them, touchUp clears them, and the movement and digging code treats any value
	 * above -1 as held.
	 */
	public int rightPointer = -1, leftPointer = -1, upPointer = -1,
			   downPointer = -1, gatherDirectionPointer = -1,
			   gatherPointer = -1;
	
	/**
	 * Tile cell under the horizontal centre of `bounds`, 21 units above its bottom edge. It is
	 * recomputed each update after movement and serves as the origin for aiming, ladder checks and
	 * pickups.
	 */
	public int tileX, tileY;
	
	Terraria terraria;
	TiledHelper tiledHelper;
	
	Rectangle boxCollision = new Rectangle();
	/**
	 * Box of the platform stood on during the previous collision pass. It is compared by reference
	 * to detect a second consecutive frame on the same platform.
	 */
	Rectangle prevBoxColl = new Rectangle();
	public Rectangle bounds = new Rectangle();
	
	/**
	 * Cells the item being placed would occupy. For multi-tile items, index i is paired with
	 * placingItem.tileTypes[i] when placing.
	 */
	Array<Tile> tilesToPlace = new Array<Tile>();
	
	/**
	 * dtBasedExtraJump is the frame-delta-scaled bonus recorded at takeoff and reused by the
	 * high-jump boost in updateJump.
	 */
	float dtBasedExtraJump, highJumpTime, holdJumpTime,
		  prevSkelX, prevSkelY, jackVibration;
	public int prevSingleTile;
	
	/**
	 * prevXChecked, prevYChecked and checkedItem remember the inputs of the last
	 * checkTileAvailability pass so the target is not rebuilt every frame.
	 */
	int jackFrames, prevXChecked, prevYChecked;
	Inventory.Item checkedItem;

	Skeleton skel;
	Bone bone;
	TerrariaAssets assets;
	/**
	 * One reused Tile whose coordinates updateGatherDirection overwrites each frame, instead of
	 * allocating a new Tile.
	 */
	Tile tileToLoot;
	
	/**
	 * Caches the room's tile helper, assets and the pet's Spine skeleton, and looks up the bone
	 * that the jump animation moves.
	 */
	public Player(Terraria terraria) {
		this.terraria = terraria;
		tiledHelper = terraria.th;
		skel = terraria.g.pet.spine.getSkel();
		bone = skel.findBone("Jump_Bone");
		assets = terraria.a;
		tileToLoot = new Tile(terraria, 0, 0);
		prevSingleTile = -9999;
	}

	/**
	 * Records the jump bone's rest height; draw subtracts it from the bone's current height so the
	 * jackhammer rises and falls with the jump animation.
	 */
	public void onLoad() {
		boneOriginY = bone.getY();
	}
	
	/**
	 * With ladder false the loop covers i = 0, 1, 2 and gives 0.4, 0.4, 0; with ladder true it
	 * covers 0 to 3, all at 0.4. The move handlers then raise the pressed button to 0.8 later in
	 * the same frame.
	 */
	void setLowButtonAlpha(boolean ladder) {//dims the movement buttons; the down button is hidden when not on a ladder
		for (int i = 0; i < (ladder ? 4 : 3); i++) {
			if (!ladder && i == 2) {
				terraria.buttonTarAlpha[i] = 0;
			} else {
				terraria.buttonTarAlpha[i] = 0.4f;
			}
		}
	}
	
	/**
	 * Movement runs first so tileX and tileY reflect the new position before aiming, placement and
	 * pickups use them.
	 */
	public void update(float delta) {
		this.delta = delta;
		if (onLadder()) {
			moveOnLadder();
		} else {
			move();
		}
		
		tileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width/2);
		tileY = tiledHelper.getTileYFromPosY(bounds.y + 21);

		// The toggle circle is tested only when no item is being placed, and the chain is else-if,
		// so one touch either toggles digging or teleports, never both.
		if (terraria.justTouched) {
			if (terraria.placingItem == null && terraria.toggleJackhammerCirc.contains(terraria.x, terraria.y)) {
				gathering = !gathering;
			} else if (terraria.homeCirc.contains(terraria.x, terraria.y)) {
				teleportToNearestBed();
			}
		}
		
		// An item being placed takes priority, so digging pauses for as long as placingItem is
		// set.
		if (terraria.placingItem != null) {
			updatePlacingItem();
		} else {
			if (gathering) {
				updateGathering();
			}
		}
		// The loop updateGathering started ends once gathering is off or an item is being placed.
		if (jackhammerSoundLooping && (terraria.placingItem != null || !gathering)) {
			assets.jackhammerS.stop();
			jackhammerSoundLooping = false;
		}
		checkForInterractableTiles();
		// Random eye movement starts only after idling on the ground long enough for
		// moveEyesRandomlyCD, counted down in moveEyes, to drop below zero; otherwise the eyes
		// follow the body's motion.
		if (terraria.g.pet.isAnimationActive("idle0") && onGround && moveEyesRandomlyCD < 0) {
			terraria.g.pet.moveEyesRandomly(delta);
		} else {
			moveEyes();
		}
	}
	
	/**
	 * Scans every respawn tile for the one nearest the point where the pet is drawn (centre x,
	 * bottom minus 4). Because the comparison is strict, a tie keeps the first tile found. With no
	 * respawn tiles the player stays put; otherwise the bottom centre is moved onto the tile, and
	 * vertical speed is left unchanged.
	 */
	private void teleportToNearestBed() {
		Tile closestTile = null;
		float distance, closestDistance = Float.MAX_VALUE;
		for (Tile tile : terraria.respawnTiles) {
			distance = Vector2.dst(tile.getPosX(), tile.getPosY(), bounds.x + bounds.width/2, bounds.y - 4);
			if (distance < closestDistance) {
				closestDistance = distance;
				closestTile = tile;
			}
		}
		if (closestTile != null) {
			bounds.setPosition(closestTile.getPosX() - bounds.getWidth()/2, closestTile.getPosY());
		}
	}
	
	private void updatePlacingItem() {
		if (terraria.justTouched) {
			// Cancel returns before re-aiming, so tilesToPlace keeps its last contents until the
			// next placement session rebuilds it.
			if (terraria.cancelCirc.contains(terraria.x, terraria.y)) {
				donePlacingItem();
				return;
			} else if (terraria.possibleTiles != null && terraria.changeCirc.contains(terraria.x, terraria.y)) {
				terraria.placingItem.incrementItemType(terraria.possibleTiles);
			} else if (canPlaceTile && tilesToPlace.size > 0 && terraria.placeCirc.contains(terraria.x, terraria.y)) {
				if (terraria.placingItem.multiTile) {
					for (int i = 0; i < tilesToPlace.size; i++) {
						terraria.placeTile(tilesToPlace.get(i).tileX, tilesToPlace.get(i).tileY, terraria.placingItem.tileTypes[i]);
					}
				} else {
					terraria.placeTile(tilesToPlace.get(0).tileX, tilesToPlace.get(0).tileY, terraria.placingItem.type);
				}
				terraria.inventory.consumeItem(terraria.placingItem);
				// Clearing checkedItem forces checkTileAvailability to run again, which marks the
				// just-filled cell as no longer empty.
				checkedItem = null;
				if (terraria.placingItem.quantity <= 0) {
					donePlacingItem();
					return;
				}
			}
		}
		
		// Splits the aim angle into eight 45° sectors centred on 0°, 45°, 90° and so on. For
		// example, 100° falls in 67.5–112.5 and targets the cell directly above (tileY + 1). A
		// straight-left aim passes checkLeft and a straight-down aim passes checkUp, so two-cell
		// items extend away from the player.
		if (gatherAngle <= 22.5f || gatherAngle > 337.5f) {
			checkTileAvailability(tileX + 1, tileY, false, false);
		} else if (gatherAngle > 22.5f && gatherAngle <= 67.5f) {
			checkTileAvailability(tileX + 1, tileY + 1, false, false);
		} else if (gatherAngle > 67.5f && gatherAngle <= 112.5f) {
			checkTileAvailability(tileX, tileY + 1, false, false);
		} else if (gatherAngle > 112.5f && gatherAngle <= 157.5f) {
			checkTileAvailability(tileX - 1, tileY + 1, false, false);
		} else if (gatherAngle > 157.5f && gatherAngle <= 202.5f) {
			checkTileAvailability(tileX - 1, tileY, true, false);
		} else if (gatherAngle > 202.5f && gatherAngle <= 247.5f) {
			checkTileAvailability(tileX - 1, tileY - 1, false, false);
		} else if (gatherAngle > 247.5f && gatherAngle <= 292.5f) {
			checkTileAvailability(tileX, tileY - 1, false, true);
		} else {
			checkTileAvailability(tileX + 1, tileY - 1, false, false);
		}
	}
	
	private void donePlacingItem() {
		terraria.placingItem = null;
		terraria.possibleTiles = null;
		checkedItem = null;
	}
	
	/**
	 * Rebuilds the target cells and canPlaceTile only when the aimed cell or the item differs from
	 * the cached values. A two-cell item needs both of its cells empty.
	 */
	void checkTileAvailability(int x, int y, boolean checkLeft, boolean checkUp) {
		// The target is recomputed when the aimed-at cell or the item changes, and after a placement.
		if (x != prevXChecked || y != prevYChecked || terraria.placingItem != checkedItem) {
			tilesToPlace.clear();
			if (terraria.placingItem.multiTile) {
				if (terraria.placingItem.vertical) {
					// The second cell normally lies above or to the right. Aiming down or left
					// moves it below or to the left instead. Either way index 0 is the lower or
					// left cell, which is how tileTypes[i] is matched when placing.
					tilesToPlace.add(new Tile(terraria, x, y + (checkUp ? -1 : 0)));
					tilesToPlace.add(new Tile(terraria, x, y + (checkUp ? 0 : 1)));
					canPlaceTile = tiledHelper.tileEmpty(x, y) && tiledHelper.tileEmpty(x, y + (checkUp ? -1 : 1)); 
				} else {
					tilesToPlace.add(new Tile(terraria, x + (checkLeft ? -1 : 0), y));
					tilesToPlace.add(new Tile(terraria, x + (checkLeft ? 0 : 1), y));
					canPlaceTile = tiledHelper.tileEmpty(x, y) && tiledHelper.tileEmpty(x + (checkLeft ? - 1 : 1), y); 
				}
			} else {
				canPlaceTile = tiledHelper.tileEmpty(x, y);
				tilesToPlace.add(new Tile(terraria, x, y));
			}
			prevXChecked = x;
			prevYChecked = y;
			checkedItem = terraria.placingItem;
		}
	}
	
	/**
	 * While the gather button is held, the sound loops (only if sound is on) and digTimer
	 * accumulates, and dig fires each time the timer passes 0.6 s. At 60 fps that is roughly every
	 * 37 frames. The vibration, by contrast, counts frames rather than time.
	 */
	void updateGathering() {
		updateGatherDirection();
		if (gatherPointer > -1) {
			if (!jackhammerSoundLooping && terraria.g.soundOn) {
				assets.jackhammerS.loop(0.35f);
				jackhammerSoundLooping = true;
			}
			digTimer += delta;
			jackFrames++;
			if (jackFrames >= 3) {
				jackFrames = 0;
				// Alternates direction every third frame: forward picks a value between 0.2 and 1,
				// backward between -1 and -0.2. draw adds a tenth of this to the jackhammer's
				// vertical scale.
				jackVibration = MathUtils.random((forward ? 0.2f : -0.2f), (forward ? 1 : -1));
				forward = !forward;
			}
			if (digTimer > 0.6f) {
				digTimer = 0;
				dig();
			}
		} else {
			// Releasing the button stops the sound and zeroes the counters, so the next press
			// waits a full 0.6 s before its first dig.
			assets.jackhammerS.stop();
			jackhammerSoundLooping = false;
			jackVibration = 0;
			jackFrames = 0;
			digTimer = 0;
		}
	}
	
	/**
	 * Loots the cell that updateGatherDirection chose earlier in the same updateGathering call.
	 */
	void dig() {
		terraria.lootTile(tileToLoot.tileX, tileToLoot.tileY);
	}
	
	/**
	 * Uses the same eight-sector angle mapping as updatePlacingItem, but writes the result into
	 * tileToLoot for digging and for the marker that draw shows.
	 */
	void updateGatherDirection() {
		float boxX = bounds.x;
		float boxW = bounds.width;
		float boxY = bounds.y;
		float boxH = bounds.height;

		if (gatherAngle <= 22.5f || gatherAngle > 337.5f) {
			tileToLoot.setTile(tileX + 1, tileY);
		} else if (gatherAngle > 22.5f && gatherAngle <= 67.5f) {
			tileToLoot.setTile(tileX + 1, tileY + 1);
		} else if (gatherAngle > 67.5f && gatherAngle <= 112.5f) {
			tileToLoot.setTile(tileX, tileY + 1);
		} else if (gatherAngle > 112.5f && gatherAngle <= 157.5f) {
			tileToLoot.setTile(tileX - 1, tileY + 1);
		} else if (gatherAngle > 157.5f && gatherAngle <= 202.5f) {
			tileToLoot.setTile(tileX - 1, tileY);
		} else if (gatherAngle > 202.5f && gatherAngle <= 247.5f) {
			tileToLoot.setTile(tileX - 1, tileY - 1);
		} else if (gatherAngle > 247.5f && gatherAngle <= 292.5f) {
			tileToLoot.setTile(tileX, tileY - 1);
		} else {
			tileToLoot.setTile(tileX + 1, tileY - 1);
		}
	}

	/**
	 * Points the eyes along the skeleton's displacement since the last call, with strength three
	 * point two times its length. For example, a move of 3 right and 4 up gives about 53.13° and a
	 * magnitude of 5, so a strength of 16.
	 */
	void moveEyes() {
		if (terraria.g.pet.isAnimationActive("idle0") && onGround) {
			moveEyesRandomlyCD -= delta;
		} else {
			moveEyesRandomlyCD = 0.5f;
		}
		float angle = MathUtils.atan2(terraria.g.pet.spine.getSkel().getY() - prevSkelY, terraria.g.pet.spine.getSkel().getX() - prevSkelX) * MathUtils.radiansToDegrees;
		float diffX = Math.abs(terraria.g.pet.spine.getSkel().getX() - prevSkelX);
		float diffY = Math.abs(terraria.g.pet.spine.getSkel().getY() - prevSkelY);
		float magnitude = (float)Math.sqrt(diffX*diffX + diffY*diffY);
		terraria.g.pet.moveEyes(angle, magnitude * 3.2f);
		prevSkelX = terraria.g.pet.spine.getSkel().getX();
		prevSkelY = terraria.g.pet.spine.getSkel().getY();
	}
	
	/**
	 * Removes a key tile or, failing that, a star tile when the player's cell holds one. It then
	 * sets inWater from the water layer at the same cell.
	 */
	void checkForInterractableTiles() {
		if (tiledHelper.tileContainsProperty(tileX, tileY, "key")) {
			String tileProperty = tiledHelper.getTilePropertyValue(tileX, tileY, "key");
			int key = Integer.parseInt(tileProperty);
			terraria.removeTile(tileX, tileY);
		} else if (tiledHelper.tileContainsProperty(tileX, tileY, "star")) {
			terraria.removeTile(tileX, tileY);
		}

		if (tiledHelper.tileContainsProperty(terraria.waterLayer, tileX, tileY, "water")) {
			inWater = true;
		} else {
			inWater = false;
		}
	}
	/**
	 * Updated every frame by checkForInterractableTiles.
	 */
	public boolean inWater;
	/**
	 * Climbing has no gravity. Vertical speed is zeroed and timesJumped is set to 2, so no jump is
	 * allowed after stepping off until playerOnGround resets it. Horizontal and vertical input are
	 * handled independently, right wins over left and up over down, and arrow keys work as well as
	 * touch. The speed comes from playerSpd, which only move assigns.
	 */
	void moveOnLadder() {
		setLowButtonAlpha(true);
		boolean moving = false;
		jumping = false;
		velocityY = 0;
		timesJumped = 2;
		
		if (Gdx.input.isKeyPressed(Keys.RIGHT) || rightPointer > -1) {
			moveRight();
			moving = true;
		} else if (Gdx.input.isKeyPressed(Keys.LEFT) || leftPointer > -1) {
			moveLeft();
			moving = true;
		}
		if (Gdx.input.isKeyPressed(Keys.UP) || upPointer > -1) {
			moveUp();
			moving = true;
		} else if (Gdx.input.isKeyPressed(Keys.DOWN) || downPointer > -1) {
			moveDown();
			moving = true;
		}
		if (!moving) {
			terraria.g.pet.setAnimation("idle0", true);
		}
	}
	
	/**
	 * Gravity adds 25 units per second per 60 Hz frame, which is 1500 per second squared. It is
	 * applied only while speed is above -500, so a fall can slightly exceed that: -490 becomes
	 * -515, then stays there.
	 */
	void moveVertically() {
		if (velocityY > -JUMP_VEL) {
			velocityY -= delta * 60 * 25;
		}
		bounds.y += delta * (velocityY);
	}
	
	void verticalCollision(boolean goingDown) {
		// Probes the top edge when rising or the bottom edge when falling, at three points: the
		// centre and one unit in from each side.
		float playerY = bounds.y + bounds.getHeight();
		if (goingDown) {
			playerY = bounds.y;
		}
		// Row of the probed edge. It is used both to land on the top of that row and to stop under
		// its bottom.
		int ceilingHeight = tiledHelper.getTileYFromPosY(playerY);
		// Cleared before every check, so standing still only stays grounded because gravity pulls
		// the box into the floor each frame and the landing branch puts it back.
		onGround = false;
		if (//vertical collision with blocked tiles
				tiledHelper.tileContainsProperty(bounds.x + bounds.width/2, playerY, "blocked") ||
				tiledHelper.tileContainsProperty(bounds.x + 1, playerY, "blocked") ||
				tiledHelper.tileContainsProperty(bounds.x + bounds.width - 1, playerY, "blocked")) {
			if (goingDown) {
				// For example, with the 70-unit cells that draw assumes, a bottom at y = 138 lies
				// in row 1 and is lifted to 1*70 + 70 = 140.
				bounds.y = ceilingHeight * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
				velocityY = 0;
				playerOnGround();
			} else {
				// Going up, the top of the box is placed one unit below the bottom of the row it
				// reached.
				bounds.y = ceilingHeight * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1;
				velocityY = 0;
			}
		}
		if (//vertical collision with water tiles
				tiledHelper.tileContainsProperty(terraria.waterLayer, bounds.x + bounds.width/2, playerY, "blocked") ||
				tiledHelper.tileContainsProperty(terraria.waterLayer, bounds.x + 1, playerY, "blocked") ||
				tiledHelper.tileContainsProperty(terraria.waterLayer, bounds.x + bounds.width - 1, playerY, "blocked")) {
			if (goingDown) {
				bounds.y = ceilingHeight * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
				velocityY = 0;
				playerOnGround();
			} else {
				bounds.y = ceilingHeight * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1;
				velocityY = 0;
			}
		}
		// While rising, the topBlocked probe sits 35 units below the head. A hit leaves the head
		// 34 units above the bottom of the head's row, so the box may overlap those tiles from
		// below.
		int offset = goingDown ? 0 : -35;
		if (//vertical collision with top blocked tiles
				tiledHelper.tileContainsProperty(bounds.x + bounds.width/2, playerY + offset, "topBlocked") ||
				tiledHelper.tileContainsProperty(bounds.x + 1, playerY + offset, "topBlocked") ||
				tiledHelper.tileContainsProperty(bounds.x + bounds.width - 1, playerY + offset, "topBlocked")) {
			if (goingDown) {
				bounds.y = ceilingHeight * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
				velocityY = 0;
				playerOnGround();
			} else {
				bounds.y = ceilingHeight * terraria.mapLayer.getTileHeight() - bounds.getHeight() + 35 - 1;
				velocityY = 0;
			}
		}
		// Platforms are checked after tiles. Anything below y = 0 is clamped to the floor and
		// counts as grounded.
		playerPlatform = platformCollision();
		if (bounds.y < 0) {
			playerOnGround();
			bounds.y = 0;
		}
		if (playerPlatform != null) {
			boxCollision = playerPlatform.boundingBox;
			float platformY = boxCollision.y + boxCollision.height/2;
			// Comparing centres decides whether the player landed on the platform or struck its
			// underside.
			if (bounds.y + bounds.height/2 > platformY)  {//on top of moving platform
				bounds.y = boxCollision.y + boxCollision.height;
				// The platform's movePlayer flag is raised only on the second consecutive pass on
				// the same horizontal platform. The first pass merely records its box.
				if (prevBoxColl == boxCollision && playerPlatform.horizontal) {
					playerPlatform.movePlayer = true;
				} else {
					prevBoxColl = boxCollision;
				}
				// On a descending platform the speed is not zeroed. The platform is remembered
				// instead, so that when it moves away and the overlap ends, the else branch snaps
				// the player back onto its top, unless the player is jumping.
				if (playerPlatform.moveUp || playerPlatform.horizontal) {
					velocityY = 0;
				} else {
					platformGoingDown = playerPlatform;
				}
				playerOnGround();
			} else {//hit bottom of platform
				bounds.y = boxCollision.y - bounds.getHeight() - 1;
				if (velocityY > 0) {
					velocityY = 0;
				}
			}
		} else {
			if (platformGoingDown != null) {
				if (!jumping) {
					velocityY = 0;
					bounds.y = (platformGoingDown.boundingBox.y + platformGoingDown.boundingBox.height);
				}
				platformGoingDown = null;
			}
			prevBoxColl = null;
		}
	}
	
	/**
	 * A ladder cell counts as a ladder, except in a ladder_end cell once the top of the box rises
	 * above that cell's top edge.
	 */
	public boolean onLadder() {
		return tiledHelper.tileContainsProperty(tileX, tileY, "ladder") &&
			!(tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") && bounds.y > (tileY * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight() - bounds.height));
	}
	
	/**
	 * Returns the first overlapping platform in the order of the room's objects, or null when none
	 * overlaps.
	 */
	Platform platformCollision() {
		for (DynamicObject object : terraria.objects) {
			if (object instanceof Platform) {
				Platform platform = (Platform) object;
				if (Intersector.overlaps(platform.boundingBox, bounds)) {
					return platform;
				}
			}
		}
		return null;
	}
	
	/**
	 * Landing restores both jumps and ends any high-jump boost.
	 */
	public void playerOnGround() {
		onGround = true;
		highJump = false;
		highJumpFrame = 0;
		jumping = false;
		timesJumped = 0;
	}
	
	/**
	 * Checks the blocked cells under the left and right edges in the row of y. If only one edge is
	 * over a blocked cell, or both are over the same cell, that column is used; otherwise the
	 * column is -999. Standing on the same weak column builds up time, and once it reaches 0.2 s
	 * destroyBlock is called; moving to another column restarts the count.
	 */
	void checkForWeakBlock(float y) {//player is on top of a breakable block
		int tileY = tiledHelper.getTileYFromPosY(y);
		int tileX = tiledHelper.getTileXFromPosX(bounds.x + 1);

		int tileX1 = -999;
		int tileX2 = -999;
		
		if (tiledHelper.tileContainsProperty(tileX, tileY, "blocked")) {
			tileX1 = tileX;
		}
		tileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width - 1);
		if (tiledHelper.tileContainsProperty(tileX, tileY, "blocked")) {
			tileX2 = tileX;
		}
		if (tileX1 > -999 && tileX1 == tileX2) {
			tileX = tileX1;
		} else if (tileX1 > -999 && tileX2 == -999) {
			tileX = tileX1;
		} else if (tileX1 == -999 && tileX2 > -999) {
			tileX = tileX2;
		} else {
			tileX = -999;
		}
		if (tiledHelper.tileContainsProperty(tileX, tileY, "weak")) {
			if (prevSingleTile == tileX) {
				singleTileTimer += delta;
				if (singleTileTimer >= 0.2f) {
					terraria.destroyBlock(tileX, tileY, terraria.weakScatterR, 0.2f);
				}
			} else {
				singleTileTimer = 0;
				prevSingleTile = tileX;
			}
		} else {
			prevSingleTile = -999;
			singleTileTimer = 0;
		}
	}
	
	/**
	 * Checks the columns under the centre, the left edge and the right edge in the given row, and
	 * smashes each one marked destructible.
	 */
	void checkSmashableTiles(int tileY) {
		int tileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width/2);
		if (tiledHelper.tileContainsProperty(tileX, tileY, "destructible")) {
			terraria.destroyBlock(tileX, tileY, terraria.boxScatterR, 0.8f);
		}
		tileX = tiledHelper.getTileXFromPosX(bounds.x);
		if (tiledHelper.tileContainsProperty(tileX, tileY, "destructible")) {
			terraria.destroyBlock(tileX, tileY, terraria.boxScatterR, 0.8f);
		}
		tileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width);
		if (tiledHelper.tileContainsProperty(tileX, tileY, "destructible")) {
			terraria.destroyBlock(tileX, tileY, terraria.boxScatterR, 0.8f);
		}
	}

	/**
	 * Samples the bottom, middle and top of the right edge. On a hit, the right edge is moved to
	 * the left boundary of that column: with 70-unit cells, an edge at 212 lies in column 3, so
	 * bounds.x becomes 210 minus the width.
	 */
	public void checkRightSideTileCollision() {
		float posX = bounds.x + bounds.width;
		if (//hit right blocked tiles
				tiledHelper.tileContainsProperty(posX, bounds.y, "blocked") ||
				tiledHelper.tileContainsProperty(posX, bounds.y + bounds.getHeight()/2, "blocked") ||
				tiledHelper.tileContainsProperty(posX, bounds.y + bounds.getHeight(), "blocked")) {
			bounds.x = tiledHelper.getTileXFromPosX(posX) * terraria.mapLayer.getTileWidth() - bounds.width;
		}
	}
	
	/**
	 * Mirror of the right-side check: on a hit, the left edge is moved to the right boundary of
	 * the blocked column.
	 */
	public void checkLeftSideTileCollision() {
		float posX = bounds.x;
		if (//hit left blocked tiles
				tiledHelper.tileContainsProperty(bounds.x, bounds.y, "blocked") ||
				tiledHelper.tileContainsProperty(posX, bounds.y + bounds.getHeight()/2, "blocked") ||
				tiledHelper.tileContainsProperty(posX, bounds.y + bounds.getHeight(), "blocked")) {
			bounds.x = (tiledHelper.getTileXFromPosX(posX) + 1) * terraria.mapLayer.getTileWidth();
		}
	}
	
	/**
	 * Resolves in order: blocked tiles, platforms, chest tiles that act as walls, then the right
	 * edge of the map.
	 */
	void checkRightSideCollision() {
		checkRightSideTileCollision();
		playerPlatform = platformCollision();//collision with platforms
		if (playerPlatform != null) {
			bounds.x = (playerPlatform.boundingBox.x) - bounds.width;
		}
		int tileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width);
		int[] lockedTileIndexes = horizontalLockedTileCollision(tileX);
		int index = lockedTileIndexes[0];
		int tileY = lockedTileIndexes[1];
		
		if (index > -1) {
			bounds.x = tileX * terraria.mapLayer.getTileWidth() - bounds.width;
		}
		if (bounds.x > (terraria.mapLayer.getWidth() * terraria.mapLayer.getTileWidth()) - bounds.width) {
			bounds.x = (terraria.mapLayer.getWidth() * terraria.mapLayer.getTileWidth()) - bounds.width;
		}
	}
	
	/**
	 * Probes the bottom, middle and top rows of the given column for a chest tile. It returns the
	 * chest's property value and that row for the first hit, or {-1, -1} when there is none.
	 * Callers block movement only when the value is above -1.
	 */
	int[] horizontalLockedTileCollision(int tileX) {
		int tileY = tiledHelper.getTileYFromPosY(bounds.y);
		if (tiledHelper.tileContainsProperty(tileX, tileY, "chest")) {
			String index = tiledHelper.getTilePropertyValue(tileX, tileY, "chest");
			int i = Integer.parseInt(index);
			return new int[] {i, tileY};
		}
		tileY = tiledHelper.getTileYFromPosY(bounds.y + bounds.getHeight()/2);
		if (tiledHelper.tileContainsProperty(tileX, tileY, "chest")) {
			String index = tiledHelper.getTilePropertyValue(tileX, tileY, "chest");
			int i = Integer.parseInt(index);
			return new int[] {i, tileY};
		}
		tileY = tiledHelper.getTileYFromPosY(bounds.y + bounds.getHeight());
		if (tiledHelper.tileContainsProperty(tileX, tileY, "chest")) {
			String index = tiledHelper.getTilePropertyValue(tileX, tileY, "chest");
			int i = Integer.parseInt(index);
			return new int[] {i, tileY};
		}
			
		return new int[] {-1, -1};
	}
	
	/**
	 * Same order as the right side, ending with a clamp to the map's left edge at x = 0.
	 */
	void checkLeftSideCollision() {
		checkLeftSideTileCollision();
		
		playerPlatform = platformCollision();//collision with platforms
		if (playerPlatform != null) {
			bounds.x = (playerPlatform.boundingBox.x + playerPlatform.boundingBox.width);
		}
		int tileX = tiledHelper.getTileXFromPosX(bounds.x);
		int[] lockedTileIndexes = horizontalLockedTileCollision(tileX);
		int index = lockedTileIndexes[0];
		int tileY = lockedTileIndexes[1];
		
		if (index > -1) {
			bounds.x = (tileX + 1) * terraria.mapLayer.getTileWidth();
		}
		
		if (bounds.x < 0) {
			bounds.x = 0;
		}
	}

	/**
	 * Runs at 260 units per second. Horizontal movement happens first, then the jump input, then
	 * gravity. The ceiling check runs only when the landing check left the player airborne.
	 */
	void move() {
		playerSpd = 260;
		setLowButtonAlpha(false);
		boolean moving = false;
		if (rightPointer > -1) {
			moveRight();
			moving = true;
		} else if (leftPointer > -1) {
			moveLeft();
			moving = true;
		}
		if (!moving) {
			terraria.g.pet.setRotation(0);
			if (!jumpingAnimation()) {
				terraria.g.pet.setAnimation("idle0", true);
			}
		}
		
		updateJump();
		moveVertically();
		if (velocityY < 0) {
			verticalCollision(true);
		}
		if (!onGround) {
			verticalCollision(false);
		}
	}
	
	boolean jumpingAnimation() {
		return terraria.g.pet.isAnimationTypeActive(Pet.jumpingAnimations);
	}
	
	/**
	 * `&&` binds tighter than `||`, so a held touch button retries jump every frame outside a high
	 * jump, while the space key jumps only on the frame it is pressed. jump itself limits the
	 * count.
	 */
	void updateJump() {
		if ((Gdx.input.isKeyJustPressed(Keys.SPACE)) || (upPointer > -1) && !highJump) {
			jump();
		}
		if (Gdx.input.isKeyPressed(Keys.SPACE) || upPointer > -1) {
			// While held, the boost sets speed every frame between 0.15 s and 0.28 s of holding.
			// At 60 fps that is about 400 + 5.83 × 3.5 ≈ 420. timesJumped = 2 blocks a further
			// jump during the boost.
			if (jumping && highJump) {
				holdJumpTime += delta;
				jumpAlphaResetT = 0.15f;
				if (holdJumpTime >= 0.28f) {
					highJump = false;
					holdJumpTime = 0;
				}
				if (holdJumpTime > 0.15f && holdJumpTime < 0.28f) {
					timesJumped = 2;
					velocityY = 400 + (dtBasedExtraJump * 3.5f);
				}
			}
		} else {
			if (highJump) {
				highJump = false;
				holdJumpTime = 0;
			}
		}

		// The jump button stays bright for 0.15 s after the last jump or boost frame, then returns
		// to 0.4.
		if (jumpAlphaResetT <= 0) {
			terraria.buttonTarAlpha[3] = 0.4f;
		} else {
			jumpAlphaResetT -= delta;
		}
	}

	/**
	 * A second jump needs the player to be falling at 300 or more. Walking off a ledge uses up the
	 * first jump, so a jump in the air becomes the second one. Only a first jump from the ground
	 * can be boosted. Takeoff speed is 500 + delta × 350, about 505.8 at 60 fps.
	 */
	void jump() {
		if (timesJumped >= 2) {
			return;
		} else if (timesJumped == 1 && !(velocityY > -300)) {
			return;
		}
		if (timesJumped == 0 && onGround) {
			highJump = true;
		}
		if (timesJumped == 0 && !onGround) {
			timesJumped++;
		}
		terraria.buttonTarAlpha[3] = 0.8f;
		jumpAlphaResetT = 0.15f;
		
		terraria.g.pet.setAnimation("jump", 4, false);
		
		jumping = true;
		onGround = false;
		
		terraria.playSound(assets.jumpS, 0.3f);
		dtBasedExtraJump = delta * 350;
		velocityY = JUMP_VEL + dtBasedExtraJump;
		timesJumped++;
	}

	/**
	 * Collision is resolved straight after the step, so `bounds` never stays inside a wall.
	 */
	void moveLeft() {
		if (!jumping) {
			terraria.g.pet.setAnimation("walk", true);
		}
		bounds.x -= delta * playerSpd;
		terraria.lastMovedRight = false;
		terraria.buttonTarAlpha[0] = 0.8f;
		checkLeftSideCollision();
	}

	void moveRight() {
		if (!jumping) {
			terraria.g.pet.setAnimation("walk", true);
		}
		terraria.buttonTarAlpha[1] = 0.8f;
		bounds.x += delta * playerSpd;
		terraria.lastMovedRight = true;
		checkRightSideCollision();
	}

	/**
	 * The clamp keeps bounds.y one unit below the exit threshold in onLadder, so climbing up stops
	 * at the top of the ladder instead of leaving it.
	 */
	void moveUp() {
		terraria.g.pet.setAnimation("walk", true);
		terraria.buttonTarAlpha[3] = 0.8f;
		bounds.y += delta * playerSpd;
		if (tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") &&
				bounds.y > tileY * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight() - bounds.height - 1) {
			bounds.y = tileY * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight() - bounds.height - 1;
		}
		verticalCollision(false);
	}

	void moveDown() {
		terraria.g.pet.setAnimation("walk", true);
		bounds.y -= delta * playerSpd;
		terraria.buttonTarAlpha[2] = 0.8f;
		verticalCollision(true);
	}

	/**
	 * Walking animations play 1.3 times faster. The pet is drawn at the bottom centre minus 4, the
	 * same point teleportToNearestBed measures from.
	 */
	public void draw(float delta) {
		float walkScale = 1.0f;
		if (terraria.g.pet.isAnimationActive("walk")) {
			walkScale = 1.3f;
		}
		terraria.g.pet.draw(bounds.x + bounds.width/2, bounds.y - 4, delta * walkScale);
		
		if (terraria.placingItem != null && tilesToPlace.size > 0) {
			if (canPlaceTile) {
				terraria.b.setColor(1, 1, 1, 0.5f);
			} else {
				terraria.b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.4f);
			}
			// Cells are 70 units here, so a texture is centred 35 units in. A cell that cannot be
			// filled shows a translucent red square instead of the item.
			if (terraria.placingItem.multiTile) {
				for (int z = 0; z < tilesToPlace.size; z++) {
					if (canPlaceTile) {
						terraria.m.drawTexture(terraria.placingItem.textures[z], tilesToPlace.get(z).tileX * 70 + 35, tilesToPlace.get(z).tileY * 70 + 35);
					} else {
						terraria.b.draw(terraria.g.a.whiteR, tilesToPlace.get(z).tileX * 70, tilesToPlace.get(z).tileY * 70, 70f, 70f);
					}
				}
			} else {
				if (canPlaceTile) {
					terraria.m.drawTexture(terraria.placingItem.textures[0], tilesToPlace.get(0).tileX * 70 + 35, tilesToPlace.get(0).tileY * 70 + 35);
				} else {
					terraria.b.draw(terraria.g.a.whiteR, tilesToPlace.get(0).tileX * 70, tilesToPlace.get(0).tileY * 70, 70f, 70f);
				}
			}
			terraria.b.setColor(Color.WHITE);
		}
		
		if (terraria.placingItem == null && gathering) {
			terraria.b.draw(
					assets.jackhammerR,//region
					skel.getX() - assets.w(assets.jackhammerR)/2f,//worldX
					(skel.getY() - assets.h(assets.jackhammerR)/2f) - 10 + (bone.getY() - boneOriginY) * terraria.g.pet.size,//worldY
					assets.w(assets.jackhammerR)/2f,//originX
					62f,//originY
					assets.w(assets.jackhammerR),//width
					assets.h(assets.jackhammerR),//height
					0.7f,//scaleX
					0.7f + jackVibration*0.1f,//scaleY
					gatherAngle + 90//rotation
			);
			
			terraria.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 0.5f);
			terraria.m.drawTexture(assets.tileMarkerR, tileToLoot.tileX * 70 + 35, tileToLoot.tileY * 70 + 35);
			terraria.b.setColor(Color.WHITE);
		}
	}

	/**
	 * Clears timers, jump state, one button's alpha and the pet's rotation. Position, velocity
	 * direction and held pointers are not changed beyond what is set here.
	 */
	public void reset() {
		terraria.buttonAlpha[4] = terraria.buttonTarAlpha[4] = 0;
		cloudT = 0;
		jumpAlphaResetT = 0;
		playerOnGround();
		velocityY = 0;
		singleTileTimer = 0;
		terraria.g.pet.setRotation(0);
	}

	/**
	 * Installing this adapter replaces whatever input processor was set before.
	 */
	public void enableInput() {
		Gdx.input.setInputProcessor(inputAdapter);
	}
	
	/**
	 * Scales touches to an 800×480 screen with y pointing up: on a 1600×960 display, a touch at
	 * (400, 240) becomes (200, 360). Only pointers 0 to 4 are tracked, and every handler returns
	 * true.
	 */
	InputAdapter inputAdapter = new InputAdapter() {
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			if (pointer < 5) {
				float touchX = x * 800f / Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
				
				// The checks are separate ifs, so one finger inside overlapping circles claims
				// every control it touches.
				if (terraria.leftCirc.contains(touchX, touchY)) {
					leftPointer = pointer;
				}
				if (terraria.rightCirc.contains(touchX, touchY)) {
					rightPointer = pointer;
				}
				if (terraria.upCirc.contains(touchX, touchY)) {
					upPointer = pointer;
				}
				if (terraria.downCirc.contains(touchX, touchY)) {
					downPointer = pointer;
				}
				if (terraria.gatherCirc.contains(touchX, touchY)) {
					gatherPointer = pointer;
				}
				if (terraria.gatherDirectionCirc.contains(touchX, touchY)) {
					gatherDirectionPointer = pointer;
					gatherAngle = Tools.getAngle(terraria.gatherDirectionCirc.x, terraria.gatherDirectionCirc.y, touchX, touchY);
				}
			}
			return true;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			// Releases every control this pointer held.
			if (pointer < 5) {
				if (leftPointer == pointer) {
					leftPointer = -1;
				}
				if (rightPointer == pointer) {
					rightPointer = -1;
				}
				if (upPointer == pointer) {
					upPointer = -1;
				}
				if (downPointer == pointer) {
					downPointer = -1;
				}
				if (gatherDirectionPointer == pointer) {
					gatherDirectionPointer = -1;
				}
				if (gatherPointer == pointer) {
					gatherPointer = -1;
				}
			}
			return true;
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			// Sliding a finger from left to right, or from up to down, hands the control over
			// without lifting. The aim updates only while the finger stays inside its circle, and
			// the gather button is never transferred.
			if (pointer < 5) {
				float touchX = x * 800f / Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
				if (pointer == rightPointer) {
					if (terraria.leftCirc.contains(touchX, touchY)) {
						leftPointer = pointer;
						rightPointer = -1;
					}
				} else if (pointer == leftPointer) {
					if (terraria.rightCirc.contains(touchX, touchY)) {
						rightPointer = pointer;
						leftPointer = -1;
					}
				}
				
				if (pointer == upPointer) {
					if (terraria.downCirc.contains(touchX, touchY)) {
						downPointer = pointer;
						upPointer = -1;
					}
				} else if (pointer == downPointer) {
					if (terraria.upCirc.contains(touchX, touchY)) {
						upPointer = pointer;
						downPointer = -1;
					}
				}
				
				if (pointer == gatherDirectionPointer) {
					if (terraria.gatherDirectionCirc.contains(touchX, touchY)) {
						gatherAngle = Tools.getAngle(terraria.gatherDirectionCirc.x, terraria.gatherDirectionCirc.y, touchX, touchY);
					}
				}
			}
			return true;
		}
	};

	public void postConstruct() {
	}
}
