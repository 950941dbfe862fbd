/*
 * A swipe-controlled dodging mini-game: the pet moves one cell at a time on a three-by-three grid
 * while tractors cross its rows and columns, and touching one ends the round. load() shows the
 * instructions, calls reset() and queues assets; update() polls the asset manager until loading
 * finishes, then runs each frame's round logic. A swipe tweens one Tweenable from 0 to 53, and pos
 * is rebuilt every frame as origX/origY plus both tween values signed by moveRight/moveUp.
 * gameOver() starts the fade transition, and its listener calls reset() when the fade is done.
 */
package com.fenlavex.games;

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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Avoid extends AppHandler {
	
	/**
	 * Joined into the atlas path, giving "games/avoid/items.atlas".
	 */
	static final String folder = "avoid";
	static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * Codes stored in queueSwipe; -1, set by reset(), means no swipe is queued.
	 */
	static final int Q_RIGHT = 0, Q_LEFT = 1, Q_UP = 2, Q_DOWN = 3;
	
	//Music
	static final int MUSIC = 9;
	
	/**
	 * Countdown in seconds until the next tractor spawns.
	 */
	float spawnTractorT;
	Sound sound;
	
	TextureRegion[] tractorR = new TextureRegion[3];
	TextureRegion instructionsR, backgroundR;
	
	OrthographicCamera cam;
	ShapeRenderer debug;

	Transition transition;
	AssetManager manager;
	Vector2 pos = new Vector2();
	
	//Touch suff
	Circle playCirc = new Circle(312, 245, 60);
	/**
	 * Button hit areas in world coordinates, tested against the touch point copied from g.m each
	 * frame.
	 */
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);
	GestureDetector detector;
	/**
	 * coinT counts down to when a new coin may appear.
	 */
	float x, y, coinT;
	boolean isTouched, justTouched;
	
	//Instructions
	boolean instructions;
	/**
	 * Instruction opacity from 0 to 1, changed by 2 per second in updateInstructions().
	 */
	float instrAlpha;
	
	//Swiping controls
	Tweenable horizontalTween;
	/**
	 * Each tween value runs from 0 to 53 and is the pet's offset from origX or origY along one
	 * axis.
	 */
	Tweenable verticalTween;
	boolean moveRight, moveUp, tweening;
	/**
	 * The cell the current move ends on; swipes and queued swipes run only once pos equals it
	 * exactly.
	 */
	float targetX, targetY;
	float origX, origY;
	int queueSwipe;
	boolean coinActive, gameOver;
	float coinSize;
	/**
	 * Both radii are 20, so the pet touches a coin or tractor once their centres are closer than
	 * 40 units.
	 */
	Circle coinBounds = new Circle(0, 0, 20);
	Circle playerBounds = new Circle(0, 0, 20);
	Array<Tractor> tractors = new Array<Tractor>();
	
	/**
	 * Pooled grass trails, starting with 5 effects and holding at most 15.
	 */
	ParticleEffectPool grassPool;
	
	/**
	 * The camera covers 480 by 800 world units with y pointing up, matching the hard-coded
	 * positions below.
	 */
	public Avoid(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		horizontalTween = new Tweenable();
		verticalTween = new Tweenable();
		detector = new GestureDetector(gestureAdapter);
		ParticleEffect effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particles/froggerGrass"), Gdx.files.internal("particles"));
		grassPool = new ParticleEffectPool(effect, 5, 15);
	}
	
	/**
	 * Moves the pet one 53-unit column left or right, or queues the swipe if it can't start now.
	 */
	void swipeHorizontal(boolean right) {
		//If is tweening or dont swipe far enough, queue to turn left or right
		if(tweening || pos.x != targetX || pos.y != targetY || (right && pos.x > 267) || (!right && pos.x < 212)) {
			queueSwipe = (right ? Q_RIGHT : Q_LEFT);
			return;
		}
		g.playSound(a.swoshS, .5f);
		moveRight = right;
		origX = pos.x;
		origY = pos.y;
		// Both tweens are zeroed because pos adds both offsets; a leftover vertical value would
		// shift the pet off its row.
		verticalTween.setValue(0);
		horizontalTween.setValue(0);
		// Runs the offset to 53 over 0.21 seconds; the COMPLETE callback is what clears tweening.
		Tween.to(horizontalTween, 0, .21f)
		.ease(TweenEquations.easeInOutSine)
		.target(53)
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if(type == COMPLETE) {
					tweening = false;
				}
			}
		})
		.start(m.tweenManager);
		targetX = origX + (right ? 53 : -53);
		tweening = true;
	}
	
	/**
	 * Rows sit at 309, 362 and 415; up works only from y at most 389 and down only from y at least
	 * 333.
	 */
	void swipeVertically(boolean up) {
		if(tweening || pos.x != targetX || pos.y != targetY || (up && pos.y > 389) || (!up && pos.y < 333)) {
			queueSwipe = (up ? Q_UP : Q_DOWN);
			return;
		}
		g.playSound(a.swoshS, .5f);
		moveUp = up;
		origX = pos.x;
		origY = pos.y;
		horizontalTween.setValue(0);
		verticalTween.setValue(0);
		Tween.to(verticalTween, 0, .21f)
		.ease(TweenEquations.easeInOutSine)
		.target(53)
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if(type == COMPLETE) {
					tweening = false;
				}
			}
		})
		.start(m.tweenManager);
		targetY = origY + (up ? 53 : -53);
		tweening = true;
	}
	
	/**
	 * Fling speeds are divided by the screen scale to get world units; vy is negated because
	 * screen y grows downward while the camera's y grows upward. The faster axis wins and needs
	 * more than 100 units per second, so slow flings do nothing.
	 */
	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean fling(float vx, float vy, int button) {
			if(gameOver || instructions)
				return false;
			vx /= Tools.Sx;
			vy /= -Tools.Sy;
			if(Math.abs(vx) > Math.abs(vy)) {
				if(vx > 100) {
					//Right
					swipeHorizontal(true);
				} else if(vx < -100) {
					//Left
					swipeHorizontal(false);
				}
			} else {
				if(vy > 100) {
					//Up
					swipeVertically(true);
				} else if(vy < -100) {
					//Down
					swipeVertically(false);
				}
			}
			return false;
		}
	};
	
	/**
	 * A tractor starts off-screen in one of three lanes and crosses at WIDTH * 2 / 5 = 192 units
	 * per second. Horizontal lanes lie at y 305, 358.3 or 411.7, and vertical lanes at x 187,
	 * 240.3 or 293.7, matching the pet's grid.
	 */
	class Tractor {
		
		static final int RIGHT = 0, LEFT = 1, UP = 2, DOWN = 3;
		
		Circle bounds = new Circle();
		boolean active = true;
		int color, direction, rotation;
		float speed;
		/**
		 * Seconds before the tractor starts acting, counted down in update().
		 */
		float delay;
		ParticleEffectPool.PooledEffect particle;
		
		Tractor() {
			particle = grassPool.obtain();
			color = MathUtils.random(2);
			direction = MathUtils.random(3);
			speed = WIDTH * 2 / 5;
			particle.reset();
			for(int i = 0; i < particle.getEmitters().size; i++) {
				// Greys every emitter's tint before the direction-specific emission angles are
				// set.
				particle.getEmitters().get(i).getTint().setColors(new float[]{.7f, .7f, .7f, 1});
			}
			switch(direction) {
			case RIGHT:
				rotation = -90;
				bounds.set(-30, 305 + MathUtils.random(2) * WIDTH / 9f, 20);
				for(int i = 0; i < particle.getEmitters().size; i++) {
					// Emission angles point opposite to travel, so a tractor heading right throws
					// grass toward 150 to 210 degrees, behind it.
					particle.getEmitters().get(i).getAngle().setHigh(150, 210);
				}
				break;
			case LEFT:
				rotation = 90;
				bounds.set(510, 305 + MathUtils.random(2) * WIDTH / 9f, 20);
				for(int i = 0; i < particle.getEmitters().size; i++) {
					particle.getEmitters().get(i).getAngle().setHigh(-30, 30);
				}
				break;
			case UP:
				// UP keeps rotation 0, so its sprite is drawn unrotated.
				bounds.set(187 + MathUtils.random(2) * WIDTH / 9f, -30, 20);
				for(int i = 0; i < particle.getEmitters().size; i++) {
					particle.getEmitters().get(i).getAngle().setHigh(240, 300);
				}
				break;
			case DOWN:
				rotation = 180;
				bounds.set(187 + MathUtils.random(2) * WIDTH / 9f, 830, 20);
				for(int i = 0; i < particle.getEmitters().size; i++) {
					particle.getEmitters().get(i).getAngle().setHigh(60, 120);
				}
				break;
			}
		}
		
		/**
		 * The collision is checked before the move, against playerBounds from the previous frame.
		 */
		void update() {
			delay -= delta;
			if(delay > 0)
				return;//Not active yet
			particle.update(delta * 1.5f);
			if(Intersector.overlaps(playerBounds, bounds)) {
				//Player hit a tractor
				gameOver();
				g.playSound(a.ouchS, 1f);
			}
			switch(direction) {
			case RIGHT:
				bounds.x += delta * speed;
				particle.setPosition(bounds.x - 10, bounds.y - 10);
				// Exit limits lie well past the screen edges, so a tractor is removed only after
				// its trail has moved off-screen too.
				if(bounds.x > 630)
					active = false;
				break;
			case LEFT:
				bounds.x -= delta * speed;
				particle.setPosition(bounds.x + 10, bounds.y - 10);
				if(bounds.x < -150)
					active = false;
				break;
			case UP:
				bounds.y += delta * speed;
				particle.setPosition(bounds.x, bounds.y);
				if(bounds.y > 950)
					active = false;
				break;
			case DOWN:
				bounds.y -= delta * speed;
				particle.setPosition(bounds.x, bounds.y);
				if(bounds.y < -150)
					active = false;
				break;
			}
		}
		
		/**
		 * Grass is drawn in a separate pass before the pet, and tractors after it, so trails stay
		 * under the pet and tractors over it.
		 */
		void drawGrass() {
			particle.draw(b);
		}
		
		void draw() {
			m.drawTexture(tractorR[color], bounds.x, bounds.y, false, false, 1, rotation);
		}
		
	}
	
	// Spawn a coin onto screen
	void spawnCoin() {
		// A coin cell is rolled at x 187 + k*53.3 and y 305 + k*56, and rerolled while it overlaps
		// the pet. For example, k=1 on both axes gives 240.3, 361, which lies on the starting pet
		// at 240, 362.
		coinSize = 0;
		coinActive = true;
		coinBounds.setPosition(187 + (MathUtils.random(2) * WIDTH / 9f), 305 + MathUtils.random(2) * 56);
		while(Intersector.overlaps(playerBounds, coinBounds))
			coinBounds.setPosition(187 + (MathUtils.random(2) * WIDTH / 9f), 305 + MathUtils.random(2) * 56);
	}
	
	float delta, timeElapsed;
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// While assets load, nothing below runs, including the transition, the exit button and the
		// instructions.
		if(loadingAssets) {
			updateAssets();
			return;
		}
		
		// The round waits for the restart's fade to clear: a game over while it runs could not
		// start the transition again and would never restart.
		if(!instructions && !gameOver && !transition.active()) {
			timeElapsed += delta;
			
			spawnTractorT -= delta;
			if(spawnTractorT < 0) {
				// Tractors arrive every 0.8 to 1.1 seconds.
				spawnTractorT = MathUtils.random(.8f, 1.1f);
				//Spawn a tractor
				tractors.add(new Tractor());
			}
			// Walks backwards so removeIndex does not skip the element that slides into slot i.
			for(int i = tractors.size - 1; i >= 0; i--) {
				Tractor t = tractors.get(i);
				t.update();
				if(!t.active) {
					//Gets deleted
					t.particle.free();
					tractors.removeIndex(i);
				}
			}
			
			coinT -= delta;
			if(coinT < 0 && !coinActive)
				spawnCoin();
			
			if(coinActive && coinSize < 1) {
				// The coin grows to full size in half a second.
				coinSize += 2 * delta;
				if(coinSize > 1)
					coinSize = 1;
			}
			
			if(Intersector.overlaps(playerBounds, coinBounds) && coinActive) {
				// After a pickup the next coin can appear 1 second later; three flying coins start
				// from the coin's spot.
				coinT = 1;
				coinActive = false;
				g.addCoins(3);
				g.playSound(a.coinS);
				for(int i = 0; i < 3; i++) {
					g.coinArray.add(
						new Coin(g, coinBounds.x, coinBounds.y, 1f, true));
				}
			}
			
			// Bounds are synced before pos is recomputed below, so hit tests lag the drawn pet by
			// one frame.
			playerBounds.setPosition(pos.x, pos.y);
			
			//Check if a swipe is queued, and evaluate
			if(queueSwipe > -1 && pos.x == targetX && pos.y == targetY) {
				switch(queueSwipe) {
				case Q_LEFT:
					swipeHorizontal(false);
					break;
				case Q_RIGHT:
					swipeHorizontal(true);
					break;
				case Q_UP:
					swipeVertically(true);
					break;
				case Q_DOWN:
					swipeVertically(false);
				}
				queueSwipe = -1;
			}

			// At the end of a rightward move this gives origX + 53 * 1, the same sum as targetX,
			// so the exact equality checks succeed.
			pos.set(origX + horizontalTween.getValue() * (moveRight ? 1 : -1),
					origY + verticalTween.getValue() * (moveUp ? 1 : -1));
		}
		
		// Runs even during game over, so the fade can finish and its listener can call reset().
		transition.update(delta);
		
		if(justTouched && exitCirc.contains(x, y) && !instructions)
			leave();
		
		updateInstructions();
	}

	@Override
	public void draw() {
		// Draws back to front: background, coin, grass, pet, tractors, flying coins, UI, then
		// instructions.
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
			//Draw background
			b.disableBlending();
			b.draw(backgroundR, 0, 0);
			b.enableBlending();
			
			if(coinActive)
				m.drawTexture(a.coinR[0], coinBounds.x, coinBounds.y, false, false, coinSize, 0);
			
			for(Tractor t : tractors) {
				t.drawGrass();
			}
			
			g.pet.setSize(0.22f);
			g.pet.draw(pos.x, pos.y - 24f, delta);
			g.pet.moveEyesRandomly(delta);
			
			for(Tractor t : tractors) {
				t.draw();
			}
			
			g.renderFlyingCoins();
			
			drawDefaultUI();
			drawInstructions();
		
		b.end();
		
		// Called after end() because drawGameOver() opens its own batch pass.
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Fades the instruction card toward its target state; buttons respond only once it is at least
	 * 0.95 opaque, so taps during a fade are ignored.
	 */
	void updateInstructions() {
		if(instructions && instrAlpha < 1) {
			instrAlpha += 2 * delta;
			if(instrAlpha > 1)
				instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0) {
			instrAlpha -= 2 * delta;
			if(instrAlpha < 0)
				instrAlpha = 0;
		}
		if(justTouched) {
			if(instrAlpha < .95f)
				return;
			if(playCirc.contains(x, y)) {
				instructions = false;
			} else if(closeCirc.contains(x, y))
				leave();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}
	
	/**
	 * Kills running move tweens and zeroes them, then places the pet on the centre cell with
	 * origin and target equal, so no queued or half-done move survives into the next round.
	 */
	void reset() {
		coinT = 2;
		gameOver = tweening = coinActive = false;
		coinSize = 0;
		
		m.tweenManager.killTarget(horizontalTween);
		m.tweenManager.killTarget(verticalTween);
		horizontalTween.setValue(0);
		verticalTween.setValue(0);
		
		pos.set(240, 362);
		queueSwipe = -1;
		targetX = pos.x;
		targetY = pos.y;
		origX = targetX;
		origY = targetY;
		
		timeElapsed = 0;
		tractors.clear();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		Gdx.input.setInputProcessor(detector);
		
		instrAlpha = 1;
		instructions = true;
		reset();
		
		loadAssets();
	}
	
	/**
	 * Only queues the loads; updateAssets() finishes them a step at a time each frame.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		//Load audio
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		//Load images
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true once every queued asset is loaded; only then are the regions
		// looked up.
		if(manager.update()) {
			//Finished loading assets
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, tractorR, "tractor");
			
			loadingAssets = false;
		}
	}
	
	/**
	 * The game over flag stops round updates until the transition's listener resets the round.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int phase) {
			reset();
		}
	};

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}

	/**
	 * The transition is drawn every frame; the text only while gameOver is set.
	 */
	private void drawGameOver() {
		transition.draw();
		if(!gameOver)
			return;
		b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
		b.end();
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y,
				false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		//Draw coin total UI
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if(instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scales the card by its alpha about its centre, so it shrinks toward the middle as it
		// fades.
		b.draw(instructionsR,
				245 - a.w(instructionsR) / 2,
				200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
}
