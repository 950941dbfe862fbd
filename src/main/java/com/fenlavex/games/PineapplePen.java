/*
 * A tap-to-throw mini-game in which a pen at the bottom of a 480 by 800 view is fired upward at a
 * fruit that sways left and right. A hit either strips one layer of gear (wings, then helmet, then
 * body armor) for 8 coins, or pops a bare fruit for 5 coins and spawns a new one, while a miss
 * ends the round. load resets state and queues assets, and update does nothing but stream assets
 * until they are ready. After that, update runs the game logic, the transition, the exit button
 * and the instruction panel, and draw renders the same shared fields. When a game-over transition
 * reports it is done, the listener calls reset to start a new round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class PineapplePen extends AppHandler {

	/**
	 * Subfolder under "games/" that every asset path in loadAssets and updateAssets is built from.
	 */
	static final String folder = "pineapple";

	static final int MUSIC = 0;

	/**
	 * Virtual view size for the camera; the fruit's sway is centred on x 240, which is WIDTH / 2.
	 */
	static final int WIDTH = 480,
			HEIGHT = 800;
	
	/**
	 * delta is cached by update so the argument-less helpers (flapWings, updateFruitPosition,
	 * updateInstructions) can use the frame time.
	 */
	float x, y, flapT, smileFrames, fruitAlpha, fruitDeg, fruitSpeed, prevFruitX, delta, 
	fallRotation, fallPenDeg, fallPenDst, fallRotationSpeed, fallScale, instrAlpha;
	
	int wingIndex, wingFlaps, fruitType, penType, fallingFruitType, fallingPenType, smileIndex;
	
	boolean justTouched, penFired, readyToFire, wings, helmet, armor, isTouched, fruitFalling, gameOver, instructions;
	
	/**
	 * The falling-piece arrays are indexed by slot: 0 wings, 1 helmet, 2 body armor, 3 the pen
	 * that struck.
	 */
	boolean[] armorFalling = new boolean[4];
	
	/**
	 * Vertical offsets from the fruit centre for slots 0 to 2, so a helmet is drawn at
	 * fruitBounds.y + 33; slot 3 takes its y from the pen instead.
	 */
	int[] armorOffset = {-8, 33, -29};
	
	float[] 
			fallArmorRotSpd = new float[4],
			fallArmorRot = new float[4],
			fallArmorScale = new float[4];
	int[] fallArmorType = new int[4];

	Circle fruitBounds, penBounds, playCirc, closeCirc, exitCirc;
	Vector2 fallPosition, fallSpeed;
	Vector2[] fallArmorPos = {new Vector2(),new Vector2(),new Vector2(),new Vector2()};
	Vector2[] fallArmorSpeed = {new Vector2(),new Vector2(),new Vector2(),new Vector2()};
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	TextureRegion backgroundR, instructionsR, helmetR, armorR;
	TextureRegion[] armorTypesR = new TextureRegion[4];
	TextureRegion[] fruitR = new TextureRegion[3];
	TextureRegion[] penR = new TextureRegion[5];
	TextureRegion[] wingR = new TextureRegion[4];
	TextureRegion[] smileR = new TextureRegion[3];
	Sound[] dieS = new Sound[3];
	Sound armorS, lostWingsS;
	CoinManager coinManager;
	Transition transition;
	
	public PineapplePen(Game game) {
		super(game);
		
		fruitBounds = new Circle(0,0,46);
		fallPosition = new Vector2();
		fallSpeed = new Vector2();
		penBounds = new Circle();
		// Play and close buttons on the instruction panel, plus the exit button, all in camera
		// units.
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 660, 34);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
	}
	
	/**
	 * Counts down flapT and advances wingIndex every 0.12 s through frames 0 to 3, so a full flap
	 * takes 0.48 s.
	 */
	private void flapWings() {
		flapT -= delta;
		if (flapT < 0){
			flapT = 0.12f;
			wingIndex ++;
			if (wingIndex > 3){
				wingIndex = 0;
			}
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// While loading, nothing else runs, not even the transition or the exit check.
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		coinManager.update(delta);

		// Gameplay is frozen during instructions and after game over, but the transition below
		// still advances so the game-over fade can finish.
		if (!instructions && !gameOver){
			
			updateSmile();
			updateFruitPosition();
			
			// Fades in at 1.3 per second (about 0.77 s from 0) and is clamped to exactly 1,
			// because firing requires fruitAlpha == 1.
			if (fruitAlpha < 1){
				fruitAlpha += 1.3f * delta;
				if (fruitAlpha > 1){
					fruitAlpha = 1;
				}
			}
			
			flapWings();
			
			// if player is to fire pen:
			if (justTouched
			&& readyToFire 
			&& fruitAlpha == 1 
			&& !exitCirc.contains(x, y)){
				// The exit-button test above keeps a tap meant for leaving from also firing the
				// pen.
				g.playSound(a.swoshS);
				readyToFire = false;
				penFired = true;
			}

			// if pen is fired:
			if (penFired){
				// The pen tip is tested as a point against the radius-46 fruit circle; at 60 fps
				// it moves 20 units per frame, well under the 92-unit diameter.
				penBounds.y += 1200 * delta;
				
				// if contact with pineapple was made:
				if (fruitBounds.contains(penBounds.x, penBounds.y)){
					penFired = false;
					
					// remove the armor the pen touches:
					if (wings){
						wings = false;
						g.addCoins(8);
						g.playSound(a.coinS, 0.5f);
						g.playSound(lostWingsS);
						coinManager.addCoins(8, penBounds.x, penBounds.y);
						createFallingArmor(0);
						createFallingArmor(3);
						newPen(false);
					} else if (helmet){
						helmet = false;
						g.addCoins(8);
						g.playSound(a.coinS, 0.5f);
						g.playSound(armorS, 0.8f);
						coinManager.addCoins(8, penBounds.x, penBounds.y);
						createFallingArmor(1);
						createFallingArmor(3);
						newPen(false);
					} else if (armor){
						armor = false;
						g.addCoins(8);
						g.playSound(a.coinS, 0.5f);
						g.playSound(armorS);
						coinManager.addCoins(8, penBounds.x, penBounds.y);
						createFallingArmor(2);
						createFallingArmor(3);
						newPen(false);
					} else {
						// A bare fruit pops, playing one of three random die sounds, sending the
						// fruit and pen falling together, and spawning a new fruit.
						g.addCoins(5);
						g.playSound(a.coinS, 0.4f);
						g.playSound(dieS[MathUtils.random(2)]);
						coinManager.addCoins(5, penBounds.x, penBounds.y);
						createFallingFruit();
						newPen(true);
					}
				}
					
				// check whether game is over:
				if (penBounds.y > (HEIGHT + 101)){
					// A hit resets penBounds.y to 100 through newPen, so only a pen that misses
					// climbs past 901 and ends the game.
					gameOver();
				}
			}

			// update armor that is falling to the ground:
			for (int i = 0; i < 4; i ++){
				if (armorFalling[i]){
					// Gravity and spin are applied per frame, while movement uses delta. An upward
					// start near 650 turns downward after about 19 frames, and a piece is dropped
					// once it is below y -200.
					fallArmorSpeed[i].y -= 35;
					fallArmorRot[i] += fallArmorRotSpd[i] * 2;
					fallArmorPos[i].add(fallArmorSpeed[i].x * delta, fallArmorSpeed[i].y * delta);
					if (fallArmorPos[i].y < -200) armorFalling[i] = false;
				}
			}
			
			// update pineapple that is falling to the ground:
			if (fruitFalling){
				fallSpeed.y -= 35;
				fallRotation += fallRotationSpeed * 2;
				fallPenDeg += fallRotationSpeed * 2;
				// The fruit shrinks 2 per second until it is at or below 0.7 and is dropped below
				// y -100.
				if (fallScale > 0.7f) fallScale -= 2f * delta;
				fallPosition.add(fallSpeed.x * delta, fallSpeed.y * delta);	
				if (fallPosition.y < -100) fruitFalling = false;						
			}
		}
		
		transition.update(delta);
		
		// While instructions are shown, leaving is handled by the close button in
		// updateInstructions instead.
		if (justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		
		updateInstructions();
	}

	private void createFallingArmor(int i){
		armorFalling[i] = true;
		fallArmorRot[i] = 0;
		fallArmorScale[i] = 1;
		// Slot 3 starts at the pen's centre, matching where draw places the live pen.
		fallArmorPos[i].set(fruitBounds.x, 
				i == 3 ? 
					penBounds.y - a.h(penR[penType]) / 2
			: 
				fruitBounds.y + armorOffset[i]
				);
		// Pieces fly 140 to 260 units per second in the direction the fruit was moving (the sign
		// of fruitBounds.x - prevFruitX) and 585 to 715 upward, spinning against their horizontal
		// direction.
		fallArmorSpeed[i].set(
				MathUtils.random(0.7f, 1.3f) * 200f * 
				((fruitBounds.x - prevFruitX < 0) ? -1 : 1), 
				MathUtils.random(0.9f, 1.1f) * 650f);
		fallArmorRotSpd[i] = MathUtils.random(0.7f, 1.4f) * 
				((fallArmorSpeed[i].x > 0) ? -1 : 1);
		
		// Captures the current wing frame and pen texture so falling pieces keep their look; slots
		// 1 and 2 are fixed in updateAssets.
		armorTypesR[0] = wingR[wingIndex];
		armorTypesR[3] = penR[penType];
	}

	/**
	 * Counts in frames, not seconds: from 10 down past 0 to -1 is 11 frames per toggle between
	 * faces 0 and 1, while face 2 is kept for the falling fruit.
	 */
	private void updateSmile(){
		smileFrames --;
		if (smileFrames < 0){
			smileFrames = 10;
			smileIndex = smileIndex == 0 ? 1 : 0;
		}
	}
	
	private void createFallingFruit(){
		fallRotation = 0;
		fallScale = 1;
		fruitFalling = true;
		fallingFruitType = fruitType;
		fallingPenType = penType;
		fallPosition.set(fruitBounds.x, fruitBounds.y);
		// Stores the pen's offset from the fruit centre as a distance and an angle, so draw can
		// keep the pen stuck in the fruit while both spin and shrink.
		fallPenDst = Tools.dst(penBounds.x, penBounds.y, fruitBounds.x, fruitBounds.y);
		fallPenDeg = Tools.getAngle(fruitBounds.x, 
				fruitBounds.y, 
				penBounds.x, 
				penBounds.y);
		fallSpeed.set(MathUtils.random(0.7f, 1.3f) * 200f * 
				((fruitBounds.x - prevFruitX < 0) ? -1 : 1), 
				MathUtils.random(0.9f, 1.1f) * 650f);
		fallRotationSpeed = MathUtils.random(0.7f, 1.4f) * 
				((fallSpeed.x > 0) ? -1 : 1);
	}
	
	/**
	 * Rearms the pen at y 100. With newFruit it also clears falling gear and picks a new fruit
	 * type, speed, height (280 to 500) and an independent 3% chance for each gear layer.
	 */
	public void newPen(boolean newFruit){
		penFired = false;
		readyToFire = true;
		penBounds.y = 100;
		if (!newFruit) return;
		fruitType = MathUtils.random(2);
		for (int i = 0; i < 4; i ++){
			armorFalling[i] = false;
		}
		// sin(90) = 1 and sin(270) = -1, so a new fruit starts at an edge, x 425 or x 55.
		fruitDeg = MathUtils.randomBoolean(0.5f) ? 90f : 270f;
		fruitSpeed = MathUtils.random(0.7f, 1.3f);		
		fruitBounds.y = MathUtils.random(280, 500);
		helmet = MathUtils.randomBoolean(0.03f);
		wings = MathUtils.randomBoolean(0.03f);
		armor = MathUtils.randomBoolean(0.03f);
		updateFruitPosition();
		// Setting fruitAlpha to 0 blocks firing until the new fruit has faded in.
		fruitAlpha = 0;
	}

	private void updateFruitPosition(){
		prevFruitX = fruitBounds.x;
		// Advances 190 * fruitSpeed degrees per second, so x = 240 + 185 sin stays between 55 and
		// 425; prevFruitX gives the direction for falling pieces.
		fruitDeg += delta * fruitSpeed * 190f;
		fruitBounds.x = 240 + MathUtils.sinDeg(fruitDeg) * 185;		
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn opaque; blending is turned back on for everything else.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// draw falling items:
		if (fruitFalling){
			// The pen's top centre is placed at the stored polar offset, scaled by fallScale, and
			// it rotates about that point; fallPenDeg grows with fallRotation so the pen orbits
			// with the fruit.
			b.draw(penR[fallingPenType], 
					fallPosition.x + 
						MathUtils.cosDeg(fallPenDeg) * fallPenDst * fallScale -
						a.w(penR[fallingPenType]) / 2, 
					fallPosition.y + 
						MathUtils.sinDeg(fallPenDeg) * fallPenDst * fallScale -
						a.h(penR[fallingPenType]), 
				a.w(penR[fallingPenType]) / 2, 
				a.h(penR[fallingPenType]), 
				a.w(penR[fallingPenType]), 
				a.h(penR[fallingPenType]), 
				fallScale, 
				fallScale, 
				
				fallRotation);
			
			m.drawTexture(fruitR[fallingFruitType],  
					fallPosition.x,
					fallPosition.y,
					fallScale, 
					fallRotation);
			
			m.drawTexture(smileR[2], 
					fallPosition.x,
					fallPosition.y,
					fallScale, 
					fallRotation);
		}
		
		// One tint fades the pen, fruit, face and gear in together.
		b.setColor(1,1,1,fruitAlpha);
		
		m.drawTexture(penR[penType], 
				penBounds.x, penBounds.y - a.h(penR[penType]) / 2);
		m.drawTexture(
			fruitR[fruitType], 
			fruitBounds.x, 
			fruitBounds.y);
		m.drawTexture(
			smileR[smileIndex], 
			fruitBounds.x, 
			fruitBounds.y);
		
		// Drawn armor, then helmet, then wings, so the wings appear on top.
		if (armor) m.drawTexture(armorR, fruitBounds.x, 
				fruitBounds.y + armorOffset[2]);
		if (helmet) m.drawTexture(helmetR, fruitBounds.x, 
				fruitBounds.y + armorOffset[1]);
		if (wings) m.drawTexture(wingR[wingIndex], fruitBounds.x, 
				fruitBounds.y + armorOffset[0]);
		
		b.setColor(1,1,1,1);
		
		for (int i = 0; i < 4; i ++){
			if (armorFalling[i]){
				m.drawTexture(
					armorTypesR[i], 
					fallArmorPos[i].x,
					fallArmorPos[i].y,
					fallArmorScale[i],
					fallArmorRot[i]);
			}
		}
		
		coinManager.draw();
		
		drawDefaultUI();
		
		drawInstructions();
		
		b.end();
		
		// Called after b.end because drawGameOver opens its own batch for the text.
		drawGameOver();
	}
	
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color){
		// Keeps the hue of the given color but forces alpha to 0.6.
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}

	void updateInstructions(){
		// The panel fades at 2 per second, taking 0.5 s from full to none.
		if (instructions && instrAlpha < 1){
			instrAlpha += delta * 2f;
			if (instrAlpha > 1){
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2f;
			if (instrAlpha < 0){
				instrAlpha = 0;
			}
		}
		
		// Buttons respond only at alpha 0.95 or more, so taps during a fade are ignored; gameplay
		// is skipped while instructions show, so the dismissing tap never fires the pen.
		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x,y)){
				instructions = false;
			} else if (closeCirc.contains(x,y)){
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	void reset(){
		// Picks one of five pens and centres it at x 240. This runs at load and again after each
		// game-over transition.
		penType = MathUtils.random(4);
		penBounds.x = WIDTH/2;
		gameOver = false;
		newPen(true);
	}
	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// Instructions start fully visible, so the exit button (faded by 1 - instrAlpha) starts
		// hidden.
		instrAlpha = 1;
		instructions = true;
		reset();
		
		loadAssets();
	}
	
	private void loadAssets(){
		// Setting loadingAssets routes update to updateAssets until every queued asset is ready.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/armor.mp3", Sound.class);
		manager.load("games/" + folder + "/lostWings.mp3", Sound.class);
		for (int i = 0; i < 3; i ++){
			manager.load("games/" + folder + "/die" + i + ".mp3", Sound.class);
		}
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update returns true only once every queued asset is loaded; regions and sounds
		// are fetched only then.
		if (manager.update()){
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", 
					Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", 
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			armorR = atlas.findRegion("armor");
			helmetR = atlas.findRegion("helmet");
			Tools.loadArray(atlas, fruitR, "fruit");
			Tools.loadArray(atlas, wingR, "wing");
			Tools.loadArray(atlas, penR, "pen");
			Tools.loadArray(atlas, smileR, "smile");
			armorTypesR[1] = helmetR;
			armorTypesR[2] = armorR;
			armorS = manager.get("games/" + folder + "/armor.mp3", Sound.class);
			lostWingsS = manager.get("games/" + folder + "/lostWings.mp3", Sound.class);
			
			for (int i = 0; i < 3; i ++){
				dieS[i] = manager.get("games/" + folder + "/die" + i + ".mp3", Sound.class);
			}
			
			loadingAssets = false;
		}
	}
	
	private void gameOver(){
		// Setting gameOver freezes gameplay; the listener calls reset when the transition reports
		// it is done.
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		// Clears the asset manager, unloading its atlas, sounds and music.
		manager.clear();
	}

	private void drawGameOver(){
		transition.draw();
		if (gameOver){			
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	void drawDefaultUI(){
		b.setColor(1,1,1,1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1,0);
		b.setColor(1,1,1,1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		// The panel scales with its alpha, so it grows while fading in and shrinks while fading
		// out, centred 5 units right of the view's middle.
		if (instrAlpha == 0) return;
		b.setColor(1,1,1,instrAlpha);
		b.draw(
			instructionsR, 
			WIDTH/2 + 5 - a.w(instructionsR)/2, 
			200,
			a.w(instructionsR)/2, 
			a.h(instructionsR)/2, 
			a.w(instructionsR), 
			a.h(instructionsR), 
			instrAlpha, 
			instrAlpha,
			0);
		b.setColor(1,1,1, 1);
	}
	
	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone(int status) {
			reset();
		}
		
	};
	
	
}
