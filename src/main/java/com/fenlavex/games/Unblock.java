/*
 * Runs a sliding-block puzzle on a six-by-six board of 80-pixel tiles, laid out from 100 pixels up
 * a 480 by 800 view. The player block starts in row 3 and has to leave past the right edge. load
 * shows the instructions, picks a random layout and queues the assets. Each update polls loading
 * until it finishes, then drags the touched block along its axis, with limitMovement keeping it on
 * the board and out of other blocks, and on release tweens it onto a tile. A clear path lets the
 * player block slide out, victory pays coins, and after the coin animation a transition calls
 * reset to build a new layout.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Unblock extends AppHandler {
	static final int WIDTH = 480,HEIGHT = 800;
	/**
	 * Only HORIZONTAL is given a value. VERTICAL keeps the int default 0, so a layout's fourth
	 * entry counts as horizontal only when it equals 1.
	 */
	static int VERTICAL,HORIZONTAL = 1;
	
	AssetManager manager;
	static final String folder = "unblock";
	static final int MUSIC = 6;
	
	TextureRegion backgroundR,instructionsR,playerR;
	/**
	 * Indexed by block length minus 2, so these hold the images for lengths 2 and 3.
	 */
	TextureRegion[] horiR = new TextureRegion[2],vertR = new TextureRegion[2];
	boolean instructions,victorious,gameOver;
	float x,y,delta,instrAlpha;
	boolean isTouched,justTouched;
	
	/**
	 * Touch targets in camera units: play and close on the instructions panel, and the exit
	 * button.
	 */
	Circle playCirc = new Circle(312,245,60);
	Circle closeCirc= new Circle(168,245,60);
	Circle exitCirc = new Circle(443,660,34);
	
	OrthographicCamera cam = new OrthographicCamera();
	ShapeRenderer debug;
	
	Array<Block> blocks = new Array<Block>();
	Sound sound;
	
	Vector2 prevPos = new Vector2();
	Vector2 deltaPos = new Vector2();
	Vector2 currPos = new Vector2();
	Rectangle pathClear = new Rectangle();
	
	/**
	 * Read with the same random index as levels, so entry i is the player's starting column for
	 * layout i. Only the first levels.length entries are ever read.
	 */
	int[] playerSpawnX = {0,0,1,0,0,1,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	/**
	 * Groups of four: column, row, length in tiles, orientation. For example, 1,1,2,HORIZONTAL
	 * becomes a Rectangle at (80, 180) of size 160 by 80.
	 */
	int[] levelLayout0 = {1,1,2,HORIZONTAL,
			0,0,3,VERTICAL,
			3,1,3,VERTICAL,
			2,3,2,VERTICAL,
			2,5,3,HORIZONTAL
	};

	int[] levelLayout1 = {
			0,1,2,VERTICAL,
			1,1,3,HORIZONTAL,
			2,2,2,VERTICAL,
			3,2,2,VERTICAL,
			1,4,3,HORIZONTAL
	};

	int[] levelLayout2 = {
			0,1,3,VERTICAL,
			1,2,3,HORIZONTAL,
			3,3,3,VERTICAL,
			4,1,2,VERTICAL,
			4,0,2,HORIZONTAL
	};

	int[] levelLayout3 = {
			0,2,3,HORIZONTAL,
			1,0,2,VERTICAL,
			2,0,3,HORIZONTAL,
			2,1,3,HORIZONTAL,
			4,2,3,VERTICAL
	};

	int[] levelLayout4 = {
			0,0,2,HORIZONTAL,
			3,0,3,VERTICAL,
			0,1,2,VERTICAL,
			1,2,2,HORIZONTAL,
			2,3,3,VERTICAL,
			3,3,2,VERTICAL,
	};

	int[] levelLayout5 = {
			0,0,3,VERTICAL,
			1,0,3,HORIZONTAL,
			4,0,3,VERTICAL,
			3,1,3,VERTICAL,
			4,3,2,VERTICAL,
			3,5,3,HORIZONTAL,
	};

	int[] levelLayout6 = {
			2,0,2,VERTICAL,
			3,0,3,HORIZONTAL,
			0,2,3,HORIZONTAL,
			1,3,3,VERTICAL,
			4,3,3,VERTICAL,
	};

	int[] levelLayout7 = {
			0,0,2,VERTICAL,
			1,0,2,HORIZONTAL,
			3,0,2,HORIZONTAL,
			5,0,2,VERTICAL,
			4,2,2,HORIZONTAL,
			2,3,3,VERTICAL,
			3,3,3,VERTICAL,
	};

	int[] levelLayout8 = {
			0,0,3,VERTICAL,
			1,0,3,HORIZONTAL,
			3,1,3,VERTICAL,
			2,2,2,VERTICAL,
	};

	int[] levelLayout9 = {
			0,1,2,VERTICAL,
			2,1,3,HORIZONTAL,
			2,2,2,VERTICAL,
			3,2,2,VERTICAL,
			2,5,3,HORIZONTAL,
	};

	int[] levelLayout10 = {
			2,0,3,HORIZONTAL,
			3,1,2,VERTICAL,
			4,1,2,VERTICAL,
			0,2,3,HORIZONTAL,
			2,3,3,VERTICAL,
	};

	int[] levelLayout11 = {
			0,0,2,VERTICAL,
			2,1,3,HORIZONTAL,
			2,2,2,VERTICAL,
			3,2,3,VERTICAL,
	};
	
	int[][] levels = {
		levelLayout0,levelLayout1,levelLayout2,levelLayout3,levelLayout4,levelLayout5,
		levelLayout6,levelLayout7,levelLayout8,levelLayout9,levelLayout10,levelLayout11
	};
	
	/**
	 * Called when the transition started by gameOver finishes, so every win leads to a new random
	 * layout. The id is ignored.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	
	Transition transition;
	CoinManager coinManager;
	
	public Unblock(Game game) {
		super(game);
		
		cam.setToOrtho(false,WIDTH,HEIGHT);
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		coinManager = new CoinManager(game);
	}

	Block activeBlock;
	
	/**
	 * MathUtils.random(int) includes its bound, so every layout index from 0 to levels.length - 1
	 * can be chosen. The player block is added first, so it is also the first block tested when a
	 * touch picks a block.
	 */
	void generateLevel() {
		blocks.clear();
		
		int rand = MathUtils.random(levels.length - 1);
		
		Block player = new Block(playerSpawnX[rand], 3, 2, true);
		player.player = true;
		blocks.add(player);
		
		for (int i=0; i<levels[rand].length; i+= 4) {
			blocks.add(new Block( 
				levels[rand][i],
				levels[rand][i+1],
				levels[rand][i+2],
				levels[rand][i+3] == HORIZONTAL
				)
			);
		}
	}
	
	@Override
	public void update(float dt) {
		delta = dt;
		// Input is copied once per frame so that handleInput, updateInstructions and the exit
		// check all see the same touch.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if (loadingAssets){
			updateAssets(); return;
		}
		
		coinManager.update(dt);
		
		if (!instructions)
			handleInput();

		for (Block b : blocks)
			b.update();
		
		transition.update(dt);
		
		// Waits for the coin animation started in victory to complete before running the
		// transition, and gameOver stops this from running again.
		if (coinManager.isComplete() && victorious && !gameOver)
			gameOver();
				
		if (justTouched && exitCirc.contains(x,y) && !instructions){
			leave();
		}
		
		updateInstructions();
	}
	
	private void handleInput() {
		if (isTouched){
			if (justTouched){
				prevPos.set(x,y);
			}
			
			currPos.set(x,y);
			// Vector2.sub changes currPos and returns it, so after this line deltaPos is the same
			// object as currPos. Setting prevPos on justTouched makes the first frame's delta
			// zero.
			deltaPos = currPos.sub(prevPos);
			prevPos.set(x,y);
		}
		
		// A block is picked only at the start of a touch, and it stays active until the finger is
		// lifted, even when the finger moves off it.
		if (activeBlock == null ) {
			if (justTouched){
				for (Block b : blocks) {
					if (b.bounds.contains(x,y)) {
						activeBlock = b;
						break;
					}
				}
			}
		}
		
		
		if (activeBlock != null) {
			if (isTouched) {
				if (activeBlock.horizontal) {
					activeBlock.bounds.x += deltaPos.x;
					limitMovement(activeBlock, deltaPos.x > 0);
				} else {
					activeBlock.bounds.y += deltaPos.y;
					limitMovement(activeBlock, deltaPos.y > 0);
				}

			} else {
				// finger released, snap to nearest tile
				activeBlock.moveToNearestTile();
				activeBlock = null;
			}
		}
	}
		
	/**
	 * Clamps the block to the board (x 0 to 480, y 100 to 580), then pushes it back against any
	 * block it overlaps, on the side it came from. For example, a 160-wide block dragged from x 0
	 * to 30 into a block at x 160 is pushed back to 160 - 160 = 0. Rectangle.overlaps ignores
	 * blocks that only share an edge.
	 */
	private void limitMovement(Block block, boolean movingRightUp) {
		if (block.bounds.x < 0)
			block.bounds.x = 0;
		if (block.bounds.x + block.bounds.width > 480)
			block.bounds.x = 480-block.bounds.width;
		if (block.bounds.y < 100) 
			block.bounds.y = 100;
		if (block.bounds.y + block.bounds.height > 580) 
			block.bounds.y = 580-block.bounds.height;
		
		for (Block b : blocks) {
			if (b == block) continue;
			
			if (block.bounds.overlaps(b.bounds)) {
				if (block.horizontal) {
					if (movingRightUp) {
						// moving right
						block.bounds.x = b.bounds.x - block.bounds.width;
					} else {
						// moving left
						block.bounds.x = b.bounds.x + b.bounds.width;
					}
				} else {
					if (movingRightUp) {
						// moving up
						block.bounds.y = b.bounds.y - block.bounds.height;
					} else {
						// moving down
						block.bounds.y = b.bounds.y + b.bounds.height;
					}
				}
			}
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn opaque. Blending is turned back on for the sprites drawn over
		// it.
		b.disableBlending();
		b.draw(backgroundR,0,0);
		b.enableBlending();
		
		for (Block b : blocks)
			b.draw();
		
		coinManager.draw();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// Drawn after b.end(), so the transition covers everything drawn in the batch.
		drawGameOver();
	}

	private void drawDebug() {
		// Draws in the same 480 by 800 space as the game camera, with red at 0.6 alpha.
		Gdx.gl.glEnable(GL20.GL_BLEND);	
		debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);	
	}
	
	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}

	/**
	 * Fades the instructions in or out at 2 alpha per second, so a full fade takes half a second.
	 * Taps on play or close count only while the panel is nearly opaque.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += 2 * delta;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= 2 * delta;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		
		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x,y))
				instructions = false;
			else if (closeCirc.contains(x,y))
				leave();
		}
	}


	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
		
	void reset() {
		victorious = false;
		gameOver = false;
		
		generateLevel();
	}
	
	@Override
	public void load() {
		// Makes this game current before reset and asset loading, and starts with the instructions
		// fully shown, so input and the exit button stay blocked until play is tapped.
		g.app = this;
		g.m.setOrientation(true);
		
		instrAlpha = 1;
		instructions = true;
		
		reset();
		
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music6.mp3",Music.class);
	
		manager.load("games/unblock/items.atlas",TextureAtlas.class);
	}

	/**
	 * Called every frame while loadingAssets is set. manager.update returns true only once
	 * everything queued in loadAssets has loaded, and only then are the regions fetched.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music6.mp3",Music.class));
			TextureAtlas atlas = manager.get("games/unblock/items.atlas",TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			playerR = atlas.findRegion("player");
			Tools.loadArray(atlas, vertR, "ver");
			Tools.loadArray(atlas, horiR, "hor");
			
			loadingAssets = false;
		}
	}	
	
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	
	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
	}
	
	void drawDefaultUI() {
		// exit button
		float alpha = 1 - instrAlpha;
		b.setColor(1,1,1,alpha);
		m.drawTexture(a.button_exitR,exitCirc.x,exitCirc.y,false,false,1,0);
		b.setColor(1,1,1,1);
		
		g.drawCoins(-2,165);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		
		b.setColor(1,1,1,instrAlpha);
		// The origin is half the region's size, so scaling by instrAlpha grows and shrinks the
		// panel around its centre, which sits at x 245.
		b.draw(instructionsR,245-a.w(instructionsR)/2,200,
				a.w(instructionsR)/2,a.h(instructionsR)/2,
				a.w(instructionsR),a.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}
	
	private void victory() {
		// Guards against paying twice for one level. reset clears the flag.
		if (victorious) return;
		
		victorious = true;
		g.addCoins(50);

		g.playSound(a.coinS);
		coinManager.addCoins(25, 440, 380);
	}
	
	
	//////////////////////////////////////////////
	// game object
	//////////////////////////////////////////////

	class Block {
		Rectangle bounds;
		Tweenable tween;
		boolean horizontal,tweening,player;
		int length;
		
		/**
		 * Converts tile coordinates to pixels. For example, column 2, row 3, length 2, horizontal
		 * gives (160, 340) with size 160 by 80.
		 */
		Block(int x, int y ,int length, boolean horizontal) {
			bounds = new Rectangle();
			tween = new Tweenable();
			this.length = length;
			this.horizontal = horizontal;
			
			if (horizontal)
				bounds.set(x*80, y*80 + 100, length*80, 80);
			else
				bounds.set(x*80, y*80 + 100, 80, length*80);
		}
		
		/**
		 * The tween drives the block's axis while it runs. Otherwise, unless the block is being
		 * dragged, it is rounded to whole pixels so that the % 80 tile checks in moveToNearestTile
		 * can come out exactly 0.
		 */
		void update() {
			if (tweening)
				if (horizontal){
					bounds.x = tween.getValue();
				} else 
					bounds.y = tween.getValue();
			else if (activeBlock != this){
				bounds.x = MathUtils.round(bounds.x);
				bounds.y = MathUtils.round(bounds.y);
			}
		}
		
		void draw() {
			if (horizontal)
				b.draw(player ? playerR : horiR[length - 2],bounds.x,bounds.y);
			else 
				b.draw(vertR[length - 2],bounds.x,bounds.y);
		}
	
		void moveToNearestTile() {
			if (horizontal) {
				// The player block tries to exit before it snaps. When solvedPuzzle has started
				// the exit tween, the block must not snap.
				if (player)
					if (solvedPuzzle()) return;
					
				if (bounds.x%80 == 0) return;
				float offset =  bounds.x%80; 
				// Rounds to the nearest tile. For example, x = 130 gives offset 50, so the block
				// moves +30 to 160. x = 110 gives offset 30, so it moves -30 to 80.
				float dist = offset > 40 ? 80 - offset : -offset;
				startTween(bounds.x,dist,false);
			} else {
				// Rows start at y 100, so the offset is taken from there. For example, y 230 gives
				// offset 50 and the block moves +30 to 260. An offset of exactly 40 snaps back
				// down.
				if ((bounds.y-100)%80 == 0) return;
				float offset = (bounds.y-100)%80; 
				float dist = offset > 40 ? 80 - offset : -offset;
				startTween(bounds.y,dist,false);
			}
		}
	
		/**
		 * Builds a strip from the block's right edge to x 480 in the same row. If no other block
		 * overlaps it, the block tweens to x 490, just past the board, and the tween is marked as
		 * a victory. A block already touching x 480 gives a zero-width strip, which overlaps
		 * nothing.
		 */
		boolean solvedPuzzle() {
			pathClear.set(bounds.x + bounds.width,bounds.y,480 - (bounds.x + bounds.width),bounds.height);
			for (Block b : blocks) {
				if (b == this) continue;
				if (pathClear.overlaps(b.bounds))
					return false;
			}
			
			startTween(bounds.x,490 - bounds.x,true);
			return true;
		}
		
		void startTween(float value, float distance, boolean victory) {
			tweening = true;
			// The tween ends at value + distance. While tweening is set, update() copies the tween
			// value into the block's axis.
			tween.setValue(value);
			// The tween lasts 0.15 seconds, eases out, and is advanced by m.tweenManager.
			Tween.to(tween, 0, 0.15f)
				.ease(TweenEquations.easeOutQuad)
				.targetRelative(distance)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (type == COMPLETE) {
							// victory is reached only through the exit tween from solvedPuzzle,
							// because snap tweens pass false.
							if (player && victory)
								victory();
							
							// The tween's last value, which the next update() would no longer copy.
							update();
							tweening = false;
						}
					}
				}).start(m.tweenManager);
			
		}
	}
}
