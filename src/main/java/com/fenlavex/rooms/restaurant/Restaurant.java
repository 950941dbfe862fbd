/*
 * Runs the restaurant room as a screen. load() builds the physics world, the Player, four Timers
 * and three Customers, then queues assets that update() polls through the AssetManager until they
 * are ready. After that, each update fades the alphas, runs coins and the shop, and handles the
 * back key, shop and exit taps; unless the shop is open, it then steps customers and active timers
 * and hands a fresh tap to Player. Player reads this room's ingredientBounds, applianceBounds,
 * timers and touchesCustomer. Interior themes persist in preferences, one per Category, and pick
 * which themed region draw() shows. dispose() frees what load() and updateAssets() created.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;

/**
 * The restaurant, menu id 3: landscape 800x480, with its theme shop. Customers come in from the
 * door on the left to three desks at the counter; the kitchen right of the counter holds the
 * ingredients, the stoves with the frying pan and the pot, the blender and the cutting board.
 */
public class Restaurant extends AppHandler {
	/** The interior parts the theme shop changes; interior[] holds each one's theme. */
	public enum Category {
		/**
		 * The ordinals index interior, upgradeIconR and the preference keys "restaurant_interior"
		 * + ordinal, so reordering these constants would attach saved themes to the wrong parts.
		 */
		FLOOR, BLENDER, STOVEL, STOVER, WALL, COUNTER, DOOR
	}

	protected static final String folder = "rooms/restaurant";
	/**
	 * Picks the track loaded from music/music11.mp3.
	 */
	static final int MUSIC = 11;
	/** Seconds a customer decides under the hourglass before the order shows. */
	static final float DECIDE_TIME = 6;
	/** Seconds between customers coming in while a desk is empty. */
	static final float NEXT_CUSTOMER_CD = 3;

	public Storage storage;
	public Shop shop;
	/**
	 * Theme number of each interior part, indexed by Category ordinal; it selects the region drawn
	 * from blenderR, stoveLR, stoveRR, counterR and doorR, and the floor and wall files.
	 */
	public int[] interior = new int[Category.values().length];
	/** Index 3 fades the ingredients and the exit button; the shop hides them while open. */
	public float[] targetAlpha = { 1, 1, 1, 1 };
	/**
	 * Current alphas, moved towards targetAlpha at 3 per second in update, so a full fade from 1
	 * to 0 takes one third of a second.
	 */
	float[] alpha = { 1, 1, 1, 1 };
	public TextureRegion[] upgradeIconR = new TextureRegion[Category.values().length];

	AssetManager manager = new AssetManager();
	World world;
	Player player;
	Customer[] customers;
	/**
	 * One timer per appliance, in applianceBounds order, so Player matches timer i against step i
	 * + POT.
	 */
	Timer[] timers = new Timer[4];
	CoinManager coinManager;
	ShapeRenderer shapeRenderer;
	/**
	 * While this is below the number of customers, updateCustomers keeps counting down to the next
	 * arrival.
	 */
	int customersActive;
	/**
	 * blenderShake is added to the blender's x in draw; nextCustomerT counts down to the next
	 * arrival.
	 */
	float blenderShake, nextCustomerT;

	Texture floorT, wallT;
	TextureRegion ballR, hourglassExperimentR, customerBubbleR, soupEmptyR, customerPlateEatenR,
			potR, fryingPanR, cuttingR, timerOutlineR;
	TextureRegion[] ingredientR = new TextureRegion[11], dishR = new TextureRegion[Player.DISHES.length],
			smileyR = new TextureRegion[3], foodCrumbR = new TextureRegion[3],
			blenderR = new TextureRegion[Shop.THEMES], stoveLR = new TextureRegion[Shop.THEMES],
			stoveRR = new TextureRegion[Shop.THEMES], counterR = new TextureRegion[Shop.THEMES],
			doorR = new TextureRegion[Shop.THEMES];
	Sound cashS, boilS, fryS, blenderS, cut_foodS, food_readyS;

	SkeletonRenderer skeletonRenderer = new SkeletonRenderer();
	Skeleton pot, frying, cutting;
	AnimationState potState, fryingState, cuttingState;

	Circle exitCirc = new Circle(755, 435, 40), shopCirc = new Circle(755, 345, 40);
	/** Tap areas of the pot, frying pan, blender and cutting board, in Timer's order. */
	Rectangle[] applianceBounds = { new Rectangle(546, 353, 90, 70), new Rectangle(415, 350, 110, 50),
			new Rectangle(558, 75, 80, 125), new Rectangle(645, 125, 110, 70) };
	/** The ingredients lie in three columns from the top left of the kitchen floor. */
	Rectangle[] ingredientBounds = new Rectangle[ingredientR.length];

	public Restaurant(Game game) {
		super(game);
		landscape = true;
		storage = new Storage(game, "restaurant");
		shop = new Shop(game, this);
		for (int i = 0; i < ingredientBounds.length; i++)
			ingredientBounds[i] = new Rectangle(360 + i % 3 * 55, 185 - i / 3 * 55, 50, 50);
		loadData();
	}

	void loadData() {
		for (int i = 0; i < interior.length; i++)
			interior[i] = prefs.getInteger("restaurant_interior" + i, 0);
	}

	public void saveData() {
		for (int i = 0; i < interior.length; i++)
			prefs.putInteger("restaurant_interior" + i, interior[i]);
		// Saves the interior themes and then the room's Storage.
		storage.save();
	}

	void loadFloor(int theme) {
		// The floor texture is loaded outside the AssetManager, so the previous one must be
		// disposed here or it stays in memory when the theme changes.
		if (floorT != null)
			floorT.dispose();
		floorT = new Texture(folder + "/floor" + theme + ".png");
	}

	void loadWall(int theme) {
		if (wallT != null)
			wallT.dispose();
		wallT = new Texture(folder + "/wall" + theme + ".png");
	}

	/** True while any of the theme shop shows; the room stands still under it. */
	public boolean shopOpen() {
		return shop.tween.getValue() > 0;
	}

	@Override
	public void load() {
		communicator.showBanners(false);
		g.m.setOrientation(false);
		g.app = this;

		// Gravity points down at 30 units per second squared.
		world = new World(new Vector2(0, -30), true);
		shapeRenderer = new ShapeRenderer();
		coinManager = new CoinManager(g);
		player = new Player(this);
		for (int i = 0; i < timers.length; i++)
			timers[i] = new Timer(this, i);
		customers = new Customer[3];
		for (int i = 0; i < customers.length; i++)
			customers[i] = new Customer(this, i);
		// Resetting these on each load means the first customer arrives on the first frame of a
		// new visit.
		customersActive = 0;
		nextCustomerT = 0;
		blenderShake = 0;

		loadAssets();
	}

	private void loadAssets() {
		// From here until updateAssets finishes, update does nothing but poll the manager.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/pot/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/frying/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/cutting/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/cash.mp3", Sound.class);
		manager.load(folder + "/boil.mp3", Sound.class);
		manager.load(folder + "/fry.mp3", Sound.class);
		manager.load(folder + "/blender.mp3", Sound.class);
		manager.load(folder + "/cut_food.mp3", Sound.class);
		manager.load(folder + "/food_ready.mp3", Sound.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
	}

	private void updateAssets() {
		// manager.update loads a piece per call and returns true once everything queued is loaded;
		// only then are the regions, sounds and skeletons read out, in a single frame.
		loadingProgress = manager.getProgress();

		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			ballR = atlas.findRegion("ball");
			hourglassExperimentR = atlas.findRegion("hourglassExperiment");
			customerBubbleR = atlas.findRegion("customerBubble");
			soupEmptyR = atlas.findRegion("soupEmpty");
			customerPlateEatenR = atlas.findRegion("customerPlateEaten");
			potR = atlas.findRegion("pot");
			fryingPanR = atlas.findRegion("fryingPan");
			cuttingR = atlas.findRegion("cutting");
			timerOutlineR = atlas.findRegion("timerOutline");
			Tools.loadArray(atlas, ingredientR, "ingredient");
			Tools.loadArray(atlas, dishR, "dish");
			Tools.loadArray(atlas, smileyR, "smiley");
			Tools.loadArray(atlas, foodCrumbR, "foodCrumb");
			Tools.loadArray(atlas, blenderR, "blender");
			Tools.loadArray(atlas, stoveLR, "stoveL");
			Tools.loadArray(atlas, stoveRR, "stoveR");
			Tools.loadArray(atlas, counterR, "counter");
			Tools.loadArray(atlas, doorR, "door");
			Tools.loadArray(atlas, upgradeIconR, "upgradeIcon");

			cashS = manager.get(folder + "/cash.mp3", Sound.class);
			boilS = manager.get(folder + "/boil.mp3", Sound.class);
			fryS = manager.get(folder + "/fry.mp3", Sound.class);
			blenderS = manager.get(folder + "/blender.mp3", Sound.class);
			cut_foodS = manager.get(folder + "/cut_food.mp3", Sound.class);
			food_readyS = manager.get(folder + "/food_ready.mp3", Sound.class);

			pot = loadSkeleton("pot", 591, 358);
			potState = new AnimationState(new AnimationStateData(pot.getData()));
			frying = loadSkeleton("frying", 470, 358);
			fryingState = new AnimationState(new AnimationStateData(frying.getData()));
			cutting = loadSkeleton("cutting", 700, 130);
			cuttingState = new AnimationState(new AnimationStateData(cutting.getData()));
			// The Idle animations play once without looping.
			potState.setAnimation(0, "Idle", false);
			fryingState.setAnimation(0, "Idle", false);
			cuttingState.setAnimation(0, "Idle", false);

			// Floor and wall come from the saved themes, so they are loaded only after loadData
			// has filled interior.
			loadFloor(interior[Category.FLOOR.ordinal()]);
			loadWall(interior[Category.WALL.ordinal()]);
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			loadingAssets = false;
		}
	}

	private Skeleton loadSkeleton(String name, float x, float y) {
		SkeletonData data = a.createSkeletonData(
				manager.get(folder + "/" + name + "/skeleton.atlas", TextureAtlas.class), folder + "/" + name, 1);
		Skeleton skeleton = new Skeleton(data);
		skeleton.setPosition(x, y);
		return skeleton;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Touch coordinates are taken in landscape space.
		x = m.xLand;
		y = m.yLand;
		justTouched = m.justTouched;
		isTouched = m.isTouched;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		for (int i = 0; i < alpha.length; i++) {
			if (alpha[i] < targetAlpha[i])
				alpha[i] = Math.min(targetAlpha[i], alpha[i] + delta * 3);
			else if (alpha[i] > targetAlpha[i])
				alpha[i] = Math.max(targetAlpha[i], alpha[i] - delta * 3);
		}
		coinManager.update(delta);
		shop.update(delta);

		// g.backInputT gates the back key: each press sets it to 0.5, and the key is ignored again
		// until it drops below 0.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			if (shopOpen())
				shop.toggle();
			else
				leave();
			return;
		}
		if (justTouched && shopCirc.contains(x, y)) {
			shop.toggle();
			return;
		}
		// With the shop open, the room below stands still, and only the fades, coins and shop
		// above keep running.
		if (shopOpen())
			return;
		if (justTouched && exitCirc.contains(x, y)) {
			leave();
			return;
		}

		world.step(delta, 6, 2);
		updateCustomers(delta);
		for (Timer timer : timers)
			if (timer.active)
				timer.update(delta);

		// The tap is handled after customers and timers have moved, so it sees this frame's
		// states.
		if (justTouched)
			player.tap(x, y);
	}

	void updateCustomers(float delta) {
		for (Customer c : customers) {
			c.update(delta);
			// Done deciding: the order shows, and is picked if nobody is being served.
			if (c.waitingToOrder && c.timeWaited >= DECIDE_TIME) {
				c.waitingToOrder = false;
				if (player.customer == null)
					player.customer = c;
			}
		}

		// While a desk is empty, a customer comes in every NEXT_CUSTOMER_CD seconds, the first at
		// once.
		if (customersActive < customers.length) {
			nextCustomerT -= delta;
			if (nextCustomerT <= 0) {
				nextCustomerT = NEXT_CUSTOMER_CD;
				for (Customer c : customers)
					if (c.alpha == 0 && c.targetAlpha == 0) {
						c.start();
						break;
					}
			}
		}
	}

	/** The customer's body or its bubble. */
	boolean touchesCustomer(Customer c, float x, float y) {
		// Two open boxes: the body, from pos.x + 25 to pos.x + 105 and 120 high, and the bubble
		// above it. For a customer at (100, 50), the body is x 125 to 205, y 50 to 170, and the
		// bubble is x 45 to 151, y 140 to 240.
		return x > c.pos.x + 25 && x < c.pos.x + 105 && y > c.pos.y && y < c.pos.y + 120
				|| x > c.pos.x - 55 && x < c.pos.x + 51 && y > c.pos.y + 90 && y < c.pos.y + 190;
	}

	@Override
	public void draw() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		// Blending is off for the opaque floor and wall; the wall is drawn above the floor, at y
		// 280.
		b.disableBlending();
		b.draw(floorT, 0, 0);
		b.draw(wallT, 0, 280);
		b.enableBlending();

		b.draw(doorR[interior[Category.DOOR.ordinal()]], 30, 175);
		b.draw(stoveLR[interior[Category.STOVEL.ordinal()]], 410, 250);
		b.draw(stoveRR[interior[Category.STOVER.ordinal()]], 531, 250);
		b.draw(blenderR[interior[Category.BLENDER.ordinal()]], 563 + blenderShake, 80);
		b.draw(counterR[interior[Category.COUNTER.ordinal()]], 235, 0);

		// A zero delta freezes the stove and cutting board animations while the shop is open.
		float animDelta = shopOpen() ? 0 : delta;
		drawSkeleton(pot, potState, animDelta);
		drawSkeleton(frying, fryingState, animDelta);
		drawSkeleton(cutting, cuttingState, animDelta);

		// Ingredients and the exit button share alpha[3], and the colour is reset to white so
		// later draws are not faded.
		b.setColor(1, 1, 1, alpha[3]);
		for (int i = 0; i < ingredientR.length; i++)
			m.drawTexture(ingredientR[i], ingredientBounds[i].x + 25, ingredientBounds[i].y + 25);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);

		// The top desk's customer stands furthest back, so it is drawn first.
		for (Customer c : customers)
			c.draw();
		// Bubbles and timers are hidden under the shop.
		if (!shopOpen()) {
			for (Customer c : customers)
				c.drawOverhead();
			for (Timer timer : timers)
				timer.draw();
		}

		coinManager.draw();
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y);
		// The shop is drawn last so it covers the room.
		shop.draw();
		b.end();
	}

	void drawSkeleton(Skeleton skeleton, AnimationState state, float delta) {
		// The animation must be applied and the world transform updated before rendering, or the
		// skeleton is drawn in last frame's pose.
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		skeletonRenderer.draw(b, skeleton);
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void dispose() {
		// Clearing the manager unloads the atlases, sounds and music it loaded; floor and wall
		// were loaded directly and are disposed on their own lines.
		manager.clear();
		world.dispose();
		shapeRenderer.dispose();
		floorT.dispose();
		wallT.dispose();
		// Nulling them keeps loadFloor and loadWall on a later visit from disposing these textures
		// a second time.
		floorT = wallT = null;
		customers = null;
		player = null;
	}
}
