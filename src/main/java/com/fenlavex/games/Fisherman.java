/*
 * A timed fishing mini-game screen. load() shows the instructions, resets the round and queues
 * assets, and update() only polls the AssetManager until every asset is ready. After that, each
 * frame scrolls the water, swings the rope, spawns fish, casts and reels the line, and scores the
 * caught fish. draw() renders the layers and recomputes hookBound, which Fish.update reads on the
 * following frame. hookedFish is set by the first overlapping fish and cleared when the line is
 * fully reeled in. When the timer runs out, gameOver() saves the record and starts a transition
 * whose listener calls reset().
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
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Fisherman extends AppHandler {

	// CONSTANTS
	static final float GAME_T_START = 10;

	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	static final int MUSIC = 26;
	static final String folder = "fisherman";

	/**
	 * Fires once the game-over transition finishes and starts a fresh round; the index is ignored.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int index) {
			reset();
		}
	};

	// OBJECTS
	OrthographicCamera cam;
	AssetManager manager;
	ShapeRenderer debug;
	PolygonSpriteBatch polyBatch;
	Transition transition;

	// ASSETS
	TextureRegion baitR, ropeR, boatR, boatBkR, instructionsR, timerR, barR;
	TextureRegion backgroundR, waterR;

	// SPINE
	String[] fishNames = { "blue", "elvis", "piranha", "purple", "stripes" };
	/**
	 * Parallel to fishNames; Fish.type (0 to 4) selects an entry.
	 */
	SkeletonData[] fishD = new SkeletonData[5];

	// VARIABLES
	boolean instructions, gameOver, ropeRight, extendingRope, readyToExtend, playedSplashS;
	boolean justTouched, isTouched;

	/**
	 * Touch areas in the 800x480 landscape coordinate space; play and close respond only while the
	 * instructions are almost fully visible.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 440, 35);
	Circle leaderboardCirc = new Circle(675, 440, 35);
	/**
	 * Radius 15, repositioned at the bait tip in every draw().
	 */
	Circle hookBound = new Circle();

	int record, score;

	Fish hookedFish;

	/**
	 * stretch is the extra rope length in pixels, where 1 means fully reeled in; angle is in
	 * degrees, with 270 pointing straight down.
	 */
	float instrAlpha, gameT, spawnFishT, stretch = 1, angle = 270, returnMultiplier = 200, boatMovement, x, y,
			delta;
	/**
	 * X offsets of two side-by-side copies of each strip; a copy that reaches -800 jumps 1600
	 * ahead so the strip scrolls endlessly.
	 */
	float[] water = { 0, 800 };
	float[] surface = { 0, 800 };

	Array<Fish> fishes = new Array<Fish>();

	// SOUND
	Sound splashS, reelS, hitS;

	public Fisherman(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		polyBatch = new PolygonSpriteBatch();
		polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		// Preferences return 0 when the key has never been stored.
		record = prefs.getInteger("fishermanRecord");
	}

	/**
	 * Leaves instructions and instrAlpha alone, so a restart after game over does not show the
	 * instructions panel again.
	 */
	void reset() {
		gameT = GAME_T_START;
		gameOver = false;
		spawnFishT = 0;
		returnMultiplier = 1;
		score = 0;
		stretch = 1;
		fishes.clear();
		readyToExtend = true;
		extendingRope = false;
		playedSplashS = false;
		hookedFish = null;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Input is copied once per frame so update() and updateInstructions() see the same touch.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		// While loading, nothing else runs, including the exit button.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);
		if (!gameOver && !instructions) {
			// Example: with water = {-800, 0}, copy 0 moves to 800 and sits right behind copy 1.
			for (int i = 0; i < 2; i++) {
				water[i] -= 20 * delta;
				surface[i] -= 60 * delta;
				if (water[i] <= -WIDTH) {
					water[i] += 2 * WIDTH;
				}
				if (surface[i] <= -WIDTH) {
					surface[i] += 2 * WIDTH;
				}
			}

			boatMovement += delta * 180;
			// The rope sweeps only while it is at rest, between about 200 and 340 degrees at 60
			// degrees per second, so one sweep takes about 2.3 s.
			if (readyToExtend) {
				if (ropeRight) {
					angle += delta * 60;
					if (angle > 340) {
						ropeRight = false;
					}
				} else {
					angle -= delta * 60;
					if (angle < 200) {
						ropeRight = true;
					}
				}
			}

			gameT -= delta;
			// gameOver() sets gameOver, so this whole block stops from the next frame and the
			// method runs once per round.
			if (gameT <= 0f) {
				gameOver();
			}

			spawnFishT -= delta;
			// The next spawn comes after 1 to 3 seconds, with a 30% chance of a second fish.
			if (spawnFishT <= 0f) {
				spawnFishT = MathUtils.random(1f, 3f);
				fishes.add(new Fish());
				if (MathUtils.randomBoolean(.3f)) {
					fishes.add(new Fish());
				}
			}

			// Clearing readyToExtend freezes the swing angle and blocks another cast until the
			// reel-in ends.
			if (justTouched && readyToExtend) {
				extendingRope = true;
				readyToExtend = false;
			}

			// Iterating backwards keeps indexes valid after removeIndex. Fish.update may set
			// hookedFish, which the block below then checks.
			for (int i = fishes.size - 1; i >= 0; i--) {
				Fish fish = fishes.get(i);
				fish.update();
				if (!fish.active) {
					fishes.removeIndex(i);
				}
			}

			if (extendingRope) {
				stretch += delta * 240;

				// Plays one splash per cast, on the first frame the hook centre drops below y 335.
				if (hookBound.y < 335 && !playedSplashS) {
					playedSplashS = true;
					g.playSound(splashS);
				}

				// Y points up, so y < 10 is the bottom edge. The cast stops on a catch or within
				// 10 px of the left, right or bottom border.
				if (hookedFish != null || hookBound.x < 10 || hookBound.x > WIDTH - 10 || hookBound.y < 10) {
					extendingRope = false;
					g.playSound(reelS);
				}
			}

			// The line retracts at 240 px/s times returnMultiplier; the clamp to 1 marks the end
			// of a cast.
			if (!extendingRope && stretch > 1) {
				stretch -= delta * 240 * returnMultiplier;
				if (stretch <= 1) {
					stretch = 1;
					returnMultiplier = 1;
					reelS.stop();
					playedSplashS = false;
					readyToExtend = true;
					// A catch awards value points and the same number of coins, each flying from
					// the fish's position. It also adds 3.8 s, capped at 10; for example, 8 + 3.8
					// becomes 10.
					if (hookedFish != null) {

						int value = hookedFish.value;
						if (value > 0) {
							score += value;
							g.addCoins(value);
							g.playSound(a.coinS);
							for (int i = 0; i < value; i++) {
								g.coinArray.add(new Coin(g, hookedFish.bounds.x, hookedFish.bounds.y, 1, true));
							}
						}
						// The next fish loop removes it because it is no longer active.
						hookedFish.active = false;
						hookedFish = null;

						gameT += 3.8f;
						if (gameT > GAME_T_START)
							gameT = GAME_T_START;
					}
				}
			}

		}

		// Exit and leaderboard taps are ignored while the instructions are up, but still work
		// after game over.
		if (justTouched && !instructions) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (leaderboardCirc.contains(x, y)) {
				if (m.pvp.isConnected()) {
					m.pvp.showLeaderboard("LEADERBOARD_ID_PLACEHOLDER");
				} else {
					m.pvp.connect();
				}
			}
		}
		updateInstructions();
	}

	@Override
	public void draw() {

		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The background is fully opaque, so it is drawn without blending; blending is turned back
		// on for the sprites that have transparency.
		b.disableBlending();
		b.draw(backgroundR, (int) water[0], 0);
		b.draw(backgroundR, (int) water[1], 0);

		b.enableBlending();
		// Bobs ±3 px; at 180 degrees per second one cycle takes 2 s.
		float boatBob = MathUtils.sinDeg(boatMovement) * 3;
		b.draw(boatBkR, 314, 349 + boatBob);

		g.pet.setSize(.3f);
		g.pet.lookAt(x, y);
		g.pet.draw(380, 335 + boatBob, delta);

		b.draw(boatR, 400 - a.w(boatR) / 2, 400 - a.h(boatR) + boatBob);

		// Rotates around the rope's left-middle point at (450, 388 + bob); its length is the
		// region width plus stretch plus 24.
		b.draw(ropeR, 450 - a.h(ropeR) / 2, 388 + boatBob, 0, a.h(ropeR) / 2, a.w(ropeR) + stretch - 1 + 25,
				a.h(ropeR), 1, 1, angle);

		// Example: at angle 270 with stretch 1, the bait centre sits 33 px straight below the
		// pivot.
		float baitDist = stretch + 32;
		b.draw(baitR, 450 - a.w(baitR) / 2 - a.h(ropeR) / 2 + MathUtils.cosDeg(angle) * baitDist,
				(388 + boatBob) - a.h(baitR) / 2 + MathUtils.sinDeg(angle) * baitDist, a.w(baitR) / 2, a.h(baitR) / 2,
				a.w(baitR), a.h(baitR), 1, 1, angle);

		// Set after update(), so fish collisions always use the previous frame's hook.
		hookBound.set(450 + MathUtils.cosDeg(angle) * baitDist, 388 + boatBob + MathUtils.sinDeg(angle) * baitDist, 15);
		
		for (Fish fish : fishes) {
			fish.draw();
		}

		// Drawn after the fish so the surface covers them; the translucent blue fill then tints
		// everything below y 296.
		b.draw(waterR, (int) surface[0], 296);
		b.draw(waterR, (int) surface[1], 296);

		b.setColor(0, 107 / 255f, 209 / 255f, 100 / 255f);
		b.draw(a.whiteR, 0, 0, WIDTH, 296);
		b.setColor(Color.WHITE);

		m.drawTexture(timerR, 400, 450);
		// Width scales with the remaining time; gameT 5 gives half the bar.
		b.draw(barR, 400 - a.w(barR) / 2, 447, a.w(barR) * gameT / GAME_T_START, a.h(barR));

		b.draw(a.scoreR, 11, 376);
		a.font.getData().setScale(.4f);
		a.font.draw(b, score + "(" + record + ")", 50, 408);

		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();

		b.end();
		// Runs after b.end() because the transition draws on its own and the game-over text opens
		// its own batch.
		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, .6f);
	}

	void updateInstructions() {
		// Fades at 2 per second, so a full fade takes 0.5 s; taps during the fade are ignored by
		// the 0.95 threshold.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}
		if (justTouched && instrAlpha >= .95f) {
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

	@Override
	public void load() {
		// Every entry starts with the instructions fully shown.
		g.app = this;
		communicator.showBanners(false);
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		// Routes update() to updateAssets() until everything has loaded.
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/splash.mp3", Sound.class);
		manager.load("games/" + folder + "/reel.mp3", Sound.class);
		manager.load("games/" + folder + "/hit.mp3", Sound.class);

		for (int i = 0; i < fishNames.length; i++) {
			manager.load("games/" + folder + "/fishy/" + fishNames[i] + "/skeleton.atlas", TextureAtlas.class);
		}
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update() returns true once every queued asset has finished, and only then are the assets
		// fetched.
		if (manager.update()) {

			// Normal Reading
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			// Atlases
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

			// SOUNDS
			splashS = manager.get("games/" + folder + "/splash.mp3", Sound.class);
			reelS = manager.get("games/" + folder + "/reel.mp3", Sound.class);
			hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);

			// FISH
			baitR = atlas.findRegion("bait");
			ropeR = atlas.findRegion("rope");
			boatR = atlas.findRegion("boat");
			boatBkR = atlas.findRegion("boatBk");
			instructionsR = atlas.findRegion("instructions");
			barR = atlas.findRegion("bar");
			timerR = atlas.findRegion("timer");

			for (int i = 0; i < fishNames.length; i++) {
				fishD[i] = a.createSkeletonData(manager.get("games/" + folder + "/fishy/" + fishNames[i] +
						"/skeleton.atlas", TextureAtlas.class), "games/" + folder + "/fishy/" + fishNames[i], 1f);
			}

			// BACKGROUND
			Texture backgroundTexture = manager.get("games/" + folder + "/background.png", Texture.class);
			// One texture holds both the 800x480 background and a 52 px water strip starting at y
			// 572.
			backgroundR = new TextureRegion(backgroundTexture, 0, 0, 800, 480);
			waterR = new TextureRegion(backgroundTexture, 0, 572, 800, 52);

			// Done Loading
			loadingAssets = false;
		}
	}

	private void gameOver() {
		// Only a new best score is stored and submitted; transition.start(0) leads to reset()
		// through the listener.
		if (score > record) {
			record = score;
			prefs.putInteger("fishermanRecord", record);
			m.pvp.submitScore("LEADERBOARD_ID_PLACEHOLDER", record);
		}
		gameOver = true;
		reelS.stop();
		transition.start(0);
	}

	@Override
	public void dispose() {
		// Unloads everything the manager loaded.
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	private void drawDefaultUI() {
		// The buttons fade in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		// Social Integration
		m.drawTexture(m.pvp.isConnected() ? a.pvpLeaderboardsR : a.pvpConnectR,
				leaderboardCirc.x, leaderboardCirc.y, 1 - instrAlpha);
		g.drawCoins(-2, -55);
	}

	private void drawInstructions() {
		// Skipped when invisible; the panel also scales with its alpha, so it grows as it fades
		// in.
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(Color.WHITE);
	}

	// FISH CLASS
	class Fish {

		boolean active = true;
		Circle bounds = new Circle();
		int type;
		float size, velocity;
		/**
		 * Field initializers run in order before the constructor, so type is chosen first and then
		 * picks the value, for example type 2 gives 4.
		 */
		int[] fValue = { 2, 3, 4, 2, 3 };
		int value = fValue[type = MathUtils.random(4)];

		SpineObject spine;

		Fish() {
			float y = MathUtils.random(35f, 250f);
			size = MathUtils.random(.6f, 1f);
			velocity = MathUtils.random(80f, 130f);
			// Created at (0,0) because bounds is not yet set; draw() moves it every frame.
			spine = new SpineObject(g, fishD[type], bounds.x, bounds.y, "swim", .5f, null);
			spine.setFlipX(true);
			spine.setSize(size);
			// Spawns off-screen on the right, with a radius of 15 to 25 px.
			bounds.set(900, y, size * 25);
		}

		void update() {
			bounds.x -= delta * velocity;
			if (bounds.x <= -100) {
				active = false;
			}
			// Only one fish is hooked at a time; the first one in the reverse-order loop that
			// overlaps the hook wins.
			if (active && hookedFish == null) {
				if (Intersector.overlaps(bounds, hookBound)) {
					hookedFish = this;
					g.playSound(hitS);
				}
			}
			// A hooked fish follows the hook
			if(hookedFish == this) {
				bounds.x = hookBound.x;
				bounds.y = hookBound.y;
			}

		}

		void draw() {
			spine.setPosition(bounds.x, bounds.y);
			if (type == 1) {
				// Type 1 draws through the polygon batch and the other types through render(); the
				// animation speed follows the fish's velocity and is 6x while it is hooked.
				spine.draw(b, polyBatch, delta * velocity / 100 * (hookedFish == this ? 6 : 1));
			} else {
				spine.render(delta * velocity / 100 * (hookedFish == this ? 6 : 1));
			}
		}

	}

}
