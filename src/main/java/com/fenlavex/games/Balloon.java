/*
 * Runs a scrolling balloon minigame on a 480x800 camera. The pet's balloon stays at a fixed height
 * and is steered sideways by touches on the left or right half of the screen. Wall pieces on both
 * sides, plus coins and floating islands, scroll downward each frame and test the balloon's seven
 * collision points themselves. load() resets the round, picks one of two themes and queues assets,
 * and update() only polls the asset manager until loading finishes. A collision calls gameOver(),
 * which starts the transition whose completion listener calls reset() to rebuild the walls and
 * show the instructions again.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Balloon extends AppHandler {

	Random gen = new Random();

	final static String folder = "balloon";

	/**
	 * World size; touch x is scaled into this width, and right wall pieces are placed flush
	 * against it.
	 */
	final static int WIDTH = 480;
	final static int HEIGHT = 800;

	/**
	 * Wall piece shapes, stored in Terrain.type: LOW, MID and HIGH are flat 100-tall rectangles,
	 * and the others are 200-tall ramps between the three levels.
	 */
	static final int LOW = 0;
	static final int LOW_MID = 1;
	static final int MID = 2;
	static final int MID_HIGH = 3;
	static final int MID_LOW = 4;
	static final int HIGH = 5;
	static final int HIGH_MID = 6;

	static final int MUSIC = 7;

	OrthographicCamera cam;
	float delta;

	Transition transition;
	ObjectShaker shaker;

	boolean isTouched;
	boolean justTouched;
	float x;
	float y;

	/**
	 * Buttons on the instructions panel: play hides the panel and close leaves the minigame.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);

	AssetManager manager;

	TextureRegion[] terrainLeftR = new TextureRegion[5];
	TextureRegion[] terrainRightR = new TextureRegion[5];
	TextureRegion backgroundR;
	TextureRegion instructionsR;
	TextureRegion islandR;
	TextureRegion balloonR;

	Sound crashS;

	// Pet info
	float posX;
	/**
	 * Assigned only in the constructor, so the balloon's base height stays at 100 while the world
	 * scrolls past it.
	 */
	float posY;
	float rotation;
	/**
	 * Horizontal speed in pixels per second, clamped to plus or minus 200; rotation is derived
	 * from it every frame.
	 */
	float speed;

	// Game Mechanics
	boolean inSpace;
	boolean instructions;
	boolean gameOver;
	/**
	 * Seconds left before spawnIsland may place another island.
	 */
	float spawnIslandCD;
	float createCoinsCD;
	/**
	 * Coins still to place in the current batch, one per re-typed wall piece.
	 */
	int coinsToCreate;
	boolean createCoinsLeft;
	float timePlayed;
	/**
	 * Topmost piece of each wall; the next re-typed piece on that side stacks on top of it.
	 */
	Terrain lastChangedLeft;
	Terrain lastChangedRight;
	/**
	 * Most recently re-typed piece, which spawnIsland tries to pair with a piece on the opposite
	 * wall.
	 */
	Terrain terrainToSpawnIsland;
	/**
	 * Instructions panel opacity from 0 to 1; the exit button uses its inverse.
	 */
	float instrAlpha;

	Circle exitCirc = new Circle(443, 660, 34);

	/**
	 * Seven world-space points on the balloon outline that wall pieces and islands test for
	 * collisions.
	 */
	Vector2[] collisionPoint = new Vector2[7];
	/**
	 * Used only for coin pickup, not for crashes.
	 */
	Circle balloonBounds = new Circle();

	Array<Terrain> terrain = new Array<Terrain>();
	Array<BalloonCoin> coins = new Array<BalloonCoin>();
	Array<Island> islands = new Array<Island>();

	ParticleEffect trail;

	public Balloon(Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();
		debug.setAutoShapeType(true);

		manager = new AssetManager();
		shaker = new ObjectShaker();

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		trail = new ParticleEffect();
		trail.load(Gdx.files.internal("particles/balloonTrail"),
				Gdx.files.internal("particles"));

		for (int i = 0; i < collisionPoint.length; i++) {
			collisionPoint[i] = new Vector2();
		}

		posY = 100f;
	}

	/**
	 * Fades the panel at 2 per second, so a full fade takes half a second. Buttons respond only
	 * once alpha reaches 0.95, which ignores taps while the panel is still fading.
	 */
	void updateInstructions() {

		if (instructions && instrAlpha < 1f) {
			instrAlpha += 2f * delta;
			if (instrAlpha > 1f) {
				instrAlpha = 1f;
			}
		}
		
		if (!instructions && instrAlpha > 0f) {
			instrAlpha -= 2f * delta;
			if (instrAlpha < 0f) {
				instrAlpha = 0f;
			}
		}


		if (justTouched && instrAlpha >= 0.95f) {

			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}

		}

	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	/**
	 * Attached to the game-over transition started with id 0; when it completes the round is
	 * rebuilt.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	/**
	 * lastChanged and coinsToCreate are cleared before the walls are rebuilt, so stacking starts
	 * at y 0 and the new pieces carry no coins. The 20 pieces are built in first-run mode, so all
	 * are LOW: pieces 0 to 9 form the left wall at y 0, 100 … 900, and the rest form the right
	 * wall, both taller than the 800 screen.
	 */
	void reset() {
		lastChangedRight = null;
		lastChangedLeft = null;
		terrainToSpawnIsland = null;
		gameOver = false;
		trail.reset();
		speed = 0f;
		instrAlpha = 1f;
		instructions = true;
		spawnIslandCD = 5f;
		islands.clear();
		timePlayed = 0f;
		coins.clear();
		coinsToCreate = 0;
		createCoinsCD = 0f;
		terrain.clear();
		for (int i = 0; i < 20; i++) {
			terrain.add(new Terrain(i < 10, true));
		}
		rotation = 0f;
		// Centers the balloon: 480 / 2 = 240.
		posX = WIDTH / 2;
		updateCollisionPoints();
	}

	@Override
	public void update(float delta) {

		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;

		x = g.m.x;
		y = g.m.y;

		// While assets load, no game state advances.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		shaker.update(delta);

		transition.update(delta);

		// Gameplay only advances while the round is running and the instructions are closed.
		if (!gameOver && !instructions) {

			timePlayed += delta;

			// Once a batch is used up, a 1.5 to 3 second cooldown runs, then 3 to 5 new coins are
			// queued for placement by changeType.
			if (coinsToCreate <= 0) {
				createCoinsCD -= delta;
				if (createCoinsCD < 0f) {
					coinsToCreate = MathUtils.random(3, 5);
					createCoinsCD = MathUtils.random(1.5f, 3f);
					createCoinsLeft = MathUtils.randomBoolean();
				}
			}

			int left = -1;
			int right = -1;

			// Checks up to five pointers. The last one touching each half wins. Holding both
			// halves matches neither branch below, so speed is held.
			for (int i = 0; i < 5; i++) {

				// Converts screen x to world x, e.g. a raw 810 on a 1080-pixel-wide screen gives
				// 360, which is the right half.
				float touchX = (Gdx.input.getX(i) * (float) WIDTH)
						/ Gdx.graphics.getWidth();

				if (Gdx.input.isTouched(i)) {
					if (touchX > WIDTH / 2)
						right = i;
					else
						left = i;
				}

			}

			// Accelerates at 350 px/s², so going from rest to the 200 cap takes about 0.57 s.
			int maxSpeed = 200;

			if (left > -1 && right == -1) {
				speed -= delta * 350f;
				if (speed < -maxSpeed)
					speed = -maxSpeed;
			} else if (right > -1 && left == -1) {
				speed += delta * 350f;
				if (speed > maxSpeed)
					speed = maxSpeed;
			}

			// With no touch, speed decays toward zero at the same rate and is clamped so it cannot
			// overshoot past zero.
			if (left == -1 && right == -1) {

				if (speed > 0f) {
					speed -= delta * 350f;
					if (speed < 0) {
						speed = 0f;
					}
				}

				if (speed < 0f) {
					speed += delta * 350f;
					if (speed > 0f) {
						speed = 0f;
					}
				}

			}

			posX += speed * delta;

			spawnIslandCD -= delta;

			// Tilts against the motion: a speed of 200 gives -20 degrees.
			rotation = -speed / 10f;

			// Places the trail 58 px below the pivot (posX, posY + 125) along the rotated down
			// axis, the same pivot used to draw the balloon.
			trail.setPosition(posX + (MathUtils.cosDeg(rotation - 90f) * 58f),
					posY + 125f + (MathUtils.sinDeg(rotation - 90f) * 58f));
			trail.update(delta);

			// Pickup circle 175 above the base, shifted ahead by 8% of speed, e.g. 16 px at full
			// speed.
			balloonBounds.set(posX + speed * .08f, posY + 175f, 40f);

			// Scroll distance this frame: 250 px/s plus 2 px/s per second played, capped at +200
			// after 100 s. E.g. at delta 1/60 the start gives round(4.17) = 4 px and the cap gives
			// round(7.5) = 8 px.
			int diff = MathUtils
					.round((250f + Math.min(timePlayed * 2f, 200f)) * delta);

			// Walls update first, so a piece re-typed this frame is already the island candidate
			// below.
			for (Terrain t : terrain) {
				t.update(diff);
			}

			if (terrainToSpawnIsland != null) {
				spawnIsland();
			}

			// Reverse iteration keeps removeIndex from skipping elements.
			for (int i = coins.size - 1; i >= 0; i--) {
				BalloonCoin c = coins.get(i);
				c.update(diff);

				if (c.collected || c.bounds.y < -100) {
					coins.removeIndex(i);
				}

			}

			for (int i = islands.size - 1; i >= 0; i--) {
				Island island = islands.get(i);
				island.update(diff);

				if (island.posY < -100) {
					islands.removeIndex(i);
				}

			}

			// The checks above used last frame's points; these are refreshed for the next frame.
			updateCollisionPoints();

		}

		// The exit button works whenever the instructions are hidden, including after game over.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}

		updateInstructions();

	}

	/**
	 * Each point is a polar offset from the pivot (posX, posY + 125) at an angle relative to
	 * rotation, so the points turn with the balloon; e.g. at rotation 0, point 0 lies 84 px
	 * straight up at (posX, posY + 209).
	 */
	private void updateCollisionPoints() {
		collisionPoint[0].set(posX
				+ (MathUtils.cosDeg(rotation + 90f) * 84f), posY + 125f
				+ (MathUtils.sinDeg(rotation + 90f) * 84f));
		collisionPoint[1].set(posX
				+ (MathUtils.cosDeg(rotation + 70f) * 81f), posY + 125f
				+ (MathUtils.sinDeg(rotation + 70f) * 81f));
		collisionPoint[2].set(posX
				+ (MathUtils.cosDeg(rotation + 110f) * 81f), posY + 125f
				+ (MathUtils.sinDeg(rotation + 110f) * 81f));
		collisionPoint[3].set(posX
				+ (MathUtils.cosDeg(rotation + 140f) * 40f), posY + 125f
				+ (MathUtils.sinDeg(rotation + 140f) * 40f));
		collisionPoint[4].set(posX
				+ (MathUtils.cosDeg(rotation + 40f) * 38f), posY + 125f
				+ (MathUtils.sinDeg(rotation + 40f) * 38f));
		collisionPoint[5].set(posX
				+ (MathUtils.cosDeg(rotation - 64f) * 55f), posY + 125f
				+ (MathUtils.sinDeg(rotation - 64f) * 55f));
		collisionPoint[6].set(posX
				+ (MathUtils.cosDeg(rotation + 245f) * 55f), posY + 125f
				+ (MathUtils.sinDeg(rotation + 245f) * 55f));
	}

	@Override
	public void load() {
		// inSpace is picked after reset but before loadAssets, because the file names depend on
		// it.
		g.app = this;

		g.m.setOrientation(true);

		reset();

		inSpace = MathUtils.randomBoolean();

		loadAssets();
	}

	/**
	 * Setting loadingAssets makes update() call updateAssets() instead of running the game.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music7.mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load(
				"games/"
						+ folder
						+ "/"
						+ (inSpace ? "terrain2Left.png" : "terrainLeft.png"),
				Texture.class);
		manager.load(
				"games/"
						+ folder
						+ "/"
						+ (inSpace ? "terrain2Right.png" : "terrainRight.png"),
				Texture.class);
		manager.load("games/" + folder + "/crash.mp3", Sound.class);

	}

	/**
	 * manager.update() returns true once everything is loaded. Each terrain texture is then cut
	 * into five regions: 0 LOW, 1 MID, 2 HIGH, 3 the low-to-mid ramp and 4 the mid-to-high ramp;
	 * Terrain.draw flips 3 and 4 for descending ramps.
	 */
	private void updateAssets() {

		loadingProgress = manager.getProgress();

		if (manager.update()) {

			a.setMusic(manager.get("music/music7.mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder
					+ "/items.atlas", TextureAtlas.class);

			Texture terrainTextureLeft = manager.get("games/" + folder + "/"
					+ (inSpace ? "terrain2Left.png" : "terrainLeft.png"),
					Texture.class);
			terrainLeftR[0] = new TextureRegion(terrainTextureLeft, 0, 0, 70,
					100);
			terrainLeftR[1] = new TextureRegion(terrainTextureLeft, 80, 0, 140,
					100);
			terrainLeftR[2] = new TextureRegion(terrainTextureLeft, 230, 0,
					180, 100);
			terrainLeftR[3] = new TextureRegion(terrainTextureLeft, 420, 0,
					138, 200);
			terrainLeftR[4] = new TextureRegion(terrainTextureLeft, 570, 0,
					178, 200);

			Texture terrainTextureRight = manager.get("games/" + folder + "/"
					+ (inSpace ? "terrain2Right.png" : "terrainRight.png"),
					Texture.class);
			terrainRightR[0] = new TextureRegion(terrainTextureRight, 0, 0, 70,
					100);
			terrainRightR[1] = new TextureRegion(terrainTextureRight, 80, 0,
					140, 100);
			terrainRightR[2] = new TextureRegion(terrainTextureRight, 230, 0,
					180, 100);
			terrainRightR[3] = new TextureRegion(terrainTextureRight, 420, 0,
					138, 200);
			terrainRightR[4] = new TextureRegion(terrainTextureRight, 570, 0,
					178, 200);

			backgroundR = atlas.findRegion((inSpace ? "background1" : "background"));
			instructionsR = atlas.findRegion("instructions");
			islandR = atlas.findRegion((inSpace ? "island1" : "island"));
			balloonR = atlas.findRegion("balloon");

			crashS = manager.get("games/" + folder + "/crash.mp3", Sound.class);

			loadingAssets = false;

			g.pet.setSize(0.23f);
		}
	}

	/**
	 * Several points or pieces can hit in the same frame; the guard makes only the first start
	 * transition 0, the shake and the crash sound.
	 */
	private void gameOver() {
		if (gameOver)
			return;
		gameOver = true;
		transition.start(0);
		shaker.shake(1f, 5f);

		g.playSound(crashS, 1f);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {

		// Camera shake
		if (shaker.active) {
			cam.position.set(shaker.x + WIDTH / 2, shaker.y
					+ HEIGHT / 2, 0);
			cam.update();
		}

		b.setProjectionMatrix(cam.combined);

		b.begin();

		// Blending is off only for the background and turned back on before the layers that need
		// alpha.
		b.disableBlending();
		b.draw(backgroundR, 0f, 0f);
		b.enableBlending();

		trail.draw(b);

		// Draw order from back to front: coins, islands, walls, pet, then balloon.
		for (BalloonCoin c : coins) {
			c.draw();
		}
		for (Island island : islands) {
			island.draw();
		}
		for (Terrain t : terrain) {
			t.draw();
		}

		// Draw Pet
		float distanceOffsetVertical = 24f;

		// The pet sits 24 px along the rotated down axis from a point 102.115 above the base, so
		// it tilts with the basket.
		float petX = posX + (MathUtils.cosDeg(rotation - 90f) * distanceOffsetVertical);
		float petY = posY + 102.115f + (MathUtils.sinDeg(rotation - 90f) * distanceOffsetVertical);

		g.pet.moveEyesRandomly(delta);

		g.pet.setRotation(rotation);
		g.pet.draw(petX, petY, delta);

		// Drawn at half scale about an origin of (half width, 125); the world point (posX, posY +
		// 125) stays fixed, matching the trail and collision pivot.
		b.draw(balloonR, posX - a.w(balloonR) / 2f, 
				posY, a.w(balloonR) / 2f, 125f, a.w(balloonR), a.h(balloonR), 0.5f, 0.5f, rotation);

		g.renderFlyingCoins();

		drawDefaultUI();

		drawInstructions();

		b.end();

		// Called after b.end() because it begins its own batch for the game-over text.
		drawGameOver();

	}

	/**
	 * The anchor is the last re-typed piece. The first piece on the opposite wall whose vertical
	 * span contains the anchor's coin height is chosen. With no match the candidate is dropped.
	 * With a match but the wrong shapes, the candidate stays and is retried next frame until it is
	 * replaced.
	 */
	private void spawnIsland() {

		if (spawnIslandCD > 0f)
			return;

		float spawnIslandY = terrainToSpawnIsland.posY
				+ terrainToSpawnIsland.coinOffset.y;

		Terrain terrainToSpawnOn = null;

		for (Terrain t : terrain) {

			if (terrainToSpawnIsland == t)
				continue;
			if (terrainToSpawnIsland.left == t.left)
				continue;

			if (spawnIslandY > t.posY && spawnIslandY < t.posY + t.height) {
				terrainToSpawnOn = t;
				break;
			}

		}

		if (terrainToSpawnOn == null) {
			terrainToSpawnIsland = null;
			return;
		}

		// Islands appear only where both walls are low: LOW opposite LOW or MID, or MID opposite
		// LOW.
		if (terrainToSpawnIsland.type == LOW
				&& (terrainToSpawnOn.type == LOW || terrainToSpawnOn.type == MID)
				|| (terrainToSpawnIsland.type == MID && terrainToSpawnOn.type == LOW)) {

			// Spawn island
			float middle = terrainToSpawnOn.middlePointX
					+ (terrainToSpawnIsland.middlePointX - terrainToSpawnOn.middlePointX)
					/ 2;

			middle = (terrainToSpawnIsland.left ? (terrainToSpawnIsland.middlePointX + (terrainToSpawnOn.middlePointX - terrainToSpawnIsland.middlePointX)
					/ 2) : middle);

			// The island's x is the midpoint of the two pieces' middle points, jittered by up to
			// 20 px.
			islands.add(new Island(middle + MathUtils.random(-20f, 20f),
					spawnIslandY));

			spawnIslandCD = MathUtils.random(2.5f, 4.5f);
			terrainToSpawnIsland = null;

		}

	}

	private void drawGameOver() {
		transition.draw();

		if (gameOver) {

			b.begin();

			a.font.setColor(1f, 1f, 1f, 1f);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460f, WIDTH, Align.center, true);

			b.end();

		}
	}

	/**
	 * One piece of the left or right wall. The 20 pieces are recycled: a piece that has scrolled
	 * fully below the screen rolls a new shape and moves on top of its wall.
	 */
	class Terrain {
		int level;
		int type;
		float posX;
		float posY;
		float height;
		float middlePointX;
		Polygon polyBounds = new Polygon();
		Rectangle rectBounds = new Rectangle();
		Vector2 coinOffset = new Vector2();

		boolean left;

		TextureRegion texture[];

		Terrain(boolean left, boolean firstRun) {
			this.left = left;

			texture = (left ? terrainLeftR : terrainRightR);

			changeType(firstRun);
		}

		void changeType(boolean firstRun) {
			float width = 0;

			Terrain lastChanged = (left ? lastChangedLeft : lastChangedRight);

			// Starts from the level (0, 1 or 2) reached by the last piece on this side. The switch
			// below moves it at most one step.
			level = (lastChanged != null ? lastChanged.level : 0);

			// 30% chance the wall moves one level up or down.
			boolean changeLevel = MathUtils.randomBoolean(.3f);

			switch (level) {
			case 0:
				if (changeLevel) {
					type = LOW_MID;
					level = 1;
				} else {
					type = LOW;
				}
				break;
			case 1:
				if (changeLevel) {
					boolean up = MathUtils.randomBoolean();
					type = up ? MID_HIGH : MID_LOW;
					level = (up ? 2 : 0);
				} else {
					type = MID;
				}
				break;
			case 2:
				if (changeLevel) {
					type = HIGH_MID;
					level = 1;
				} else {
					type = HIGH;
				}
				break;
			}

			// While the instructions are visible or the walls are first built, pieces are forced
			// flat and low, so the round starts with an open corridor.
			if (instructions || firstRun) {
				type = LOW;
				level = 0;
			}

			// Bounds are in local coordinates, with a rectangle for flat pieces and a polygon for
			// ramps. coinOffset gives the anchor for coins and islands past the wall edge: a left
			// LOW piece gets middlePointX 0 + 120 − 20 = 100, and a right one sits at 410, giving
			// 410 − 120 + 70 + 20 = 380.
			switch (type) {
			case LOW:
				width = 70f;
				rectBounds.set(0f, 0f, width, 100f);
				coinOffset.set(120f, 50f);
				break;
			case LOW_MID:
				width = 138.2f;
				if (left)
					polyBounds.setVertices(new float[] { 0, 0, 70, 0, 140, 200,
							0, 200 });
				else
					polyBounds.setVertices(new float[] { 70, 0, 140, 0, 140,
							200, 0, 200 });
				coinOffset.set(155f, 100f);
				break;
			case MID:
				width = 140f;
				rectBounds.set(0f, 0f, width, 100f);
				coinOffset.set(190f, 50f);
				break;
			case MID_HIGH:
				width = 173.5f;
				if (left)
					polyBounds.setVertices(new float[] { 0, 0, 140, 0, 180,
							200, 0, 200 });
				else
					polyBounds.setVertices(new float[] { 40, 0, 180, 0, 180,
							200, 0, 200 });
				coinOffset.set(210f, 100f);
				break;
			case MID_LOW:
				width = 138.2f;
				if (left)
					polyBounds.setVertices(new float[] { 0, 0, 140, 0, 70, 200,
							0, 200 });
				else
					polyBounds.setVertices(new float[] { 0, 0, 140, 0, 140,
							200, 70, 200 });
				coinOffset.set(155f, 100f);
				break;
			case HIGH:
				width = 176.6f;
				rectBounds.set(0f, 0f, 180f, 100f);
				coinOffset.set(230f, 50f);
				break;
			case HIGH_MID:
				width = 173.5f;
				if (left)
					polyBounds.setVertices(new float[] { 0, 0, 180, 0, 140,
							200, 0, 200 });
				else
					polyBounds.setVertices(new float[] { 0, 0, 180, 0, 180,
							200, 40, 200 });
				coinOffset.set(210f, 100f);
				break;
			}

			if (flat(type))
				height = 100f;
			else
				height = 200f;

			// Left pieces sit flush at x 0 and right pieces at 480 minus width.
			posX = (left ? 0f : WIDTH - width);
			// Stacks directly on the previous top piece of the same wall, or starts at 0 for the
			// first one.
			posY = (lastChanged != null ? lastChanged.posY + lastChanged.height
					: 0);

			if (left) {
				middlePointX = posX + coinOffset.x - 20f;
			} else {
				middlePointX = posX - coinOffset.x + width + 20f;
			}

			if (coinsToCreate > 0) {
				coins.add(new BalloonCoin(middlePointX, posY + coinOffset.y));
				coinsToCreate--;
			}

			// Each re-typed piece replaces the previous island candidate.
			terrainToSpawnIsland = this;

			if (left)
				Balloon.this.lastChangedLeft = this;
			else
				Balloon.this.lastChangedRight = this;

		}

		/**
		 * Recycling is checked before moving, once the top edge is at or below 0. Every collision
		 * point is then tested against the rectangle or polygon, matching flat().
		 */
		void update(int diff) {
			if (posY <= -height) {
				changeType(false);
			}
			posY -= diff;

			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX, posY);

			for (int i = 0; i < collisionPoint.length; i++) {
				if (flat(type)) {
					if (rectBounds.contains(collisionPoint[i].x,
							collisionPoint[i].y)) {
						gameOver();
					}
				} else {
					if (polyBounds.contains(collisionPoint[i].x,
							collisionPoint[i].y)) {
						gameOver();
					}
				}
			}
		}

		/**
		 * MID_LOW and HIGH_MID reuse the ascending ramp regions, flipped vertically about their
		 * center.
		 */
		void draw() {
			switch (type) {
			case LOW:
				b.draw(texture[0], posX, posY);
				break;
			case LOW_MID:
				b.draw(texture[3], posX, posY);
				break;
			case MID:
				b.draw(texture[1], posX, posY);
				break;
			case MID_HIGH:
				b.draw(texture[4], posX, posY);
				break;
			case MID_LOW:
				b.draw(texture[3], posX, posY,
						a.w(texture[3]) / 2f,
						a.h(texture[3]) / 2f, a.w(texture[3]),
						a.h(texture[3]), 1f, -1f, 0f);
				break;
			case HIGH:
				b.draw(texture[2], posX, posY);
				break;
			case HIGH_MID:
				b.draw(texture[4], posX, posY,
						a.w(texture[4]) / 2f,
						a.h(texture[4]) / 2f, a.w(texture[4]),
						a.h(texture[4]), 1f, -1f, 0f);
				break;
			}
		}
	}

	/**
	 * Scrolls with the world. On overlap with balloonBounds it awards 3 coins, plays the coin
	 * sound and spawns 5 flying coins, and is removed in the same frame by Balloon.update.
	 */
	class BalloonCoin {
		float coinTime;
		int coinFrame;

		boolean collected;

		Circle bounds = new Circle();

		BalloonCoin(float x, float y) {
			bounds.set(x, y, 20f);
		}

		void update(float diff) {

			bounds.y -= diff;

			if (Intersector.overlaps(bounds, balloonBounds)) {

				collected = true;

				g.addCoins(3);

				g.playSound(a.coinS);

				for (int i = 0; i < 5; i++) {
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}

			}

			// Twenty frames advancing every 0.04 s give a 0.8 s animation loop.
			coinTime += delta;
			if (coinTime >= .04f) {
				coinTime = 0f;
				coinFrame++;
				if (coinFrame > 19) {
					coinFrame = 0;
				}
			}

		}

		void draw() {
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y,
					false, false, 1f, 0f);
		}

	}

	/**
	 * Island obstacle with a seven-vertex local outline, tested against every collision point.
	 */
	class Island {
		Polygon bounds = new Polygon();
		float posX;
		float posY;

		Island(float x, float y) {
			posX = x;
			posY = y;

			bounds.setVertices(new float[] { 18, 13, 43, 1, 74, 9, 92, 41, 92,
					64, 0, 64, 9, 31 });
		}

		void update(float diff) {
			posY -= diff;

			// Moves the outline's origin half the region's size left of and below posX, posY.
			bounds.setPosition(
					posX - a.w(islandR) / 2f, posY
							- a.h(islandR) / 2f);
			for (int i = 0; i < collisionPoint.length; i++) {
				if (bounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
					gameOver();
				}
			}
		}

		void draw() {
			m.drawTexture(islandR, posX, posY, false, false,
					1f, 0f);
		}
	}

	boolean flat(int type) {
		return (type == LOW || type == MID || type == HIGH);
	}

	// Debug
	ShapeRenderer debug;

	/**
	 * Draws, in translucent colors with its own world-size projection, filled circles for the
	 * pickup bounds, coins and collision points, then wall and island bounds as outlines.
	 */
	private void drawDebug() {

		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		debug.begin(ShapeRenderer.ShapeType.Filled);

		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.circle(balloonBounds.x, balloonBounds.y, balloonBounds.radius);

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		for (BalloonCoin c : coins) {
			debug.circle(c.bounds.x, c.bounds.y, c.bounds.radius);
		}

		for (int i = 0; i < collisionPoint.length; i++) {
			debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);
		}

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

		debug.set(ShapeRenderer.ShapeType.Line);
		for (Terrain t : terrain) {
			if (!flat(t.type)) {
				debug.polygon(t.polyBounds.getTransformedVertices());
			} else {
				debug.rect(t.rectBounds.x, t.rectBounds.y, t.rectBounds.width,
						t.rectBounds.height);
			}
		}

		for (Island island : islands) {
			debug.polygon(island.bounds.getTransformedVertices());
		}

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);

	}

	void drawDefaultUI() {
		
		// The exit button fades in as the instructions panel fades out.
		float exitAlpha = 1 - instrAlpha;

		b.setColor(1f, 1f, 1f, exitAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y,
				false, false, 1f, 0f);
		b.setColor(1f, 1f, 1f, 1f);
		
		g.drawCoins(-2, 165);
		
	}
	
	/**
	 * The panel is scaled by its alpha as well, so it shrinks about its center while fading;
	 * nothing is drawn once it is fully hidden.
	 */
	void drawInstructions() {

		if (instrAlpha == 0f)
			return;

		b.setColor(1f, 1f, 1f, instrAlpha);

		b.draw(instructionsR, 245f - a.w(instructionsR) / 2f,
				200f, a.w(instructionsR) / 2f,
				a.h(instructionsR) / 2f, a.w(instructionsR),
				a.h(instructionsR), instrAlpha, instrAlpha, 0f);

		b.setColor(1f, 1f, 1f, 1f);

	}

}
