/*
 * Runs the high school room: each frame it moves the player's pet, applies gravity, and steps the
 * drops, disco ball, cannon, cupcakes, dance machines, friends and camera, then handles taps on
 * the exit, action and pvp buttons. Assets load asynchronously after load(). Until
 * manager.update() reports completion, update only polls loading, and onAssetsLoaded must run
 * before draw, which uses the cannon and textures. The bounds rectangle holds the player's world
 * position and is shared by movement, camera, collisions and drawing. Multiplayer traffic travels
 * as int arrays whose first element is a message code; onMessageReceived handles some codes itself
 * and routes the rest to a Friend by player index. The movement and chat controls swap through two
 * tweened values.
 */
package com.fenlavex.rooms.highschool;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.HighschoolEncoding;
import com.fenlavex.utils.multiplayer.Multi;

public class Highschool extends AppHandler {

	/**
	 * Direction values passed to friendOutsideBounds, which tests them as 0 and 1.
	 */
	static final int RIGHT = 0, LEFT = 1;

	/**
	 * Band pet 0 idles with glad_idle0 and the others dance; pets 1 and 2 get skin 1 with a blue
	 * and a green colour.
	 */
	public Highschool(Game game) {
		super(game);
		manager = new AssetManager();
		input = new Input(game, this);
		landscape = true;
		for (int i = 0; i < bandPet.length; i++) {
			bandPet[i] = new Pet(game, false);
			bandPet[i].spine
					.setAnimation(i == 0 ? "glad_idle0" : "dance_idle", true);
			bandPet[i].setSize(0.45f * 0.90f);
			bandPet[i].mood = 2;
			bandPet[i].hat = 38;
			bandPet[i].hatVisible = true;

			if (i == 1) {
				bandPet[i].skin = 1;
				bandPet[i].skinColor = new Color(42 / 255f, 127 / 255f, 1, 1);
			} else if (i == 2) {
				bandPet[i].skin = 1;
				bandPet[i].skinColor = new Color(55 / 255f, 200 / 255f,
						55 / 255f, 1);
			}

			bandPet[i].resetClothes();
		}

		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);
		chatTween = new Tweenable();
		moveTween = new Tweenable();
		// moveTween starts at its full value, so the first toggleChat treats the movement controls
		// as shown and switches to chat.
		moveTween.setValue(TWEEN_DST);
		debug = new ShapeRenderer();
		hoopShaker = new ObjectShaker();
		pvp = m.pvp;
		coinManager = new CoinManager(game);
		// The rectangle starts at 55x85, so scaling once here gives 49.5x76.5; the scaling must
		// not be repeated.
		bounds.width *= PET_SCALE;
		bounds.height *= PET_SCALE;
		cupcakes = new Cupcakes(game, this);

		for (int i = 0; i < 4; i++)
			dancemachines.add(new DanceMachine(game, this, i));
		for (int i = 0; i < 4; i++)
			friends.add(new Friend(game, this));
		camHandler = new CamHandler(cam, true);
		// The horizontal limits match the room's drawn extent, from the kitchen at -962 to MAX_X
		// 3274.
		camHandler.setScreenLimits(MIN_X, MAX_X, 0, 700);
		camHandler.setValues(400, 240);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		// Cleared at the start of every frame, so anything that sets it must do so later in the
		// same update for the interact icon and the tap checks to see it.
		canDance = false;
		// While loading, nothing else updates; the cannon does not exist until onAssetsLoaded.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		// Counts down; taps on the action button are accepted only once it is below zero.
		interractCD -= delta;
		coinManager.update(delta);
		hoopShaker.update(delta);
		pvpArrowDeg += 200 * delta;
		chatBubbleT -= delta;
		lastMovedT += delta;

		// Drops
		updateDrops();

		updateDiscoBall();

		// The shadow fades linearly between GROUND and 220; for example, y 195 gives 1 - 25/50 =
		// 0.5. It is hidden above 220.
		if (bounds.y <= GROUND) {
			pet.setShadowActive(true);
			pet.setShadowAlpha(1);
		} else if (bounds.y < 220) {
			pet.setShadowActive(true);
			pet.setShadowAlpha(1 - ((bounds.y - GROUND) / 50));
		} else {
			pet.setShadowActive(false);
		}

		cupcakes.update(x, y, justTouched, isTouched, delta);

		for (int i = 0; i < dancemachines.size; i++)
			dancemachines.get(i).update(x, y, justTouched, delta);
		for (Coin c : flyCoins)
			c.update();
		input.update(x, y, delta);

		for (int i = 0; i < friends.size; i++) {
			if (friends.get(i).active) {
				friends.get(i).update(delta);
			}
		}

		// Update camera position
		camHandler.setTarget(bounds.x + bounds.width / 2
				- (cupcakes.active ? 400 : 0), bounds.y
				+ (dancing ? 50 : 180), dancing ? 0.6f : 1.3f);
		camHandler.update();

		if (cannonFlying)
			updateCannonFlying();

		cannon.update(delta);

		moveEyes();

		// Walking and gravity are suspended while dancing or inside the cannon. During cannon
		// flight inCannon is false, so both still run.
		if (!dancing && !inCannon) {
			updateMovement();
			updateVerticalMovement();
		}

		// g.backInputT debounces the back key for 0.5 s, so one press does not call leave
		// repeatedly.
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.BACK)
				&& g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		// The cannon is usable only when it is idle and the pet's centre is between 37 and 194,
		// around the cannon drawn at x 80. The bucket can be picked up when the centre is between
		// 3047 and 3159, and cupcakes are available left of -145.
		canUseCannon = !cannonBeingUsed && !inCannon && !cannonFlying
				&& cannon.isAnimationActive("idle")
				&& bounds.x + bounds.width / 2 > 37
				&& bounds.x + bounds.width / 2 < 194;
		canPickupBucket = !usingBucket && bounds.x + bounds.width / 2 > 3047
				&& bounds.x + bounds.width / 2 < 3047 + 56 * 2;
		canUseCupcakes = !cupcakes.active && bounds.x + bounds.width / 2 < -145;

		if (justTouched) {
			mouse.set(x, 480 - y, 0);
			camHandler.getCam().unproject(mouse, 0, 600, 800, 480);
			System.out.println("screenY: " + (480 - y) + " world: " + mouse);
			// The circles are in the 800x480 screen space of the UI pass, so they are tested
			// against raw touch coordinates, not world coordinates.
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (multiFeatureCirc.contains(x, y) && interractCD < 0) {
				if (canUseCannon) {
					prepareCannon();
					sendReliable(Multi.HS_CANNON, playerIndex);
				} else if (canPickupBucket) {
					usingBucket = true;
					sendReliable(Multi.HS_BUCKET, playerIndex);
				} else if (canUseCupcakes) {
					cupcakes.start();
				} else if (!canDance && !dancing && !canUseCannon
						&& !canUseCupcakes && !cannonFlying && !inCannon
						&& (multiplayer || chatOpen())) {
					g.playSound(a.menuButton1S);
					toggleChat();
				}
			}

			// The pvp button disconnects while in a game or searching, starts a quick-game search
			// when connected but idle, and otherwise connects.
			if (pvpCirc.contains(x, y)) {
				g.playSound(a.menuButton1S);
				if (multiplayer || multiplayerSearch)
					pvp.disconnect();
				else if (pvp.isConnected()) {
					pvp.searchForQuickGame(3, 4);
					multiplayerSearch = true;
				} else {
					pvp.connect();
				}
			}
		}
	}

	/**
	 * The ball turns at 50 degrees per second. Every 0.4 s the flip state advances through four
	 * steps: none, Y, X only, then X and Y, because case 3 keeps the X set in case 2. A full cycle
	 * takes 1.6 s.
	 */
	private void updateDiscoBall() {
		discoRotation += 50 * delta;
		discoFlipT -= delta;
		if (discoFlipT < 0) {
			discoFlipT = 0.4f;
			discoFlipTurn++;
			if (discoFlipTurn > 3)
				discoFlipTurn = 0;
			switch (discoFlipTurn) {
			case 0:
				discoFlipY = discoFlipX = false;
				break;
			case 1:
				discoFlipY = true;
				break;
			case 2:
				discoFlipX = true;
				discoFlipY = false;
				break;
			case 3:
				discoFlipY = true;
				break;
			}
		}
	}

	private void updateDrops() {
		// The loop runs backwards so that removeIndex does not skip the next element; finished
		// drops go back to the pool.
		for (int j = drops.size - 1; j >= 0; j--) {
			Drop d = drops.get(j);
			d.update();
			if (!d.active) {
				dropPool.free(d);
				drops.removeIndex(j);
			}
		}
		spawnDropT -= delta;
		if (spawnDropT < 0)
			spawnDrop();

		// The bucket hitbox sits 85 above the pet's feet, centred on it, and is placed whether or
		// not the bucket is held.
		bucketBounds.setPosition(bounds.x + bounds.width / 2
				- bucketBounds.width / 2, bounds.y + 85);
		// The bucket is dropped once its right edge passes left of x 2424, where the bathroom is
		// drawn, and peers are told with HS_BUCKET_OFF.
		if (usingBucket && bucketBounds.x + bucketBounds.width < 2424) {
			sendReliable(Multi.HS_BUCKET_OFF, playerIndex);
			usingBucket = false;
		}
	}

	private void spawnDrop() {
		// MathUtils.random(int) is inclusive, so the index covers 0..10 of the 11 paired spawn
		// coordinates; both arrays must stay the same length.
		spawnDropT = MathUtils.random(0.6f, 1.8f);
		int r = MathUtils.random(dropSpawnX.length - 1);
		Drop d = dropPool.obtain();
		d.initiate(dropSpawnX[r], dropSpawnY[r]);
		drops.add(d);
	}

	private void updateCannonFlying() {
		// Spins the pet at -130 degrees per second from the -56 set in firePet.
		petRotation -= 130 * delta;
		g.pet.setRotation(petRotation);
	}

	private void updateMovement() {
		boolean walking = false;

		// Right wins when both pointers are held.
		if (input.rightPointer > -1) {
			moveRight();
			walking = true;
		} else if (input.leftPointer > -1) {
			moveLeft();
			walking = true;
		}

		// In flight, velX loses 150 units per second (60 * 2.5) and the pet advances at 65% of
		// velX. Starting from 1900, it moves about 1235 units in the first second. onPetLanded
		// resets velX.
		if (cannonFlying) {
			velX -= delta * 60 * 2.5f;
			bounds.x += delta * velX * 0.65f;
		}

		if (input.upPointer > -1) {
			jump();
		}

		// A walk animation is replaced with idle0 once input stops, but jump animations are left
		// to finish.
		if (!walking && !pet.isAnimationTypeActive(Pet.jumpingAnimations)
				&& !pet.isAnimationTypeActive(Pet.idleAnimations)) {
			pet.setAnimation("idle0", true);
		}

	}

	/**
	 * Gravity removes 1500 units per second from velY (25 * 60), scaled by 0.65 during cannon
	 * flight. It stops being applied once velY reaches -700. A normal jump at 550 peaks after
	 * about 0.37 s and about 100 units up.
	 */
	void updateVerticalMovement() {
		if (onGround)
			return;

		float mul = cannonFlying ? 0.65f : 1;
		if (velY > -700)
			velY -= delta * 60 * GRAVITY * mul;

		bounds.y += delta * velY * mul;

		// The pet snaps to the ground only while falling, so a launch that starts below GROUND, as
		// firePet's does at y 131, is not cut short. Landing restores both jumps.
		if (bounds.y < GROUND && velY < 0) {
			bounds.y = GROUND;
			onGround = true;
			velY = 0;
			timesJumped = 0; // Can jump twice
			if (cannonFlying) {
				onPetLanded();
			}
		}
	}

	/**
	 * Ends a cannon flight: it removes the remaining flying coins, zeroes the horizontal speed and
	 * rotation, and gives movement controls back.
	 */
	private void onPetLanded() {
		flyCoins.clear();
		velX = 0f;
		g.pet.setRotation(0);
		cannonFlying = false;
		input.setActive(Input.MOVEMENT);
	}

	boolean onWalkableSurface() {
		return onGround;
	}

	void moveRight() {
		lastMovedT = 0;
		if (onWalkableSurface())
			pet.setAnimation("walk", 0, true);
		input.onPressedButton(Button.RIGHT);
		// RUN_SPEED is 260 units per second, or 416 while carrying the bucket (260 * 1.6). The
		// clamp keeps the right edge at or below MAX_X.
		bounds.x += delta * RUN_SPEED * (usingBucket ? BUCKET_BOOST : 1);
		bounds.x = Math.min(bounds.x, MAX_X - bounds.width);

	}

	void moveLeft() {
		lastMovedT = 0;
		if (onWalkableSurface())
			pet.setAnimation("walk", 0, true);
		input.onPressedButton(Button.LEFT);
		bounds.x -= delta * RUN_SPEED * (usingBucket ? BUCKET_BOOST : 1);
		// The left clamp is -280, well inside the camera's MIN_X of -962.
		bounds.x = Math.max(bounds.x, -280);
	}

	/**
	 * Eye direction is the angle of the skeleton's movement since the previous frame, and strength
	 * is that distance times 8.2; a step of (3, 4) gives 5 * 8.2 = 41. Eyes wander randomly after
	 * one second without movement. The previous position is stored last, so the first call
	 * measures from (0, 0).
	 */
	private void moveEyes() {
		float rotation = MathUtils.atan2(pet.spine.getY() - prevSkelY,
				pet.spine.getX() - prevSkelX)
				* MathUtils.radiansToDegrees;

		playerDeltaX = pet.spine.getX() - prevSkelX;
		playerDeltaY = pet.spine.getY() - prevSkelY;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);
		if (lastMovedT < 1)
			pet.moveEyes(rotation,
					(float) Math.sqrt(absDeltaX * absDeltaX + absDeltaY
							* absDeltaY) * 8.2f);
		else
			pet.moveEyesRandomly(delta);
		prevSkelX = pet.spine.getX();
		prevSkelY = pet.spine.getY();
	}

	@Override
	public void load() {
		// Sets g.app to this room, then starts the asynchronous loading that update polls.
		pet = g.pet;
		communicator.showBanners(false);
		pet.resetValues();
		g.m.setOrientation(false);
		g.app = this;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load("rooms/highschool/cannon/skeleton.atlas",
				TextureAtlas.class);
		manager.load("rooms/highschool/floor.png", Texture.class);
		manager.load("rooms/highschool/wall.png", Texture.class);
		manager.load("music/music29.mp3", Music.class);
		manager.load("rooms/highschool/items.atlas", TextureAtlas.class);

		manager.load("rooms/highschool/sounds/cannon.mp3", Sound.class);
		manager.load("rooms/highschool/sounds/splat.mp3", Sound.class);
		// The four arrow sounds take the suffixes in arrowSound; updateAssets must fetch the same
		// paths in the same order into symbolSound.
		for (int i = 0; i < 4; i++) {
			manager.load("rooms/highschool/sounds/arrow_" + arrowSound[i]
					+ ".mp3", Sound.class);
		}
	}

	private void updateAssets() {
		// Progress is read before update() so the loading screen shows it. update() returns true
		// only when every queued asset has finished.
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music29.mp3", Music.class));
			TextureAtlas itemAtlas = manager.get(
					"rooms/highschool/items.atlas", TextureAtlas.class);
			floorT = manager.get("rooms/highschool/floor.png", Texture.class);
			wallT = manager.get("rooms/highschool/wall.png", Texture.class);
			cannonS = manager.get("rooms/highschool/sounds/cannon.mp3",
					Sound.class);
			splatS = manager
					.get("rooms/highschool/sounds/splat.mp3", Sound.class);
			for (int i = 0; i < 4; i++) {
				symbolSound[i] = manager.get("rooms/highschool/sounds/arrow_"
						+ arrowSound[i] + ".mp3", Sound.class);
			}

			TextureAtlas cannonAtlas = manager
					.get("rooms/highschool/cannon/skeleton.atlas",
							TextureAtlas.class);
			cannonD = a.createSkeletonData(cannonAtlas,
					"rooms/highschool/cannon", 1);

			// TextureAtlas.findRegion returns null for a name that is not in the atlas.
			powerbarR = itemAtlas.findRegion("powerbar");
			powerbarFrontR = itemAtlas.findRegion("powerbarFront");
			powerbarBackR = itemAtlas.findRegion("powerbarBack");
			targetR = itemAtlas.findRegion("target");
			kitchenR = itemAtlas.findRegion("kitchen");
			pvpRandomR = itemAtlas.findRegion("pvpRandom");
			pvpFriendR = itemAtlas.findRegion("pvpFriend");
			pvpConnectR = itemAtlas.findRegion("pvpConnect");
			pvpDisconnectR = itemAtlas.findRegion("pvpDisconnect");
			globeR = itemAtlas.findRegion("globe");
			magnifyGlassR = itemAtlas.findRegion("magnifyGlass");
			chatBubbleR = itemAtlas.findRegion("chatBubble");
			pvpChatR = itemAtlas.findRegion("pvpChat");
			pvpMoveR = itemAtlas.findRegion("pvpMove");
			chatBarR = itemAtlas.findRegion("chatBar");
			ropeR = itemAtlas.findRegion("rope");
			pvpArrowR = itemAtlas.findRegion("pvpArrow");
			tabR = itemAtlas.findRegion("tab");
			tabActiveR = itemAtlas.findRegion("tabActive");
			exitR = itemAtlas.findRegion("exit");
			interactR = itemAtlas.findRegion("interact");
			danceLineR = itemAtlas.findRegion("danceLine");
			banjoR = itemAtlas.findRegion("banjo");
			drumsR = itemAtlas.findRegion("drums");
			trumpetR = itemAtlas.findRegion("trumpet");
			discoBallR = itemAtlas.findRegion("discoBall");
			dropR = itemAtlas.findRegion("drop");
			discoTetherR = itemAtlas.findRegion("discoTether");
			discoGlareR = itemAtlas.findRegion("discoGlare");
			lockersR = itemAtlas.findRegion("lockers");
			cannonR = itemAtlas.findRegion("cannon");
			hoopR = itemAtlas.findRegion("hoop");
			stageR = itemAtlas.findRegion("stage");
			windowR = itemAtlas.findRegion("window");
			wallFrontR = itemAtlas.findRegion("wallFront");
			bucketR = itemAtlas.findRegion("bucket");
			bathroomR = itemAtlas.findRegion("bathroom");
			balloonsR = itemAtlas.findRegion("balloons");
			ballR = itemAtlas.findRegion("ball");
			logoR = itemAtlas.findRegion("logo");
			dancemachineR = itemAtlas.findRegion("dancemachine");

			Tools.loadArray(itemAtlas, cupcakeR, "muffin");
			Tools.loadArray(itemAtlas, flagR, "flag");
			Tools.loadArray(itemAtlas, textR, "text");
			Tools.loadArray(itemAtlas, symbolR, "symbol");
			Tools.loadArray(itemAtlas, subjectR, "subject");
			Tools.loadArray(itemAtlas, emojiR, "emoji");
			Tools.loadArray(itemAtlas, chatCatR, "chatCat");
			Tools.loadArray(itemAtlas, danceArrowR, "danceArrow");

			// Cleared before onAssetsLoaded so the next frame runs the full update.
			loadingAssets = false;
			onAssetsLoaded();
		}
	}

	/**
	 * Launches from (147, 131) with velY 1100 and velX 1900. Under the 0.65 flight multiplier,
	 * vertical speed drops by 975 per second, so the apex comes after about 1.13 s. The cannon's
	 * "fire" event calls this.
	 */
	private void firePet() {
		g.playSound(cannonS);
		cannonBeingUsed = false;
		inCannon = false;
		cannonFlying = true;
		onGround = false;
		g.pet.setRotation(-56);
		bounds.setPosition(147, 131);
		petRotation = -56;
		velY = 1100;
		velX = 1900;
	}

	/**
	 * The fire animation plays once with idle queued after it. Its "fire" event launches the pet
	 * through the listener set in onAssetsLoaded. Pointers are reset and the input processor
	 * removed, so the pet cannot walk while loaded. The twelve coins are placed along the flight
	 * arc, 30 above the listed y values.
	 */
	private void prepareCannon() {
		interractCD = 0.5f;
		cannon.setAnimation("fire", false);
		cannon.addAnimation("idle", true);
		cannonBeingUsed = true;
		inCannon = true;
		input.resetPointers();
		Gdx.input.setInputProcessor(null);

		for (int i = 0; i < flyCoinX.length; i++) {
			flyCoins.add(new Coin(flyCoinX[i], flyCoinY[i] + 30));
		}
	}

	void onAssetsLoaded() {
		pet.setAnimation("idle0", true);
		pet.setSize(0.45f * PET_SCALE);
		// Jump_Bone positions the carried bucket in draw.
		jumpBone = pet.spine.getSkel().findBone("Jump_Bone");
		for (Friend f : friends)
			f.onAssetsLoaded();
		// Clears held pointers so no movement carries over from before loading.
		input.rightPointer = input.leftPointer = input.upPointer = -1;
		camHandler.setValues(bounds.x + bounds.width / 2, 300);
		camHandler.update();
		input.setActive(Input.MOVEMENT);

		cannon = new SpineObject(g, cannonD);
		cannon.setPosition(80, 75);
		cannon.setAnimation("idle", true);
		cannon.setListener(new SpineListener() {
			@Override
			public void onEvent(String name) {
				// The event fires the local pet if it is inside; otherwise, in multiplayer, it
				// fires each friend flagged as inCannon.
				if (name.equals("fire")) {
					if (inCannon) {
						firePet();
					} else if (multiplayer) {
						for (Friend f : friends) {
							if (f.inCannon)
								f.firePet();
						}
					}
				}
			}
		});
	}

	@Override
	public void dispose() {
		pvp.disconnect();
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}

	@Override
	public void leave() {
		// Unlike dispose, this keeps the asset manager and starts a transition away from the room.
		pvp.disconnect();
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	void jump() {
		// At most two jumps until updateVerticalMovement detects landing and resets timesJumped.
		if (timesJumped >= 2) {
			return;
		}

		lastMovedT = 0;

		input.onPressedButton(Button.UP);
		// Animation
		if (MathUtils.randomBoolean(0.25f)) {
			g.playSound(
					a.jumpS[MathUtils.random(a.jumpS.length - 1)],
					0.5f);
			pet.setAnimation("jump_mouth", 4, false);
		} else {
			pet.setAnimation("jump", 4, false);
		}

		// Clearing the pointer means a held up button jumps once rather than every frame.
		input.upPointer = -1;
		onGround = false;
		velY = JUMP_FORCE;
		timesJumped++;
		sendUnreliable(Multi.JUMP, playerIndex,
				(int) bounds.x, (int) bounds.y);
	}

	/**
	 * There are two passes: the world through the camera, then the UI in a fixed 800x480
	 * projection. Within each pass, draw order sets depth.
	 */
	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.begin();

		// The floor and wall tiles are opaque, so blending is off for them. Eight 289-wide tiles
		// cover x 0 to 2312.
		b.disableBlending();
		for (int i = 0; i < 8; i++) {
			b.draw(floorT, i * 289, 0);
			b.draw(wallT, i * 289, 277);
		}
		b.draw(bathroomR, 2424, 0);
		b.draw(kitchenR, -962, 0);

		b.enableBlending();
		b.draw(windowR, 115, 570);
		b.draw(windowR, 1482, 570);
		b.draw(windowR, 2028, 570);

		for (int i = 0; i < dancemachines.size; i++)
			dancemachines.get(i).draw();

		m.drawTexture(discoGlareR, 1850, 520, 1, discoRotation);
		m.drawTexture(discoBallR, 1850, 520, discoFlipX, discoFlipY, 1, 0);
		m.drawTexture(discoTetherR, 1850, 660);
		b.draw(ballR, 1277, 245);
		b.draw(hoopR, 1315, 475);

		b.draw(stageR, 310, 200);
		b.draw(logoR, 1300, 24);
		b.draw(balloonsR, 48, 407);
		b.draw(lockersR, 59, 200);
		bandPet[0].draw(570, 370, delta);
		bandPet[1].draw(796, 390, delta * 0.90f);
		bandPet[2].draw(946, 340, delta * 0.90f);
		b.draw(trumpetR, 504, 325);
		b.draw(drumsR, 676, 305);
		b.draw(banjoR, 916, 322);

		cupcakes.draw();
		// The pet is drawn under the friends while dancing and over them otherwise, and not at all
		// while in the cannon or during cupcakes.
		if (dancing) {
			drawMoy();
		}
		drawFriends();

		if (!inCannon && !cupcakes.active && !dancing)
			drawMoy();

		if (!usingBucket) {
			b.draw(bucketR, 3071, 130);
		} else {
			// 0.405 equals the pet size 0.45 * PET_SCALE set in onAssetsLoaded, so the bucket
			// follows the scaled jump bone.
			m.drawTexture(
					bucketR,
					bounds.x + bounds.width / 2
							+ (jumpBone.getX() * 0.405f),
					bounds.y + 80 + (jumpBone.getY() * 0.405f));
		}

		for (Drop d : drops)
			d.draw();

		cannon.draw();
		coinManager.draw();

		float petX = bounds.x + bounds.width / 2;
		if (chatBubbleT > 0) {
			// chatBubbleT starts at 3, so the bubble stays opaque for two seconds and fades over
			// the last; at 0.5 it is half transparent.
			b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
			m.drawTexture(chatBubbleR, petX + 60, bounds.y + 90);
			m.drawTexture(chatR[chatDisplayCategory][chatSubject], petX + 60,
					bounds.y + 98);
			b.setColor(Color.WHITE);
		}

		for (Coin c : flyCoins)
			c.draw();

		// The front wall pieces are drawn last in the world pass at 70% alpha, over the pet and
		// props.
		b.setColor(1, 1, 1, 0.7f);
		b.draw(wallFrontR, -112, 0);
		b.draw(wallFrontR, 2312, 0);
		b.setColor(Color.WHITE);
		b.end();
		// Switches to fixed screen coordinates for the UI, where all the button circles live.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		cupcakes.drawUI();

		drawUIButtons();
		g.drawCoins(0, -58);
		input.draw();
		if (canDance || canUseCannon || canPickupBucket || canUseCupcakes) {
			m.drawTexture(interactR, multiFeatureCirc.x, multiFeatureCirc.y);
		}
		if (dancing || cupcakes.active) {
			m.drawTexture(exitR, multiFeatureCirc.x, multiFeatureCirc.y);
		}

		if (multiplayer) {
			// The arrows bob 10 units around x 760 and x 40; the left one is half a cycle out of
			// phase and mirrored.
			if (friendOutsideBounds(RIGHT))
				m.drawTexture(pvpArrowR, 800 - 40
						+ (MathUtils.cosDeg(pvpArrowDeg) * 10), 240);
			if (friendOutsideBounds(LEFT))
				m.drawTexture(pvpArrowR, 40
						+ (MathUtils.cosDeg(pvpArrowDeg + 180) * 10), 240,
						true, false, 1, 0);
			m.drawTexture(pvpDisconnectR, pvpCirc.x, pvpCirc.y);

			// The chat button hides whenever an interaction is available or running. Its scale and
			// spin follow moveTween; at 72.5 of 145 it is drawn at half size and rotated 180
			// degrees.
			if (!inCannon && !cannonFlying
					&& !(dancing || cupcakes.active || canDance || canUseCannon
							|| canPickupBucket || canUseCupcakes)) {
				m.drawTexture(pvpChatR, multiFeatureCirc.x,
						multiFeatureCirc.y,
						Math.max(0, moveTween.getValue() / TWEEN_DST),
						(moveTween.getValue() / TWEEN_DST) * 360);
			}
		} else if (!pvp.isConnected())
			m.drawTexture(pvpConnectR, pvpCirc.x, pvpCirc.y,
					1 + g.iconPulse, 0);
		else if (multiplayerSearch) {
			m.drawTexture(pvpDisconnectR, pvpCirc.x, pvpCirc.y);

			drawMultiplayerSearch();
		} else
			m.drawTexture(pvpFriendR, pvpCirc.x, pvpCirc.y);

		drawChat();
		b.end();
	}

	private void drawUIButtons() {
		// The exit button scales with whichever tween is showing, so it shrinks and spins during
		// each half of a toggle.
		float t = ((chatOpen()) ? chatTween : moveTween).getValue() / TWEEN_DST;

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, t, -360
				* t);
	}

	private void drawMultiplayerSearch() {
		m.drawTexture(globeR, 400, 420);

		magDeg -= 150 * delta;
		m.drawTexture(magnifyGlassR, 400 + (MathUtils.cosDeg(magDeg) * 10),
				415 + (MathUtils.sinDeg(magDeg) * 10));

		a.font.getData().setScale(0.3f);
		a.font.setColor(Color.WHITE);
		searchStringT -= delta;
		// Every 0.55 s the dot count goes 1, 2, 3, 0. The text changes to "Connecting" when
		// playersConnected() is 4.
		if (searchStringT < 0) {
			searchStringT = 0.55f;
			searchStringDots++;
			if (searchStringDots > 3)
				searchStringDots = 0;
		}
		String dots = (pvp.playersConnected() == 4) ? "Connecting"
				: "Searching";
		for (int j = 0; j < searchStringDots; j++)
			dots += ".";
		a.font.draw(b, dots, 325, 382);
	}

	private void drawChat() {
		if (!chatOpen())
			return;
		m.drawTexture(pvpMoveR, multiFeatureCirc.x, multiFeatureCirc.y,
				chatTween.getValue() / TWEEN_DST, (chatTween.getValue() / TWEEN_DST) * 360);

		// The offset slides the chat panel. At chatTween 0 it sits 145 below its place, and at 145
		// it is in position.
		float offset = chatTween.getValue() - TWEEN_DST;
		// Inactive tabs are drawn before the bar and the active tab after it, so only the active
		// tab overlaps the bar. Tabs are 120 apart from x 20, with icons centred 51.5 in.
		for (int i = 0; i < chatCatR.length; i++) {
			if (i != chatCategory) {
				b.draw(tabR, 20 + (i * 120), 136 - a.h(tabR) + offset);
				m.drawTexture(chatCatR[i], 20 + (i * 120) + 51.5f, 115
						+ offset);
			}
		}
		b.draw(chatBarR, 0, offset);
		b.draw(tabActiveR, 20 + (chatCategory * 120),
				136 - a.h(tabActiveR) + offset);
		m.drawTexture(chatCatR[chatCategory], 20 + (chatCategory * 120)
				+ 51.5f, 115 + offset);

		// Emojis, symbols, text etc.
		for (int i = 0; i < chatR[chatCategory].length; i++) {
			m.drawTexture(chatBubbleR, (i * 100) + 50 + input.menuPos, 50
					+ offset);
			m.drawTexture(chatR[chatCategory][i], (i * 100) + 50
					+ input.menuPos, 58 + offset);
		}
	}

	private void drawMoy() {
		// The animation delta is scaled by BUCKET_BOOST to match the faster walk.
		pet.draw(bounds.x + bounds.width / 2, bounds.y, delta
				* (usingBucket ? BUCKET_BOOST : 1));
	}

	private void drawFriends() {
		if (!multiplayer)
			return;

		for (Friend f : friends) {
			if (f.active)
				f.draw();
		}
	}

	public void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(cupcakes.targetRect.x, cupcakes.targetRect.y,
				cupcakes.targetRect.width, cupcakes.targetRect.height);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.8f);
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.5f);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}


	// ################ PVP METHODS
	boolean friendOutsideBounds(int dir) {
		for (Friend f : friends) {
			if (f.active) {
				if (dir == 0
						&& f.pet.spine.getX() > camHandler.getCam().position.x
								+ (camHandler.getZoom() * 460)) {
					return true;
				} else if (dir == 1
						&& f.pet.spine.getX() < camHandler.getCam().position.x
								- (camHandler.getZoom() * 460)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both send methods do nothing outside multiplayer, so callers need not check. Messages follow
	 * the form code, playerIndex, data.
	 */
	public void sendReliable(int... nums) {
		if (!multiplayer)
			return;
		pvp.sendReliable(HighschoolEncoding.encodeMessage(nums));
	}

	public void sendUnreliable(int... nums) {
		if (!multiplayer)
			return;
		pvp.sendUnreliable(HighschoolEncoding.encodeMessage(nums));
	}

	public void onMessageReceived(int[] nums) {
		if (nums == null || nums.length == 0)
			return;
		int code = nums[0];
		// Any message except PLAYER_LEFT puts the room into multiplayer mode and ends the search.
		if (code != Multi.PLAYER_LEFT) {
			enableMultiplayer();
		}
		if (code == Multi.ON_PEER_CONNECTED) {
			// The initial state is sent only once the number of ON_PEER_CONNECTED messages reaches
			// pvp.playersPingedBack(); earlier ones just count.
			peersConnected++;
			if (peersConnected < pvp.playersPingedBack())
				return;

			playerIndex = pvp.getPlayerIndex();
			g.playSound(a.roomConnectS, 1);
			g.unlockAchievement("CgkIh6vIjMAWEAIQCg");

			sendReliable(Multi.INITIAL_POSITION, playerIndex, (int) bounds.x,
					(int) bounds.y);
			// Hygiene is sent as an integer percentage; for example, 0.87 becomes 87.
			sendReliable(Multi.APPEARENCE, playerIndex, g.pet.mood,
					(int) (g.pet.getHygiene() * 100), g.pet.shirt,
					g.pet.glasses, g.pet.hat, g.pet.beard,
					g.pet.skin, g.pet.pupils);

			if (usingBucket)
				sendReliable(Multi.HS_BUCKET, playerIndex);
			// Any running dance or cupcake session is ended when a game starts.
			if (dancing) {
				for (int i = 0; i < 4; i++) {
					DanceMachine machine = dancemachines.get(i);
					if (machine.active)
						machine.stopDancing();
				}
			}
			if (cupcakes.active) {
				cupcakes.exit();
			}

			sendName();
		} else if (code == Multi.HS_CUPCAKE_THROW) {
			// Six elements are required because nums[5] is read.
			if (nums.length > 5)
				cupcakes.throwFriendCupcake(nums[2], nums[3], nums[4], nums[5]);
		} else if (code == Multi.APPEARENCE) {
			// shirt on/off | glasses | hat | beard | shirt color
			// | glasses color | hat color | beard color | skin color
			sendReliable(Multi.APPEARENCE_EXTRA,
					playerIndex,
					(g.pet.shirtVisible) ? 1 : 0,
					(g.pet.glassesVisible) ? 1 : 0,
					(g.pet.hatVisible) ? 1 : 0,
					(g.pet.beardVisible) ? 1 : 0,
					Color.rgba8888(pet.shirtColor),
					Color.rgba8888(g.pet.glassesColor),
					Color.rgba8888(g.pet.hatColor),
					Color.rgba8888(g.pet.beardColor),
					Color.rgba8888(g.pet.skinColor));
			onMessageToFriend(nums);
		} else if (nums.length > 1) {
			onMessageToFriend(nums);
		}
	}

	private void enableMultiplayer() {
		multiplayerSearch = false;
		multiplayer = true;
	}

	private void sendName() {
		// Non-ASCII characters are removed, and each remaining character becomes one int after the
		// NAME code and the index. For example, "Ab1" gives [NAME, index, 65, 98, 49]. An empty
		// name sends only the two header values.
		String name = g.name.replaceAll("[^\\x00-\\x7F]", "");
		int[] message = new int[name.length() + 2];
		message[0] = Multi.NAME;
		// Send name (char by char)
		message[1] = playerIndex;
		for (int i = 2; i < message.length; i++) {
			message[i] = name.charAt(i - 2);
		}
		sendReliable(message);
	}

	public void onDisconnected() {
		peersConnected = 0;
		multiplayerSearch = false;
		multiplayer = false;
		// The cannon flag is cleared here unless the local pet is inside, since a friend may have
		// been holding the cannon.
		if (!inCannon)
			cannonBeingUsed = false;
		deActivateFriends();
	}

	void onMessageToFriend(int... nums) {
		if (nums == null || nums.length < 2)
			return;
		int index = nums[1];
		// Every friend whose index equals nums[1] receives the message.
		for (int i = 0; i < friends.size; i++) {
			Friend f = friends.get(i);
			if (f.index == index) {
				f.onPvPMessage(nums);
			}
		}
	}

	void deActivateFriends() {
		for (int i = 0; i < friends.size; i++) {
			Friend f = friends.get(i);
			f.active = false;
		}
	}

	void displayChatMessage(int index) {
		// Shows the bubble for 3 s with the current category and sends the choice to peers.
		chatBubbleT = 3;
		chatDisplayCategory = chatCategory;
		chatSubject = index;
		sendUnreliable(Multi.CHAT, playerIndex, chatCategory, index);
	}

	boolean chatOpen() {
		return chatTween.getValue() > 0;
	}

	void toggleChat() {
		// Re-entry is blocked until the second tween's callback, 0.6 s after starting.
		if (tweening)
			return;
		tweening = true;
		// The movement controls count as shown only when moveTween is exactly at TWEEN_DST, so a
		// call made while moving back returns to movement.
		boolean open = moveTween.getValue() == TWEEN_DST;
		if (!open) {
			input.resetPointers();
		}

		input.setActive(open ? Input.CHAT : Input.MOVEMENT);
		// The visible set shrinks to 0 over 0.3 s, then the other grows to TWEEN_DST after a 0.3 s
		// delay; chatOpen() depends on chatTween being above 0.
		Tween.to(open ? moveTween : chatTween, 0, TWEEN_DURATION).target(0)
				.ease(TweenEquations.easeInQuint).start(m.tweenManager);
		Tween.to(open ? chatTween : moveTween, 0, TWEEN_DURATION)
				.target(TWEEN_DST)
				.delay(TWEEN_DURATION)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						tweening = false;
					}
				}).ease(TweenEquations.easeOutQuint).start(m.tweenManager);
	}

	/**
	 * A pooled falling drop. Every field is set in initiate, so reset needs to do nothing.
	 */
	class Drop implements Pool.Poolable {
		float velY, targetY;
		Circle bounds = new Circle();
		float scaleY, speedMod;
		boolean active;

		void initiate(float x, float y) {
			active = true;
			bounds.set(x, y, 2);
			// MathUtils.random(int, int) is inclusive, so drops stop at a whole-number height from
			// 60 to 213.
			targetY = MathUtils.random(60, 213);
			scaleY = 1;
			speedMod = 1;
			velY = 0;
		}

		void update() {
			// Speed grows by 1500 per second until it reaches 300.
			if (velY < 300) {
				velY += delta * 60 * GRAVITY;
			}
			bounds.y -= velY * delta * speedMod;
			// Below its target, a drop slows to 15% speed and shrinks vertically at 5 per second,
			// vanishing after about 0.2 s.
			if (bounds.y < targetY) {
				scaleY -= delta * 5;
				speedMod = 0.15f;
				if (scaleY < 0)
					active = false;
			}

			// A drop is caught only while the bucket is carried. Each catch is worth 2 coins,
			// credited to g and shown by coinManager.
			if (usingBucket && Intersector.overlaps(bounds, bucketBounds)) {
				active = false;
				coinManager.addCoins(2, bounds.x, bounds.y);
				g.addCoins(2);
				g.playSound(a.coinS);
			}
		}

		void draw() {
			m.drawTexture(dropR, bounds.x, bounds.y, 1, Math.max(0, scaleY), 0);
		}

		@Override
		public void reset() {
		}
	}

	/**
	 * One of the coins laid along the cannon flight path; it can be collected by any overlap with
	 * the player's bounds.
	 */
	class Coin {
		Circle coinBounds = new Circle();
		boolean active = true;
		float scale;

		Coin(float x, float y) {
			coinBounds.set(x, y, 20);
		}

		void update() {
			if (scale < 1) {
				// Grows in over one second and stays at full size.
				scale += delta;
				if (scale > 1)
					scale = 1;
			}
			// active turns false on collection, so a coin pays only once.
			if (active && Intersector.overlaps(coinBounds, bounds)) {
				g.addCoins(1);
				g.playSound(a.coinS);
				coinManager.addCoins(1, coinBounds.x, coinBounds.y);
				active = false;
			}
		}

		void draw() {
			if (active) {
				m.drawTexture(a.coinR[0], coinBounds.x, coinBounds.y,
						scale, 0);
			}
		}
	}

	/**
	 * Equal to the initial bounds.y, so the pet starts standing.
	 */
	static final float GROUND = 170;
	static final int MUSIC = 29;
	static final String[] arrowSound = { "l", "d", "u", "r" };

	static final float RUN_SPEED = 260;
	static final float BUCKET_BOOST = 1.6f;
	static final float PET_SCALE = 0.9f;
	boolean inCannon, isTouched, justTouched, cannonBeingUsed;
	float x, y, delta;
	float velY, velX;
	int timesJumped;
	Pet pet;
	float absDeltaX, absDeltaY, playerDeltaX, playerDeltaY, prevSkelX,
			prevSkelY;
	/**
	 * Both are scaled by delta * 60, so GRAVITY is a per-frame amount at 60 frames per second.
	 */
	final static float JUMP_FORCE = 550, GRAVITY = 25;
	Texture floorT, wallT;
	TextureRegion discoGlareR, discoTetherR, bathroomR, ballR, logoR,
			balloonsR, lockersR, interactR, trumpetR, cannonR, discoBallR,
			hoopR, stageR, drumsR, banjoR, wallFrontR, windowR, bucketR,
			danceLineR, ropeR, kitchenR, symbolR[] = new TextureRegion[14],
			textR[] = new TextureRegion[8], emojiR[] = new TextureRegion[10],
			subjectR[] = new TextureRegion[5], flagR[] = new TextureRegion[14],
			cupcakeR[] = new TextureRegion[3],
			chatR[][] = new TextureRegion[][] { emojiR, subjectR, symbolR,
					textR, flagR }, chatCatR[] = new TextureRegion[5],
			danceArrowR[] = new TextureRegion[4], exitR, magnifyGlassR,
			globeR, pvpDisconnectR, pvpConnectR, pvpFriendR, pvpRandomR,
			pvpArrowR, powerbarR, powerbarFrontR, chatBubbleR, powerbarBackR,
			dropR, dancemachineR, targetR, pvpChatR, pvpMoveR, chatBarR, tabR,
			tabActiveR;

	/**
	 * These circles are in 800x480 screen space.
	 */
	Circle exitCirc = new Circle(750, 440, 40),
			pvpCirc = new Circle(660, 440, 35),
			multiFeatureCirc = new Circle(750, 170, 35);
	Rectangle bounds = new Rectangle(1100, 170, 55, 85),
			bucketBounds = new Rectangle(0, 0, 56, 25);
	static final int MAX_X = 3274, MIN_X = -962;

	ShapeRenderer debug;
	int peersConnected, playerIndex;
	OrthographicCamera cam;
	Input input;
	AssetManager manager;
	float pvpArrowDeg, searchStringT;
	boolean multiplayerSearch, multiplayer, onGround,
			tweening, canDance, dancing, cannonFlying, usingBucket,
			canPickupBucket, canUseCannon, canUseCupcakes;
	int searchStringDots;
	int danceMachineIndex;
	float magDeg;
	float interractCD;
	Tweenable chatTween, moveTween;
	/**
	 * TWEEN_DST is the fully shown value of each tween, and TWEEN_DURATION is each half of a
	 * toggle.
	 */
	static final float TWEEN_DST = 145, TWEEN_DURATION = 0.3f;
	PvPCommunicator pvp;
	CamHandler camHandler;
	Cupcakes cupcakes;
	Array<DanceMachine> dancemachines = new Array<DanceMachine>();
	CoinManager coinManager;
	Array<Friend> friends = new Array<Friend>();
	ObjectShaker hoopShaker;
	SpineObject cannon;
	SkeletonData cannonD;
	Bone jumpBone;
	float petRotation, spawnDropT, discoFlipT, discoRotation;
	Sound cannonS, splatS;
	Sound[] symbolSound = new Sound[4];
	int chatCategory, chatSubject, chatDisplayCategory, discoFlipTurn;
	float chatBubbleT;
	/**
	 * The entries are paired by index, giving eleven drop spawn points above the bathroom area.
	 */
	float[] dropSpawnX = new float[] { 2475, 2574, 2537, 2644, 2780, 2798,
			2832, 2880, 2979, 3122, 3215 }, dropSpawnY = new float[] { 576,
			579, 629, 640, 639, 574, 593, 628, 636, 639, 660 },

	flyCoinX = new float[] { 345, 542, 736, 927, 1115, 1302, 1485, 1667, 1844,
			2020, 2194, 2363 },

	flyCoinY = new float[] { 237, 327, 401, 457, 497, 521, 527, 517, 491, 447,
			387, 314 };
	Array<Coin> flyCoins = new Array<Coin>();
	Array<Drop> drops = new Array<Drop>();
	boolean discoFlipX, discoFlipY;
	/**
	 * Reuses Drop objects between spawns instead of allocating new ones.
	 */
	private final Pool<Drop> dropPool = new Pool<Drop>() {
		@Override
		protected Drop newObject() {
			return new Drop();
		}
	};
	Vector3 mouse = new Vector3();
	protected static final String folder = "rooms/highschool";
	Pet[] bandPet = new Pet[3];
	float lastMovedT;
}
