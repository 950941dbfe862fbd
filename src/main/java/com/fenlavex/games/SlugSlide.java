/*
 * A one-tap minigame in which a slug slides down a slope and jumps over tree gaps. Assets load
 * asynchronously first: `update` polls the `AssetManager` until loading finishes, then fetches the
 * assets and calls `reset`. After that, each `update` moves the two ground pieces and the tree
 * along the same 150-degree direction, runs the jump physics, scores a passed tree and ends the
 * round on a collision. The round ends by starting `transition`, whose listener calls `reset` for
 * the next round. An instructions overlay fades in and out; while it is fully shown, only its play
 * and close buttons react to taps.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class SlugSlide extends AppHandler{
	static final String folder = "games/slugSlide";
	
	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 13;
	
	Sound jumpS, treeS;
	
	/**
	 * Nine slug regions hold three skins of three poses each: index `frame + skin * 3` gives
	 * ground frames 0 and 1, and `2 + skin * 3` gives the airborne pose.
	 */
	TextureRegion backgroundR, instructionsR, tree_topR, tree_bottomR, slugR[] = new TextureRegion[9];
	Texture groundT;
	
	boolean crashed, gameOver, instructions, frontFlip, justTouched, isTouched, 
				clearedTree, snailAirborne;
	
	Vector2 ground, ground2, tree;
	
	Circle slugBounds, playCirc, closeCirc, exitCirc, leaderboardCirc;
	Rectangle bottomTreeBounds, topTreeBounds;
	
	TransitionListener listener;
	OrthographicCamera cam = new OrthographicCamera();
	
	ScreenShaker shaker; 
	Transition transition; 
	CoinManager coinManager;
	
	ShapeRenderer debug;
	
	AssetManager manager;
	
	int frame, skin, score;
	int record;
	
	/**
	 * `GRAVITY` is applied per second scaled by 60, so a jump starting at `JUMP_FORCE` 800 loses
	 * 900 per second and lands after roughly 1.8 seconds.
	 */
	protected static final float
	JUMP_FORCE = 800, GRAVITY = -15, GAP = 650, ROT_SPEED = 3.4f, TREE_GAP = 570;
	
	/**
	 * `snailY` is the slug's base height; 260 is the ground line that `reset` and landing clamp
	 * to.
	 */
	float delta, snailAcc, snailRot, speed = 480, frameT, instrAlpha, snailY = 360, x, y, crashedT;
	
	public SlugSlide(final Game game) {
		super(game);
		
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		ground = new Vector2(-200, -300);
		// Places the second ground piece `GAP` further along the 330-degree slope, at about
		// (362.9, -625), so the two pieces tile the slope end to end.
		ground2 = new Vector2(-200 + MathUtils.cosDeg(330) * GAP, -300 + MathUtils.sinDeg(330) * GAP);
		tree = new Vector2(WIDTH + 920, -750);
		 
		slugBounds = new Circle();
		bottomTreeBounds = new Rectangle();
		topTreeBounds = new Rectangle();
		
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 660, 34);
		leaderboardCirc = new Circle(443, 575, 35);
		
		// Every finished transition resets the round, whatever its id.
		listener = new TransitionListener() {
			
			@Override
			public void transitionDone(int id) {
				reset();
			}
		};
		
		shaker = new ScreenShaker(cam);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		// Reads the stored best score, which is then shown beside the current one and raised on
		// crashes.
		record = prefs.getInteger("slugRecord");
	}
	
	@Override
	public void update(float delta) { 
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// While assets load, nothing below runs, because the regions and sounds are still null.
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		coinManager.update(delta);
		
		transition.update(delta);
		shaker.update(delta);
		
		if (!instructions && !gameOver){
			// Moving at 150 degrees with speed 480 shifts a piece by about -415.7 in x and +240 in
			// y per second, so the slope scrolls up-left.
			ground.x += MathUtils.cosDeg(150) * delta * speed;
			ground.y += MathUtils.sinDeg(150) * delta * speed;
						
			ground2.x += MathUtils.cosDeg(150) * delta * speed;
			ground2.y += MathUtils.sinDeg(150) * delta * speed;
			
			// move a ground piece that left the screen behind the other one
			if (ground.x <= -750){
				// Jumps the piece forward by two `GAP`s along the slope (about +1125.8 x, -650 y),
				// placing it just past the other piece so the ground never ends.
				ground.x += MathUtils.cosDeg(330) * GAP * 2;
				ground.y += MathUtils.sinDeg(330) * GAP * 2;
			}
			if (ground2.x <= -750){
				ground2.x += MathUtils.cosDeg(330) * GAP * 2;
				ground2.y += MathUtils.sinDeg(330) * GAP * 2;
			}
			
			frameT += delta;
			// Toggles between ground frames 0 and 1 every 0.22 seconds.
			if (frameT > 0.22f){
				frameT = 0;
				frame ++;
				if (frame > 1)
					frame = 0;
			}
						
			tree.x += MathUtils.cosDeg(150) * delta * speed;
			tree.y += MathUtils.sinDeg(150) * delta * speed;
			if (tree.x <= -200){
				// Respawns the tree off the right edge at x 785 with a random height between -410
				// and -260, and re-arms scoring for it.
				tree.x = WIDTH + 305;
				tree.y = MathUtils.random(150) - 410;
				
				clearedTree = false;
				
			}
						
			bottomTreeBounds.set(tree.x + 2, tree.y, 54, 426);
			topTreeBounds.set(tree.x, tree.y + TREE_GAP, 56, 400);
			// The collision circle sits at the rotation centre used when the airborne sprite is
			// drawn, so it follows the slug's drawn position.
			slugBounds.set(a.w(slugR[2]) / 2f + 73, snailY + 11 + a.h(slugR[2]) / 2f, 25);
			
			// Taps on the exit or leaderboard buttons are excluded here so they don't also trigger
			// a jump; a jump can only start from the ground.
			if (justTouched && !snailAirborne && !exitCirc.contains(x, y) && !leaderboardCirc.contains(x, y)){
				snailAirborne = true;
				g.playSound(jumpS);
				snailAcc = JUMP_FORCE;
				snailRot = 0;
				// Flip direction is chosen at random for each jump; the rotation changes by a
				// fixed step per update.
				frontFlip = MathUtils.randomBoolean();
			}
			
			if (snailAirborne){
				snailY += snailAcc * delta;
				snailAcc += GRAVITY * delta * 60;
				
				if (frontFlip)
					snailRot += ROT_SPEED;
				else snailRot -= ROT_SPEED;
				
				if (snailY <= 260){
					snailY = 260;
					snailAirborne = false;
				}
			}
			
			// `clearedTree` makes the score count only once per tree, when it passes x 90.
			if (tree.x <= 90 && !clearedTree){
				clearedTree = true;
				g.playSound(a.coinS);
				score ++;
				g.addCoins(5);
				coinManager.addCoins(5, slugBounds.x, slugBounds.y);
			}
			
			if (Intersector.overlaps(slugBounds, bottomTreeBounds) || 
					Intersector.overlaps(slugBounds, topTreeBounds)){
				crashedT = 1;
				crashed = true;
				g.playSound(treeS, 0.8f);
				shaker.rumbleScreen(1, 5);
				// `gameOver` stops this whole block from running, so the crash is handled once
				// until `reset` clears it.
				gameOver();
				
				// The record is saved and submitted only when beaten.
				if (score > record){
					record = score;
					prefs.putInteger("slugRecord", record);
					m.pvp.submitScore("CgkIh6vIjMAWEAIQFA", record);
				}
			}
		}
		// Exit and leaderboard buttons work during play and after game over, but not while the
		// instructions are shown.
		if (justTouched && !instructions){
			if (exitCirc.contains(x, y))
				leave();
			else if (leaderboardCirc.contains(x, y)){
				if (m.pvp.isConnected())
					m.pvp.showLeaderboard("CgkIh6vIjMAWEAIQFA");
				else m.pvp.connect();
			}
		}
		
		updateInstructions();
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		// The background is drawn with blending off, so it is copied over opaquely before the
		// blended sprites go on top.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		b.draw(tree_bottomR, tree.x - 28, tree.y - 10);
		
		b.draw(tree_topR, tree.x - 2, tree.y - 5 + TREE_GAP);
		
		b.draw(groundT, ground.x, ground.y);
		b.draw(groundT, ground2.x, ground2.y);
		
		if (!snailAirborne){
			// The ground sprite is offset by its own height so its bottom edge lines up with
			// `snailY + 70`.
			b.draw(slugR[frame + skin  * 3], 60, snailY + 70 - a.h(slugR[frame]));
		}
		else b.draw(slugR[2 + skin * 3], 73, snailY + 11, a.w(slugR[2]) / 2f, a.h(slugR[2]) / 2f, a.w(slugR[2]), a.h(slugR[2]), 1, 1, snailRot);
		
		b.draw(a.scoreR, 11, 581);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 50, 613);
		
		coinManager.draw();
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		// Runs after `b.end()` because `drawGameOver` draws the transition and then opens its own
		// batch pass for the text.
		drawGameOver();
	}
	
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);
		debug.rect(topTreeBounds.x, topTreeBounds.y, topTreeBounds.width, topTreeBounds.height);
		debug.rect(bottomTreeBounds.x, bottomTreeBounds.y, bottomTreeBounds.width, bottomTreeBounds.height);
		
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 1);
		debug.circle(slugBounds.x, slugBounds.y, slugBounds.radius);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color col){
		debug.setColor(col.r, col.g, col.b, 0.6f);
	}
	
	void updateInstructions(){
		if (instructions && instrAlpha < 1){
			// The alpha ramps at 2 per second, so a full fade in or out takes half a second.
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		// Buttons respond only once the overlay is nearly opaque, which prevents taps during a
		// fade.
		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	void reset(){
		// Picks one of the three skins (0 to 2 inclusive) each round.
		skin = MathUtils.random(2);
		
		gameOver = false;
		coinManager.clear();
		
		score = 0;
		// Puts the first tree far off-screen, giving the player a lead-in before the first
		// obstacle.
		tree.set(WIDTH + 920, -750);
		clearedTree = false;
		snailAirborne = false;
		snailY = 260;
		
		bottomTreeBounds.set(tree.x, tree.y, 56, 428);
		topTreeBounds.set(tree.x, tree.y + TREE_GAP, 56, 400);
		slugBounds.set(a.w(slugR[2]) / 2f + 73, snailY + 11 + a.h(slugR[2]) / 2f, 26);
	}
	
	@Override
	public void load() {
		g.app = this;
		// The instructions start fully visible, so the first round waits for the play button.
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/ground.png", Texture.class);
		manager.load(folder + "/jump.mp3", Sound.class);
		manager.load(folder + "/tree.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		if (manager.update()){
			// Regions and sounds are fetched only after `manager.update()` reports that all queued
			// assets are done.
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			jumpS = manager.get(folder + "/jump.mp3", Sound.class);
			treeS = manager.get(folder + "/tree.mp3", Sound.class);
			groundT = manager.get(folder + "/ground.png", Texture.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			tree_bottomR = atlas.findRegion("tree_bottom");
			tree_topR = atlas.findRegion("tree_top");
			Tools.loadArray(atlas, slugR, "slug");
			
			onAssetsLoaded();
			loadingAssets = false;
		}
	}
	
	private void onAssetsLoaded(){
		reset();
	}
	
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}
	
	@Override
	public void dispose() {
		// Clearing the manager unloads every asset it loaded.
		manager.clear();
	}
	
	private void drawGameOver(){
		transition.draw();
		if (gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			// The text is centred across the full `WIDTH` with wrapping enabled, so the newline
			// splits it over two lines.
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	void drawDefaultUI(){
		// The buttons fade out as the instructions fade in, using opacity `1 - instrAlpha`.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		m.drawTexture(m.pvp.isConnected() ? a.pvpLeaderboardsR : a.pvpConnectR, 
				leaderboardCirc.x, leaderboardCirc.y, 1 - instrAlpha);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		if (instrAlpha == 0)
			return;
		
		b.setColor(1, 1, 1, instrAlpha);
		// The overlay is scaled by `instrAlpha` about its centre, so it grows as it fades in and
		// shrinks as it fades out.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		// Restores full opacity so later draws are not left faded.
		b.setColor(1, 1, 1, 1);
	}
}
