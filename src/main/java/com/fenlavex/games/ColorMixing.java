/*
 * A landscape color-mixing minigame in which the pet walks along a floor line, picks up one of
 * five paint buckets, and carries it to an easel to splat paint on a picture. The painted color
 * must match a randomly mixed target color. update copies touch state from g.m and polls asset
 * loading until it finishes; it then pays out queued coins, finds the bucket under the pet,
 * applies movement and use input, and fades the buttons and instructions. draw renders that state.
 * On a match, 30 coins drip out in batches of 5, then a Transition whose listener calls reset
 * starts a new round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class ColorMixing extends AppHandler {
	/**
	 * WIDTH and HEIGHT are the virtual screen size used both by the camera and by the touch
	 * mapping in inputAdapter.
	 */
	static final int WIDTH = 800, HEIGHT = 480, MUSIC = 16;
	final static float RUN_SPEED = 260f;
	static final String folder = "colormixing";
	/**
	 * Each holds the index of the touch pointer pressing that on-screen button, or -1 when none is
	 * pressing it.
	 */
	int rightPointer = -1, leftPointer = -1, usePointer = -1;
	/**
	 * posX is the pet's horizontal position, kept within 26..774 by moveLeft and moveRight.
	 */
	float posX = 400f, instrAlpha;
	boolean justTouched, isTouched, restarting, instructions;
	float x, y, delta, lastMovedT, boneOriginY, coinCD;
	/**
	 * buttonAlpha eases toward buttonTarAlpha each frame; only indices 0 to 2 are updated.
	 */
	public float[] buttonAlpha = new float[5], buttonTarAlpha = new float[5];
	int coinsToRecieve;
	TextureRegion backgroundR, handR, instructionsR, bubbleR,
			bucketClrR, bucketR, eraseR;
	TextureRegion[] splatR = new TextureRegion[6];
	Circle playCirc = new Circle(478, 65, 60),
			closeCirc = new Circle(332, 65, 60),
			exitCirc = new Circle(760, 370, 34);
	/**
	 * PLAYER_Y is static, so it already holds 105 when this instance field is built, giving an
	 * easel zone of x 368..473 around the floor line.
	 */
	Rectangle easelBounds = new Rectangle(368, PLAYER_Y - 5, 105, 10);
	static int PLAYER_Y = 105;
	Sound pickupS, splatS, sound;
	boolean paintedTwice;
	Color paintedColor;
	Color targetColor;
	/**
	 * targetAnimal indexes splatR for both the small target picture and the large painted one.
	 */
	int targetAnimal, paintedSplat;
	float paintedSize, paintedRotation;
	/**
	 * playerBucket is the bucket being carried; bucketAvailable is an uncarried bucket under the
	 * pet, or null.
	 */
	Bucket playerBucket, bucketAvailable;
	int B_LEFT = 0, B_RIGHT = 1, B_USE = 2;
	public Circle leftCirc = new Circle(50, 50, 50);
	public Circle rightCirc = new Circle(150, 50, 50);
	public Circle useCirc = new Circle(750, 50, 50);
	Bone bone;
	Pet pet;
	OrthographicCamera cam = new OrthographicCamera();
	ShapeRenderer debug;
	AssetManager manager;
	Array<Bucket> buckets = new Array<Bucket>();
	CoinManager coinManager;
	Transition transition;
	float prevX, deltaX;

	/**
	 * Runs when the restart transition finishes, so the new round is built at that moment.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int val) {
			reset();
		}
	};
	Color black = new Color(0, 0, 0, 1);
	Color white = new Color(1, 1, 1, 1);
	Color red = new Color(1, 0, 0, 1);
	Color yellow = new Color(1, 1, 0, 1);
	Color blue = new Color(0, 0, 1, 1);
	/**
	 * Order matches the BucketColor id constants, so an id indexes its color here.
	 */
	Color[] colors = new Color[] { black, white, red, yellow, blue };

	public ColorMixing(final Game game) {
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		coinManager = new CoinManager(game);
		pet = game.pet;
		// The carried bucket bobs by this bone's Y offset from boneOriginY.
		bone = pet.spine.getSkel().findBone("Jump_Bone");
		transition = new Transition(game);
		transition.setSpeed(.8f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
	}

	/**
	 * Moves each alpha 1.5 per second toward its target and clamps so it never overshoots; going
	 * from .4 to .8 takes about 0.27 s.
	 */
	void updateButtonAlpha() {
		for (int i = 0; i < 3; i++) {
			if (buttonAlpha[i] < buttonTarAlpha[i]) {
				buttonAlpha[i] += delta * 1.5f;
				if (buttonAlpha[i] > buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			} else if (buttonAlpha[i] > buttonTarAlpha[i]) {
				buttonAlpha[i] -= delta * 1.5f;
				if (buttonAlpha[i] < buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			}
		}
	}

	void reset() {
		// populateBuckets only appends, so the old buckets must be cleared first.
		buckets.clear();
		populateBuckets();
		coinManager.clear();
		bucketAvailable = null;
		paintedColor = null;
		playerBucket = null;
		paintedTwice = false;
		coinsToRecieve = 0;
		restarting = false;
		// MathUtils.random(int) is inclusive, giving 0..5 for six splat pictures.
		targetAnimal = MathUtils.random(splatR.length - 1);
		coinCD = 0;
		setTargetColor();
	}

	/**
	 * Averages two different colors from a shuffled list; red and blue give (0.5, 0, 0.5). cpy
	 * keeps the shared constants unchanged.
	 */
	void setTargetColor() {
		Array<Color> colors = new Array<Color>();
		boolean lowContrast = false;
		colors.addAll(red, blue, yellow);
		if (MathUtils.randomBoolean(.45f)) {
			colors.addAll(white, black);
			lowContrast = true;
		}
		colors.shuffle();
		targetColor = colors.get(0).cpy().lerp(colors.get(1), .5f);
		// Only pure color mixes may additionally be shaded with white or black.
		if (!lowContrast) {
			// With 35% chance the mix is halved toward white or black; (0.5, 0, 0.5) with white
			// becomes (0.75, 0.5, 0.75).
			if (MathUtils.randomBoolean(.35f)) {
				Color shade = MathUtils.randomBoolean() ? white : black;
				targetColor.lerp(shade, .5f);
			}
		}
	}

	/**
	 * Maps a color id to the shared Color in colors; the reference is not copied.
	 */
	class BucketColor {
		static final int BLACK = 0, WHITE = 1, RED = 2, YELLOW = 3, BLUE = 4;
		int colorId;
		Color color;

		BucketColor(int colId) {
			colorId = colId;
			color = colors[colorId];
		}
	}

	class Bucket {
		float posX, posY;
		Rectangle bounds = new Rectangle();
		/**
		 * Each list holds flattened x,y pairs for one spot group; a bucket picks one pair from one
		 * list.
		 */
		int[] loc0 = { 53, 194, 9, 121 };
		int[] loc1 = { 136, 196, 143, 125 };
		int[] loc2 = { 246, 121, 278, 121 };
		int[] loc3 = { 480, 108, 539, 106, 520, 183 };
		int[] loc4 = { 594, 110, 626, 107, 615, 181 };
		int[] loc5 = { 690, 108, 699, 221 };
		int[] loc6 = { 748, 111 };
		int[][] locations = { loc0, loc1, loc2, loc3, loc4, loc5, loc6 };
		BucketColor bucketColor;
		boolean active;

		Bucket(BucketColor color) {
			bucketColor = color;
			active = true;
		}

		void update() {

		}

		void draw() {
			if (!active)
				return;
			b.draw(bucketR, posX, posY);
			b.setColor(bucketColor.color);
			// The colored inner region is tinted with the bucket color and offset into the bucket
			// body.
			b.draw(bucketClrR, posX + 5.6f, posY + 8.8f);
			b.setColor(Color.WHITE);
		}

		/**
		 * The last pair index is spots.length / 2 - 1, and doubling it gives an even x index;
		 * loc3's six values give 0, 2 or 4. bounds ignores posY and sits on the floor line, 62
		 * wide from posX - 5.
		 */
		public void setLocation(Integer loc) {
			int[] spots = locations[loc];
			int rand = MathUtils.random(spots.length / 2 - 1) * 2;
			posX = spots[rand];
			posY = spots[rand + 1];
			bounds.set(posX - 5, PLAYER_Y - 5, 62, 10);
		}
	}

	/**
	 * Five shuffled color ids each get a bucket. Then ids 5 and 6 join the list and all seven are
	 * reshuffled, so the five buckets take five different location lists.
	 */
	private void populateBuckets() {
		Array<Integer> colors = new Array<Integer>();
		colors.addAll(0, 1, 2, 3, 4);
		colors.shuffle();
		for (int i = 0; i < 5; i++)
			buckets.add(new Bucket(new BucketColor(colors.get(i))));
		colors.addAll(5, 6);
		colors.shuffle();
		for (int i = 0; i < 5; i++)
			buckets.get(i).setLocation(colors.get(i));
	}

	private void moveEyes() {
		// deltaX is the pet's movement since the last frame. Within a second of moving, the eyes
		// face 0 for rightward and 180 otherwise.
		deltaX = pet.spine.getX() - prevX;
		if (lastMovedT < 1)
			pet.moveEyes(deltaX > 0 ? 0 : 180, 3.08f);
		else
			pet.moveEyesRandomly(delta);
		prevX = pet.spine.getX();
	}

	@Override
	public void update(float d) {
		// Touch state is copied before the loading check, so it stays current during loading.
		delta = d;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		coinManager.update(d);
		// Every 0.6 s, 5 coins are paid at a random spot; 30 coins take 6 payouts, after which the
		// round restarts.
		if (coinsToRecieve > 0) {
			coinCD += d;
			if (coinCD > .6f) {
				coinCD = 0;
				int payout = 5;
				coinsToRecieve -= payout;
				coinManager.addCoins(payout, MathUtils.random(107) + 345,
						MathUtils.random(125) + 236);
				g.addCoins(payout);
				g.playSound(a.coinS);
				if (coinsToRecieve <= 0)
					restart();
			}
		}
		pet.update(d);
		// The loop stops at the first active match. Any earlier non-matching bucket only sets
		// null, so the result is the first match, or null when nothing matches or a bucket is
		// carried.
		for (Bucket bucket : buckets) {
			if (bucket.bounds.contains(posX, PLAYER_Y) && bucket.active
					&& playerBucket == null) {
				bucketAvailable = bucket;
				break;
			} else
				bucketAvailable = null;
		}
		handleInput();
		updateButtonAlpha();
		transition.update(d);
		// Exit is ignored while the instructions flag is set.
		if (justTouched && exitCirc.contains(x, y)) {
			if (!instructions)
				leave();
		}
		updateInstructions();
	}

	void setLowButtonAlpha() {
		for (int i = 0; i < 3; i++)
			buttonTarAlpha[i] = .4f;
	}

	private void handleInput() {
		lastMovedT += delta;
		moveEyes();
		// Targets drop to .4 every frame, so only a button pressed this frame is raised to .8.
		setLowButtonAlpha();
		if (restarting)
			return;
		// Right wins when both directions are pressed; left needs neither the right key nor a
		// right pointer.
		if (!Gdx.input.isKeyPressed(Keys.RIGHT) && rightPointer <= -1
				&& (Gdx.input.isKeyPressed(Keys.LEFT) || leftPointer > -1))
			moveLeft();
		else if (Gdx.input.isKeyPressed(Keys.RIGHT) || rightPointer > -1)
			moveRight();
		else
			pet.setAnimation("idle0", true);
		// usePointer is set by touchDown, and justTouched limits the action to the frame of the
		// press. The restart check runs before painting, so a carried bucket is painted rather
		// than erased.
		if (usePointer > -1 && justTouched) {
			if (bucketAvailable != null && playerBucket == null) {
				playerBucket = bucketAvailable;
				bucketAvailable.active = false;
				g.playSound(pickupS);
			}
			if (easelBounds.contains(posX, PLAYER_Y)) {
				if (paintedTwice && playerBucket == null)
					restart();
				if (playerBucket != null) {
					paintColor(playerBucket.bucketColor);
					playerBucket = null;
				}
			}
		}
	}

	/**
	 * The first splat stores the shared color reference. Later splats copy it and average in the
	 * new color, then compare each channel within 0.05; red then blue gives (0.5, 0, 0.5). The
	 * rotation keeps accumulating across splats.
	 */
	private void paintColor(BucketColor bucketColor) {
		if (paintedColor == null) {
			paintedColor = bucketColor.color;
			paintedSplat = MathUtils.random(1);
			paintedSize = MathUtils.random(.5f, .7f);
		} else {
			paintedTwice = true;
			paintedSize = MathUtils.random(.7f, .9f);
			paintedColor = paintedColor.cpy().lerp(bucketColor.color, .5f);
			if (floatsEqual(paintedColor.r, targetColor.r)
					&& floatsEqual(paintedColor.g, targetColor.g)
					&& floatsEqual(paintedColor.b, targetColor.b))
				victory();
		}
		g.playSound(splatS);
		paintedRotation += MathUtils.random(-15, 15);
	}

	/**
	 * restarting blocks input until the coin payout ends and calls restart.
	 */
	private void victory() {
		g.playSound(a.openGiftS);
		coinsToRecieve = 30;
		restarting = true;
	}

	private void moveRight() {
		// At 260 px per second, crossing the 748 px range takes about 2.9 s.
		posX += delta * RUN_SPEED;
		lastMovedT = 0;
		buttonTarAlpha[B_RIGHT] = .8f;
		g.pet.setAnimation("walk", true);
		if (posX > 774)
			posX = 774;
	}

	private void moveLeft() {
		posX -= delta * RUN_SPEED;
		lastMovedT = 0;
		buttonTarAlpha[B_LEFT] = .8f;
		g.pet.setAnimation("walk", true);
		if (posX < 26)
			posX = 26;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn without blending since it covers the whole screen.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		for (Bucket bucket : buckets)
			bucket.draw();
		b.setColor(targetColor);
		m.drawTexture(splatR[targetAnimal], 549, 325, .6f, 0);
		b.setColor(Color.WHITE);
		// With nothing painted yet, the large picture is drawn untinted.
		if (paintedColor != null)
			b.setColor(paintedColor);
		m.drawTexture(splatR[targetAnimal], 397, 296, 1f, 0);
		b.setColor(Color.WHITE);

		pet.draw(posX, PLAYER_Y, delta);
		if (playerBucket != null) {
			// The bucket's height follows the jump bone, scaled by pet.size to match the drawn
			// pet.
			m.drawTexture(bucketR, posX, PLAYER_Y + 20 + (bone.getY() - boneOriginY) * pet.size, .8f);
			b.setColor(playerBucket.bucketColor.color);
			m.drawTexture(bucketClrR, posX, PLAYER_Y + 20 + 3 + (bone.getY() - boneOriginY) * pet.size, .8f);
			b.setColor(Color.WHITE);
		}
		if (!restarting && !instructions) {
			b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
			m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
			b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
			m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
			b.setColor(Color.WHITE);
		}
		// The hand icon appears only when use would pick up or paint; the erase icon appears only
		// when use would restart.
		if (bucketAvailable != null || (playerBucket != null && easelBounds.contains(posX, PLAYER_Y)))
			m.drawTexture(handR, useCirc.x, useCirc.y);
		if (paintedTwice && playerBucket == null && easelBounds.contains(posX, PLAYER_Y) && !restarting)
			m.drawTexture(eraseR, useCirc.x, useCirc.y);

		coinManager.draw();
		drawDefaultUI();
		drawInstructions();
		b.end();
		// The transition is drawn after b.end, outside the batch.
		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, .6f);
	}

	/**
	 * Fades at 2 per second. The play and close circles respond only once alpha reaches .95.
	 */
	void updateInstructions() {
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
		if (justTouched && instrAlpha >= .95f) {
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

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		// boneOriginY must be captured before any animation moves the bone.
		boneOriginY = bone.getY();
		reset();
		Gdx.input.setInputProcessor(inputAdapter);
		loadAssets();
		pet.setSize(.4f);
	}

	private void loadAssets() {
		// Only queues the files; updateAssets polls the manager from update.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/pickup.mp3", Sound.class);
		manager.load("games/" + folder + "/splat.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once everything has loaded; then regions and sounds are
		// fetched, and clearing loadingAssets lets update run the game.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			bubbleR = atlas.findRegion("bubble");
			bucketClrR = atlas.findRegion("bucketClr");
			bucketR = atlas.findRegion("bucket");
			eraseR = atlas.findRegion("erase");
			handR = atlas.findRegion("hand");
			pickupS = manager.get("games/" + folder + "/pickup.mp3",
					Sound.class);
			splatS = manager.get("games/" + folder + "/splat.mp3", Sound.class);
			// Load arrays.
			Tools.loadArray(atlas, splatR, "splat");
			loadingAssets = false;
		}

	}

	private void restart() {
		// The listener calls reset when this finishes.
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
	}

	private void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float exitAlpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, exitAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, -124);
	}

	private void drawInstructions() {
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scales the instructions by instrAlpha about their center, so they shrink as they fade.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2f, 25,
				a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha,
				instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	boolean floatsEqual(float obtained, float target) {
		// An open interval of width 0.1: for a target of 0.5, 0.52 matches and 0.55 does not.
		return obtained > target - .05f && obtained < target + .05f;
	}

	/**
	 * Tracks only pointers below 5 and maps screen pixels to the 800x480 space with y flipped. On
	 * a 1600x960 screen, (100, 910) maps to (50, 25), inside leftCirc.
	 */
	InputAdapter inputAdapter = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer,
				int button) {
			if (pointer < 5) {
				float x = screenX * (float) WIDTH / Gdx.graphics.getWidth();
				float y = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT
						/ Gdx.graphics.getHeight();
				if (leftCirc.contains(x, y))
					leftPointer = pointer;
				if (rightCirc.contains(x, y))
					rightPointer = pointer;
				if (useCirc.contains(x, y))
					usePointer = pointer;
			}
			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if (pointer < 5) {
				if (leftPointer == pointer)
					leftPointer = -1;
				if (rightPointer == pointer)
					rightPointer = -1;
				if (usePointer == pointer)
					usePointer = -1;
			}
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			if (pointer < 5) {
				float x = screenX * (float) WIDTH / Gdx.graphics.getWidth();
				float y = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT
						/ Gdx.graphics.getHeight();
				if (pointer == rightPointer) {
					if (leftCirc.contains(x, y)) {
						leftPointer = pointer;
						rightPointer = -1;
					}
				} else if (pointer == leftPointer) {
					if (rightCirc.contains(x, y)) {
						rightPointer = pointer;
						leftPointer = -1;
					}
				}
			}
			return true;
		}
	};
}
