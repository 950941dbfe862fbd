/*
 * A tap-the-tile piano minigame on a 480x800 portrait screen with four columns 120 wide and five
 * tile rows 200 tall that scroll down as the player taps. update reads touch from g.m and finishes
 * asset loading before anything else runs. It then handles taps, scrolling of tiles and
 * background, the timer and the buttons, and draw renders that same state with the shared batch.
 * Each correct tap plays the next note of a randomly picked melody, taken either from integer
 * arrays or from note-name arrays mapped through notes. A wrong tap or the timer running out calls
 * gameOver, which saves the record and starts a transition whose listener calls reset for a new
 * round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Main;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Tiles extends AppHandler{

	//Constants
	static final boolean PORTRAIT = true;
	/**
	 * World size in pixels, used for the camera, the background region and wrap-around of the
	 * scrolling background.
	 */
	static final int WIDTH  = 480;
	static final int HEIGHT = 800;
	static final String folder = "tiles";
	
	//Song 1
	static final int[] SONG0 = {28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16, 20, 23, 24, 16, 28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16, 24, 23, 21, 23, 24, 26, 28, 19, 29, 28, 26, 17, 28, 26, 24, 16, 26, 24, 23, 16, 28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16, 20, 23, 24, 16, 28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16, 24, 23, 21};
	//Song 2
	static final int[] SONG1 = {16, 16, 16, 14, 12, 19, 19, 17, 16, 16, 16, 14, 12, 19, 19, 17, 16, 17, 19, 17, 16, 14, 12, 19, 17, 16, 17, 19, 21, 19, 12, 19, 17, 16, 17, 19, 21, 19, 12, 21, 19, 17, 16, 14, 12, 14, 12, 14};
	//Song 3
	static final int[] SONG2 = {7, 7, 14, 14, 16, 16, 14, 12, 12, 11, 11, 9, 9, 7, 14, 14, 12, 12, 11, 11, 9, 14, 14, 12, 12, 11, 11, 9, 7, 7, 14, 14, 16, 16, 14, 12, 12, 11, 11, 9, 9, 7};
	//Song 4
	static final int[] SONG3 = {16, 16, 16, 16, 16, 16, 16, 19, 12, 14, 16, 17, 17, 17, 17, 17, 16, 16, 16, 16, 16, 14, 14, 16, 14, 19, 16, 16, 16, 16, 16, 16, 16, 19, 12, 14, 16, 17, 17, 17, 17, 17, 16, 16, 16, 16, 19, 19, 17, 14, 12};
	//Song 5
	static final int[] SONG4 = {22, 21, 22, 26, 24, 22, 24, 26, 24, 22, 21, 19, 21, 22, 26, 26, 24, 22, 21, 19, 26, 28, 26, 25, 21, 24, 22, 21, 24, 26, 27, 24, 21, 22, 26, 21, 24, 21, 19, 23, 26, 29, 26, 23, 24, 19, 21, 22, 21, 19, 17, 17, 24, 24, 24, 23, 24, 26, 24, 26, 22, 22, 24, 24, 24, 23, 24, 27, 26, 24, 22, 22, 24, 24, 26, 26, 26, 24, 26, 29, 27, 19, 26, 24, 24, 22, 21, 22, 25, 24, 22, 24, 22, 21, 22, 26, 24};
	//Song 6
	static final int[] SONG5 = {12, 16, 16, 16, 14, 16, 17, 16, 16, 14, 14, 14, 12, 14, 16, 12, 12, 16, 16, 16, 14, 16, 17, 21, 21, 19, 19, 19, 17, 14, 12, 16, 19, 19, 19, 21, 21, 19, 16, 19, 19, 19, 21, 21, 19, 12, 16, 16, 16, 14, 16, 17, 16, 16, 14, 14, 14, 12, 14, 16, 12, 12, 16, 16, 16, 14, 16, 17, 21, 21, 19, 19, 19, 17, 14, 12};
	//Song 7
	static final int[] SONG6 = {14, 19, 23, 19, 23, 21, 19, 16, 14, 14, 19, 23, 19, 23, 21, 26, 23, 26, 23, 26, 23, 19, 14, 16, 19, 19, 16, 14, 14, 19, 23, 19, 23, 21, 19};
	
	/**
	 * Note names looked up in notes by convertNotesToInt; a name not found there plays sound 0.
	 */
	static final String[] S0 = {"g-", "c", "c", "c", "d", "e", "e", "e", "d", "c", "d", "e", "c", "e", "e", "f", "g-", "g-", "f", "e", "f", "g-", "e", "c", "c", "d", "e", "e", "d", "c", "d", "e", "c", "g", "g-", "c", "c", "c", "d", "e", "e", "e", "d", "c", "d", "e", "c"};
	static final String[] S1 = {"c", "c", "c", "g-", "a-", "a-", "g-", "e", "e", "d", "d", "c", "g-", "c", "c", "c", "g-", "a-", "a-", "g-", "e", "e", "d", "d", "c", "g-", "g-", "c", "c", "c", "g-", "g-", "c", "c", "c", "c", "c", "c", "c", "c", "c", "c", "c", "c", "c", "c", "c", "c", "g-", "a-", "a-", "g-", "e", "e", "d", "d", "c"};
	static final String[] S2 = {"d", "d", "d", "e", "f#", "f#", "e", "f#", "g", "a", "d+", "d+", "d+", "a", "a", "a", "f#", "f#", "f#", "d", "d", "d", "a", "g", "f#", "e", "d"};
	static final String[] S3 = {"c", "c", "d", "e", "c", "e", "d", "g-", "c", "c", "d", "e", "c", "b", "g-", "c", "c", "d", "e", "f", "e", "d", "c", "b", "g-", "a-", "b", "c", "c", "a-", "b", "a-", "g-", "a-", "b", "c", "g-", "a-", "g-", "f-", "e-", "g-", "a-", "b", "a-", "g-", "a-", "b", "c", "a-", "g-", "c", "b", "d", "c", "c"};
	static final String[] S4 = {"g-", "c", "c", "d", "c", "b-", "a-", "a-", "a-", "d", "d", "e", "d", "c", "b-", "g-", "g-", "e", "e", "f", "e", "d", "c", "a-", "g-", "g-", "a-", "d", "b-", "c"};

	static final String[][]SONGS_TEXT = {S0, S1, S2, S3, S4};
	static final int[][]SONGS = {SONG0, SONG1, SONG2, SONG3, SONG4, SONG5, SONG6};
	
	//Instance
	AssetManager manager;
	
	//Assets
	TextureRegion backgroundR, tileR, filledR, clockR, verticalLineR, scoreR, instructionsR, wrongR;
	TextureRegion[] clockPartR = new TextureRegion[3];
	Sound[] pianoS = new Sound[30];
	Sound pianoWrongS;
	
	/**
	 * Bottom y of each row slot. The five slots form a ring that is recycled upward, so index
	 * order is not screen order.
	 */
	float[] tileY = {0, 200, 400, 600, 800};
	float[] tileScale = new float[5];
	/**
	 * Column 0..3 of the black tile in each row slot, or -1 for no tile.
	 */
	int[] tilesUsed = new int[5];
	boolean[] tileTapped = new boolean[5];
	/**
	 * redTile is the column of a wrong tap or -1, correctTile is the column expected next, and
	 * currentTile is the row slot to be tapped next.
	 */
	int redTile, correctTile, currentTile;
	float clockDeg, redScale, instrAlpha;
	int score, record, scoreUploaded;
	float time_remaining;
	int note,song;
	boolean gameOver, instructions, started, clickedTile, text;
	
	/**
	 * Y positions of two stacked copies of the background that leapfrog each other while
	 * scrolling.
	 */
	float bk0, bk1;

	boolean isTouched, justTouched;
	float x, y, delta;
	/**
	 * Pixels of scrolling still queued; each correct tap adds 200, one row.
	 */
	float yDstToMove;
	OrthographicCamera cam = new OrthographicCamera();
	/**
	 * Hit areas in world coordinates; the exit and leaderboard circles are also used as draw
	 * positions for their buttons.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 35), leaderboardCirc = new Circle(443, 575, 35);
	/**
	 * Each time the transition reports it is done, a fresh round is set up.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {reset();
		}
	};
	Transition transition;

	//Debug
	ShapeRenderer debug;

	// ############################### CREATION ###############################
	public Tiles(Game game){
		super(game);
		
		// False gives a y-up camera, so y 0 is the bottom of the screen.
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		//Portrait
		landscape = !PORTRAIT;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		// Preferences return 0 for a missing key. scoreUploaded holds the highest record already
		// submitted to the leaderboard.
		record = prefs.getInteger("tilesRecord");
		scoreUploaded = prefs.getInteger("pianoScoreUploaded");
		
	}
	
	// ############################### DATA ###############################
	void updateInstructions() {
		// Fades at 2 per second, so a full fade in or out takes half a second.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}

		// Instruction buttons respond only once the panel is nearly opaque.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}

	}
	
	@Override
	public void leave(){
		// Hands control to the app-level transition instead of resetting this game.
		g.appTransition.start(1);
	}

	void reset(){
		
		//Instance
		gameOver = false;
		time_remaining = 30;
		started = false;
		redTile = -1;
		redScale = 0;
		score = 0;
		clockDeg = 0;
		note = 0;
		bk0 = 0;
		bk1 = HEIGHT;
		yDstToMove = 0;
		
		// Weighted so every melody is equally likely: 7 integer songs out of 12 in total gives a
		// chance of 7/12. The float cast avoids integer division, which would give 0.
		if(MathUtils.randomBoolean((float)SONGS.length / (SONGS.length + SONGS_TEXT.length))) {
			song = MathUtils.random(SONGS.length-1);
			text = false;
		}
		else {
			song = MathUtils.random(SONGS_TEXT.length-1);
			text = true;	
		}
		
		// Rows start at y 0, 200, 400, 600 and 800, so the last slot waits just above the screen.
		for(int i = 0; i < 5; i ++){
			tileY[i] = i * 200;
			tileTapped[i] = false;
		}
		
		// The bottom row is blank, so the first tile to tap is row slot 1, at y 200 to 400.
		tilesUsed[0] = -1;
		for(int i = 1; i < 5; i ++) tilesUsed[i] = MathUtils.random(3);
		
		correctTile = tilesUsed[1];
		currentTile = 1;
		
	}
	
	@Override
	public void update(float delta){
		this.delta = delta;
		
		//Touch input
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		
		x = g.m.x;
		y = g.m.y;
		
		//Load assets
		if(loadingAssets){
			// Nothing else updates until every asset is loaded.
			updateAssets();	
			return;
		}
		
		//Transition
		transition.update(delta);

		//Input
		// Not while the game-over fade runs: a miss then could not start it again, and the round
		// would stay over.
		if(!gameOver && !instructions && !transition.active() && justTouched && y > 160 && y < 460){

			// Column from the x position, for example x 250 gives floor(2.08), which is 2.
			int tile = MathUtils.floor(x / 120);
			if(correctTile == tile){
				// The first correct tap starts the timer.
				if(!started){
					started = true;
				}
				g.addCoins(1);
				score++;
				// Either way the result is an index into pianoS.
				int sound = text ? convertNotesToInt(song, note) : SONGS[song][note];
				g.playSound(pianoS[sound], 1);
				note ++;
				// The melody loops from its first note after the last one.
				if(note >= (text ? SONGS_TEXT[song].length : SONGS[song].length)) note = 0;
				clickedTile = false;
				yDstToMove += 200;
				
				// Marks the row so its filled overlay grows in.
				tileTapped[currentTile] = true;
				
				//Increment current tile
				currentTile ++;
				// Row slots form a ring, so after slot 4 comes slot 0.
				if(currentTile > 4) currentTile = 0;
				correctTile = tilesUsed[currentTile];
			}
			else{
				gameOver();
				g.playSound(pianoWrongS, 1);
				// Stored so the red overlay is drawn in the column that was tapped.
				redTile = tile;
			}

		}
		
		//Update tiles
		for(int i = 0; i < 5; i ++){
			// The fill grows at 5 per second and reaches full size in 0.2 s.
			if(tileTapped[i] && tileScale[i] < 1){
				tileScale[i] += 5 * delta;
				if(tileScale[i] > 1) tileScale[i] = 1;
			}
		}

		//Scroll tiles
		if(yDstToMove > 0){

			// 1000 pixels per second normally, faster when taps queue more than one row. For
			// example, 600 queued gives 3000 px/s, so quick taps catch up.
			float speed = yDstToMove > 200 ? yDstToMove / 200 * 1000 : 1000;
			float old = yDstToMove;
			yDstToMove -= speed * delta;
			if(yDstToMove < 0) yDstToMove = 0;
			// Only whole pixels are moved, so the tiles and the background keep integer positions.
			// Rounding what is left to go, not each step, makes the steps add up to the 200 queued.
			int moved = MathUtils.round(old) - MathUtils.round(yDstToMove);
			// A background copy that has scrolled a full screen below moves 1600 up, for example
			// from -800 to 800, on top of the other copy.
			bk0 -= moved;
			bk1 -= moved;
			if(bk0 <= -HEIGHT) bk0 += HEIGHT * 2;
			if(bk1 <= -HEIGHT) bk1 += HEIGHT * 2;

			for(int i = 0; i < 5; i ++){
				tileY[i] -= moved;
				// A row that has left the bottom moves 1000 up to the top of the ring and gets a
				// new random column and a cleared tap state.
				if(tileY[i] <= -200){
					tileY[i] += 1000;
					tilesUsed[i] = MathUtils.random(3);
					tileTapped[i] = false;
					tileScale[i] = 0;
				}
			}

		}

		//Animate red tile
		if(redTile > -1 && redScale < 1){
			// The red overlay grows in at the same rate as the fill.
			redScale += 5 * delta;
			if(redScale > 1) redScale = 1;
		}

		//Timer
		if(started && !gameOver && !instructions){
			// Negative degrees turn the first clock hand clockwise at 90 per second; the second
			// hand turns 3.5 times as fast in draw.
			clockDeg -= 90 * delta;
			time_remaining -= delta;
			if(time_remaining <= 0) gameOver();
		}

		//Buttons
		if(justTouched && !instructions){
			
			// These buttons stay active during game over, but not while instructions are shown.
			if(exitCirc.contains(x, y)) leave();
			else if(leaderboardCirc.contains(x, y)){
				// Connects first when no leaderboard session exists.
				if(m.pvp.isConnected()) m.pvp.showLeaderboard("LEADERBOARD_ID_PLACEHOLDER");
				else m.pvp.connect();
			}
			
		}

		updateInstructions();

	}

	/**
	 * Linear search of notes; the matching position is the sound index.
	 */
	private int convertNotesToInt(int song, int note) {
		String s = SONGS_TEXT[song][note];
		for(int i = 0; i < notes.length; i ++)
			if(s.equals(notes[i])) return i;
		return 0;
	}
	/**
	 * Thirty names, one for each sound in pianoS and in the same order.
	 */
	String[] notes = {"c-", "c#-", "d-", "d#-", "e-", "f-", "f#-", "g-", "g#-", "a-", "a#-", "b-", "c", "c#", "d", "d#", "e", "f", "f#", "g", "g#", "a", "a#", "b", "c+", "c#+", "d+", "d#+", "e+", "f+"};
	@Override
	public void load(){

		//Setup screen
		g.app = this;
		// The round is reset here, before assets load, so update and draw have valid state as soon
		// as loading ends.
		g.m.setOrientation(PORTRAIT);

		//Variables
		instrAlpha = 1;
		instructions = true;
		
		//Reset
		reset();
		// Music is muted while playing; dispose restores the default volume.
		m.MUSIC_VOLUME = 0;

		//Assets
		loadAssets();

	}
	
	private void loadAssets(){
		
		//Loading
		loadingAssets = true;
		
		//Images
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		
		manager.load("games/" + folder + "/sounds/pianoWrong.mp3", Sound.class);
		// Queues piano0 to piano29, matching the size of pianoS.
		for(int i = 0; i < pianoS.length; i ++)
			manager.load("games/" + folder + "/sounds/piano" + i + ".mp3", Sound.class);
		
	}

	/**
	 * Each call to manager.update advances loading and returns true once everything is loaded;
	 * only then are regions and sounds fetched.
	 */
	private void updateAssets(){
		
		//Get progress
		loadingProgress = manager.getProgress();

		//When loading is done
		if(manager.update()){

			//Image
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			Texture background = manager.get("games/" + folder + "/background.png", Texture.class);
			// The background texture also holds a one-pixel line strip at x 495 and three 119x199
			// tile images at y 825.
			backgroundR = new TextureRegion(background, 0, 0, WIDTH, HEIGHT);
			verticalLineR = new TextureRegion(background, 495, 0, 1, 800);
			
			instructionsR = atlas.findRegion("instructions");
			
			clockR = atlas.findRegion("clock");
			scoreR = atlas.findRegion("score");
			Tools.loadArray(atlas, clockPartR, "clockPart");
			
			tileR = new TextureRegion(background, 130, 825, 119, 199);
			filledR = new TextureRegion(background, 0, 825, 119, 199);
			wrongR = new TextureRegion(background, 260, 825, 119, 199);

			pianoWrongS = manager.get("games/" + folder + "/sounds/pianoWrong.mp3", Sound.class);
			for(int i = 0; i < pianoS.length; i ++)
				pianoS[i] = manager.get("games/" + folder + "/sounds/piano" + i + ".mp3", Sound.class);
			
			//Finish
			loadingAssets = false;
			
		}

	}

	@Override
	public void dispose(){
		// Unloads everything the manager loaded, including every sound.
		manager.clear();
		m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
	}
	
	private void gameOver(){
		
		// The flag stops input and the timer until reset clears it.
		gameOver = true;
		transition.start(0);
		
		if(score > record) {
			record = score;
			prefs.putInteger("tilesRecord", record);
		
		}
		
		//Leaderboard
		if(record > scoreUploaded && m.pvp.isConnected()) {
			scoreUploaded = record;
			prefs.putInteger("pianoScoreUploaded", record);
			m.pvp.submitScore("LEADERBOARD_ID_PLACEHOLDER", record);
		}
		
	}
	
	// ############################### DRAWING ###############################
	@Override
	public void draw(){
		
		//Setup
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		//Background
		b.disableBlending();
		// Background copies are drawn without blending so their pixels replace whatever is
		// beneath.
		b.draw(backgroundR, 0, bk0);
		b.draw(backgroundR, 0, bk1);
		b.enableBlending();

		//Tiles
		for(int i = 0; i < 5; i ++){
			if(tilesUsed[i] > -1){
				// A 1-pixel inset keeps the 119x199 tile inside its 120x200 cell, clear of the
				// grid lines.
				b.draw(tileR, tilesUsed[i] * 120 + 1, tileY[i] + 1);
				
				if(tileTapped[i])
					b.draw(filledR, tilesUsed[i] * 120 + 1, tileY[i] + 1, 59.5f, 99.5f, 119, 199, tileScale[i], tileScale[i], 0);
				if(redTile > -1)
					b.draw(wrongR, redTile * 120 + 1, tileY[currentTile] + 1, 59.5f, 99.5f, 119, 199, redScale, redScale, 0);
			}
			
		}

		//Lines
		for(int i = 0; i < 5; i ++)
			b.draw(verticalLineR, i * 120 - (i == 4 ? 1 : 0), 0);

		//Clock
		b.draw(clockR, 9, 534);
		// Hands rotate about their bottom centre, which is placed over the clock face.
		b.draw(clockPartR[0], 25, 550, a.w(clockPartR[0]) / 2f, 1, a.w(clockPartR[0]), a.h(clockPartR[0]), 1, 1, clockDeg);
		b.draw(clockPartR[1], 25, 550, a.w(clockPartR[1]) / 2f, 1, a.w(clockPartR[1]), a.h(clockPartR[1]), 1, 1, clockDeg * 3.5f);
		b.draw(clockPartR[2], 25, 550);

		//Score
		b.draw(a.scoreR, 11, 581);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		// Rounded up, so 29.2 seconds left shows as 30.
		a.font.draw(b, "" + MathUtils.ceil(time_remaining), 50, 563);

		a.font.draw(b, score + "(" + record + ")", 50, 613);
		
		drawDefaultUI();
		drawInstructions();
		// The batch is closed before the transition draws itself.
		b.end();
		
		drawGameOver();
		
	}
	
	private void drawGameOver(){
		// The transition is drawn over the playfield, and the game-over text goes on top of it.
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			// Centred across the full screen width, with wrapping.
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	private void drawDebug(){
		
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// Shapes use the same world coordinates as the game, in red at 60% alpha.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
	}
	
	void drawDefaultUI(){
		// The buttons fade in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		m.drawTexture(m.pvp.isConnected() ? a.pvpLeaderboardsR : a.pvpConnectR, leaderboardCirc.x, leaderboardCirc.y, 1 - instrAlpha);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);
		// Scale follows alpha, so the panel grows as it appears, centred on x 245.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		// Restores the batch tint so later draws are not faded.
		b.setColor(1, 1, 1, 1);
	}
	
}
