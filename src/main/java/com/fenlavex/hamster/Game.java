package com.fenlavex.hamster;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.rooms.Aquarium;
import com.fenlavex.rooms.Cards;
import com.fenlavex.rooms.Closet;
import com.fenlavex.rooms.Garage;
import com.fenlavex.rooms.Introduction;
import com.fenlavex.rooms.Paint;
import com.fenlavex.rooms.Stickers;
import com.fenlavex.rooms.Zoo;
import com.fenlavex.rooms.bomber.Bomber;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.rooms.highschool.Highschool;
import com.fenlavex.rooms.outdoors.Outdoor;
import com.fenlavex.rooms.restaurant.Restaurant;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.CircleTrailParticles;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Gift;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.BomberEncoding;
import com.fenlavex.utils.multiplayer.FunRunEncoding;
import com.fenlavex.utils.multiplayer.HighschoolEncoding;
import com.fenlavex.utils.multiplayer.Multi;
import com.fenlavex.utils.multiplayer.OutdoorEncoding;
import com.fenlavex.utils.shop.Level;

/**
 * The hub every room and game reaches as g: the pet, the home rooms, the menu, coins and the app
 * that is open. Built in Main.create() before the assets are loaded; postConstruct() builds what
 * needs them.
 */
public class Game extends BaseClass {
	static final float AUTO_SAVE_CD = 60;

	public Pet pet;
	public Stats stats;
	public MainRoom mainRoom;
	public Menu menu;
	public MainShop roomShop;
	public Gift gift;
	public CircleTrailParticles circleTrailParticles;
	public AppLoader appLoader;
	public Introduction introduction;

	public Closet closet;
	public Garage garage;
	public Stickers stickers;
	public Zoo zoo;
	public Cards cards;
	public Paint paint;
	public Aquarium aquarium;
	public Outdoor outdoor;
	public Restaurant restaurant;
	public Bomber bomber;
	public FunRun funRun;
	public Highschool highschool;
	public LevelUp levelUp;

	/** The app that is open, or null at home. */
	public AppHandler app;
	/** The app the next app transition loads at its blackout. */
	public AppHandler appToLoad;
	public Transition appTransition;

	public int coins;
	public String name;
	public boolean musicOn, soundOn, removedAds, treadmillGuide, showGift, showRatePrompt;
	public float delta, iconPulse, adTimer, autoSaveTimer = AUTO_SAVE_CD, backInputT;
	float iconPulseDeg;

	/** Coins thrown where a reward was won, drawn by renderFlyingCoins until they fade. */
	public Array<Coin> coinArray = new Array<Coin>();
	public Array<Breadcrumb> breadcrumbs = new Array<Breadcrumb>();
	public boolean coinsVisible = true;
	public Tweenable coinTween = new Tweenable();
	public Rectangle coinBounds = new Rectangle();
	public Tweenable settingsTween = new Tweenable(), iapTween = new Tweenable();
	/** The window toggleMenuWindow last opened: Assets.SETTINGS or Assets.IAP. */
	int window;
	boolean windowTweening;
	float glareDeg;
	Circle closeWindowBounds = new Circle(420, 660, 40);
	Rectangle musicBounds = new Rectangle(90, 460, 300, 100), soundBounds = new Rectangle(90, 300, 300, 100);
	/** The store's products: coin packs, then removing ads. */
	static final String[] SKUS = {"coins_1000", "coins_5000", "coins_15000", "remove_ads"};
	static final int[] SKU_COINS = {1000, 5000, 15000, 0};
	Rectangle[] skuBounds = new Rectangle[SKUS.length];
	Rectangle rateBounds = new Rectangle(40, 400, 400, 150);

	TransitionListener appTransitionListener = new TransitionListener() {
		@Override
		public void transitionDone(int status) {
			if (status == 0) {
				appLoader.inApp = true;
				appToLoad.load();
			} else {
				boolean fromLevelUp = app == levelUp;
				app.dispose();
				pet.reset();
				app = null;
				appLoader.inApp = false;
				m.setOrientation(true);
				communicator.showBanners(true);
				a.setMainMusic(-1, g.musicOn);
				mainRoom.activate();
				if (fromLevelUp) checkRatePrompt();
			}
		}
	};

	public Game(Main main) {
		super(main);
		g = this;
		appTransition = new Transition(this);
		appTransition.setSpeed(5);
		appTransition.setListener(appTransitionListener);
		coins = prefs.getInteger("coins", 0);
		name = prefs.getString("name", "");
		musicOn = prefs.getBoolean("musicOn", true);
		soundOn = prefs.getBoolean("soundOn", true);
		removedAds = prefs.getBoolean("removedAds", false);
		treadmillGuide = prefs.getBoolean("treadmillGuide", true);
		adTimer = m.adsInitialCd;
		for (int i = 0; i < SKUS.length; i++) skuBounds[i] = new Rectangle(60, 560 - i * 110, 360, 90);
	}

	/** Runs at the asset transition's blackout, once everything is loaded. */
	public void postConstruct() {
		pet = new Pet(this);
		loadPet();
		stats = new Stats(this);
		circleTrailParticles = new CircleTrailParticles(this);
		mainRoom = new MainRoom(this);
		mainRoom.elapseTime(stats.time_elapsed);
		menu = new Menu(this);
		roomShop = new MainShop(this);
		gift = new Gift(this);
		gift.spine.setPosition(240, 0);
		levelUp = new LevelUp(this);
		appLoader = new AppLoader(this);
		closet = new Closet(this);
		garage = new Garage(this);
		stickers = new Stickers(this);
		zoo = new Zoo(this);
		cards = new Cards(this);
		paint = new Paint(this);
		aquarium = new Aquarium(this);
		outdoor = new Outdoor(this);
		restaurant = new Restaurant(this);
		bomber = new Bomber(this);
		funRun = new FunRun(this);
		highschool = new Highschool(this);

		if (m.introduction) {
			introduction = new Introduction(this);
			introduction.load();
		} else {
			a.setMainMusic(-1, musicOn);
			communicator.showBanners(true);
		}
	}

	public void update(float delta) {
		this.delta = delta;
		appTransition.update(delta);
		iconPulseDeg += delta * 360;
		iconPulse = MathUtils.sinDeg(iconPulseDeg) * 0.05f;
		glareDeg += delta * 30;
		stats.update(delta);
		mainRoom.updateAlways(delta);
		zoo.updateAlways(delta);
		gift.update(delta);
		updateBackKey();

		if (menuWindowOpen()) {
			updateWindow();
			return;
		}
		if (app != null) {
			app.update(delta);
			return;
		}
		if (showRatePrompt) {
			updateRatePrompt();
			return;
		}
		if (showGift) {
			if (m.justTouched && gift.bounds.contains(m.x, m.y)) gift.open();
			return;
		}
		mainRoom.update(delta);
		menu.update(delta);
		roomShop.update(delta);
		pet.update(delta);
		if (gift.available && !gift.opened && homeIdle()) showGift = true;
		if (adTimer < 0) {
			adTimer = m.adsCd;
			showInterstitial();
		}
		if (autoSaveTimer < 0) save(false);
	}

	/** Nothing else is going on at home: no menu, shop, app window, room change or toilet. */
	boolean homeIdle() {
		return !menu.open() && !menu.appWindowOpen && menu.appWindowTween.getValue() == 0 && !roomShop.active
				&& !roomShop.tweenActive && !mainRoom.changingRoom && !mainRoom.introduction && !appTransition.active()
				&& !mainRoom.kitchen.fridgeActive() && !mainRoom.bathroom.washerActive() && !mainRoom.bathroom.toilet;
	}

	/** The back key closes the window that is open, else the menu. */
	void updateBackKey() {
		if (!Gdx.input.isKeyPressed(Input.Keys.BACK) || backInputT >= 0) return;
		if (menuWindowOpen()) {
			backInputT = 0.5f;
			toggleMenuWindow(window == Assets.IAP ? iapTween : settingsTween, window);
		} else if (app == null && !menu.appWindowOpen && menu.openingMenu) {
			backInputT = 0.5f;
			menu.toggleMenu();
		}
	}

	/** Draws the open app once it has loaded, else the home; leaves the batch ended. */
	public void draw() {
		if (app != null && !app.loadingAssets) app.draw();
		else drawHome();
		if (menuWindowOpen() || showRatePrompt) {
			b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
			b.begin();
			if (menuWindowOpen()) drawWindow();
			else drawRatePrompt();
			b.end();
		}
	}

	void drawHome() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		mainRoom.draw();
		pet.draw(240, 205 + mainRoom.bathroom.toiletY, delta);
		mainRoom.drawInFront();
		stats.draw(delta);
		menu.draw();
		roomShop.draw();
		drawLevel(0);
		drawCoins(0, 255);
		renderFlyingCoins();
		if (showGift || gift.opened) {
			if (showGift) m.drawOverlay(Color.BLACK, 0.6f);
			gift.render(delta);
		}
		menu.drawAppWindow();
		b.end();
	}

	public boolean menuWindowOpen() {
		return settingsTween.getValue() > 0 || iapTween.getValue() > 0 || windowTweening;
	}

	/** A window, the rate prompt, the gift or an app such as the level-up screen is over the home. */
	public boolean overlayUp() {
		return menuWindowOpen() || showRatePrompt || showGift || app != null;
	}

	/** Opens window (Assets.SETTINGS or Assets.IAP) with tween, or closes it if it is open. */
	public void toggleMenuWindow(final Tweenable tween, int window) {
		if (windowTweening) return;
		final boolean open = tween.getValue() == 0;
		if (open) {
			this.window = window;
			a.loadWindowTexture(window);
		}
		windowTweening = true;
		Tween.to(tween, 0, 0.4f).target(open ? 1 : 0).ease(TweenEquations.easeOutCubic)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						windowTweening = false;
						if (!open) a.loadWindowTexture(Assets.UNLOAD);
					}
				}).start(m.tweenManager);
		playSound(a.menuButtonS);
	}

	/** The purchase window, opened from the menu or where coins fall short. */
	public void openIAP(boolean fromMenu) {
		if (!menuWindowOpen()) toggleMenuWindow(iapTween, Assets.IAP);
	}

	void updateWindow() {
		if (windowTweening || !m.justTouched) return;
		if (closeWindowBounds.contains(m.x, m.y)) {
			toggleMenuWindow(window == Assets.IAP ? iapTween : settingsTween, window);
		} else if (window == Assets.SETTINGS) {
			if (musicBounds.contains(m.x, m.y)) musicOn = !musicOn;
			else if (soundBounds.contains(m.x, m.y)) soundOn = !soundOn;
			else return;
			playSound(a.menuButton1S);
		} else {
			for (int i = 0; i < SKUS.length; i++)
				if (skuBounds[i].contains(m.x, m.y) && !(i == SKUS.length - 1 && removedAds)) communicator.purchaseItem(SKUS[i]);
		}
	}

	void drawWindow() {
		float t = window == Assets.IAP ? iapTween.getValue() : settingsTween.getValue();
		m.drawOverlay(Color.BLACK, 0.7f * t);
		float y = -800 * (1 - t);
		if (window == Assets.IAP) m.drawTexture(a.glareR, 240, 620 + y, 1.5f, glareDeg);
		m.drawTexture(a.menuWindowR, 240, 400 + y);
		a.font.getData().setScale(0.6f);
		a.font.setColor(Color.WHITE);
		if (window == Assets.SETTINGS) {
			drawToggle("Music", musicOn, musicBounds, y);
			drawToggle("Sound", soundOn, soundBounds, y);
		} else {
			String[] prices = communicator.getListingDetails();
			for (int i = 0; i < SKUS.length; i++) {
				Rectangle r = skuBounds[i];
				b.setColor(i == SKUS.length - 1 && removedAds ? Color.GRAY : Colors.MOY_PURPLE);
				b.draw(a.whiteR, r.x, r.y + y, r.width, r.height);
				b.setColor(Color.WHITE);
				String label = SKU_COINS[i] > 0 ? SKU_COINS[i] + " coins" : "No ads";
				if (prices != null && i < prices.length && prices[i] != null) label += "  " + prices[i];
				a.font.draw(b, label, r.x, r.y + y + r.height / 2 + 10, r.width, Align.center, false);
			}
		}
		m.drawTexture(a.button_exitR, closeWindowBounds.x, closeWindowBounds.y + y);
	}

	void drawToggle(String label, boolean on, Rectangle bounds, float y) {
		a.font.draw(b, label, bounds.x, bounds.y + y + bounds.height / 2 + 10, bounds.width / 2, Align.center, false);
		m.drawTexture(on ? a.settingsOnR : a.settingsOffR, bounds.x + bounds.width * 0.75f, bounds.y + y + bounds.height / 2);
	}

	/** Asks once, back home from the level-up screen at level 3, for a rating in the store. */
	void checkRatePrompt() {
		if (stats.level != 3 || prefs.getBoolean("ratePromptShown")) return;
		prefs.putBoolean("ratePromptShown", true);
		a.loadRatePrompt(true);
		showRatePrompt = true;
	}

	void updateRatePrompt() {
		if (!m.justTouched) return;
		if (rateBounds.contains(m.x, m.y)) communicator.openURL("market://details?id=" + communicator.getPackage());
		showRatePrompt = false;
		a.loadRatePrompt(false);
	}

	void drawRatePrompt() {
		m.drawOverlay(Color.BLACK, 0.6f);
		m.drawTexture(a.ratePromptR, 240, 475);
	}

	public void playSound(Sound sound) {
		playSound(sound, 1);
	}

	public void playSound(Sound sound, float volume) {
		if (soundOn && sound != null) sound.play(volume);
	}

	public void addCoins(int amount) {
		coins += amount;
		prefs.putInteger("coins", coins);
	}

	/** Draws the level badge in the top left corner, moved right by x. */
	public void drawLevel(float x) {
		float y = 755 + (app == null ? coinTween.getValue() * 120 : 0);
		m.drawTexture(a.lvlBkR, 45 + x, y);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, Integer.toString(stats.level), x, y + 10, 90, Align.center, false);
	}

	/**
	 * Draws the coin counter centred at height 500 + y, beside the level badge at x 100 + x; the
	 * callers' y puts it at the top of their screen (255 at home, -58 in the landscape rooms).
	 */
	public void drawCoins(float x, float y) {
		// At home the counter slides away with coinTween; an app always shows it.
		float cx = 100 + x, cy = 500 + y + (app == null ? coinTween.getValue() * 300 : 0);
		coinBounds.set(cx, cy - a.h(a.coinBkR) / 2, a.w(a.coinBkR), a.h(a.coinBkR));
		b.draw(a.coinBkR, coinBounds.x, coinBounds.y);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, Integer.toString(coins), cx, cy + 10, a.w(a.coinBkR) - 10, Align.right, false);
	}

	/** Moves and draws coinArray, dropping the coins that have faded. */
	public void renderFlyingCoins() {
		for (int i = coinArray.size - 1; i >= 0; i--) {
			Coin coin = coinArray.get(i);
			coin.update(delta);
			if (coin.alpha <= 0) coinArray.removeIndex(i);
			else coin.draw(0, 0);
		}
	}

	public void toggleCoins() {
		coinsVisible = !coinsVisible;
		Tween.to(coinTween, 0, 0.5f).target(coinsVisible ? 0 : 1).ease(TweenEquations.easeInOutCubic).start(m.tweenManager);
	}

	/** Tweens to target and back to 0. */
	public void startItemTween(Tweenable tween, TweenEquation equation, float duration, float target) {
		Tween.to(tween, 0, duration).target(target).ease(equation).repeatYoyo(1, 0).start(m.tweenManager);
	}

	public void unlockAchievement(String id) {
		if (m.pvp.isConnected()) m.pvp.unlockAchievement(id);
	}

	public void showRewarded(int id) {
		communicator.showRewardedVideo(id);
	}

	/** The platform's word that rewarded video id was watched: 1 closet, 2 room shop, 3 stickers. */
	public void onCompletedVideoAd(int id) {
		switch (id) {
			case 1: closet.onCompletedVideoAd(); break;
			case 2: roomShop.onCompletedVideoAd(); break;
			case 3: stickers.onCompletedVideoAd(); break;
		}
	}

	/** The store's word that the purchase of sku went through. */
	public void onPurchaseCompleted(String sku) {
		for (int i = 0; i < SKUS.length; i++) {
			if (!SKUS[i].equals(sku)) continue;
			if (SKU_COINS[i] > 0) addCoins(SKU_COINS[i]);
			else {
				removedAds = true;
				communicator.showBanners(false);
			}
			playSound(a.purchaseS);
			save(true);
		}
	}

	public void showInterstitial() {
		if (!removedAds && Main.SHOW_INTERSTITIALS) communicator.showInterstitial();
	}

	/** Marks the room items and clothes the new level unlocks, for the menu to point at. */
	public void createBreadcrumbs() {
		for (int room = 0; room < Level.MAIN_ROOM.length; room++)
			for (int item = 0; item < Level.MAIN_ROOM[room].length; item++)
				for (int i = 0; i < Level.MAIN_ROOM[room][item].length; i++)
					if (Level.MAIN_ROOM[room][item][i] == stats.level) breadcrumbs.add(new Breadcrumb(this, room, item, i));
		for (int category = 0; category < Level.CLOTHES.length; category++)
			for (int i = 0; i < Level.CLOTHES[category].length; i++)
				if (Level.CLOTHES[category][i] == stats.level) breadcrumbs.add(new Breadcrumb(this, Breadcrumb.CLOSET, category, i));
	}

	/** Asks for the pet's name; the introduction goes on once it is given. */
	public void setName(final boolean fromIntroduction) {
		Gdx.input.getTextInput(new Input.TextInputListener() {
			@Override
			public void input(String text) {
				name = text.trim().isEmpty() ? name : text.trim();
				prefs.putString("name", name);
				prefs.flush();
				if (name.isEmpty()) setName(fromIntroduction);
				else if (fromIntroduction) introduction.onSetName();
			}

			@Override
			public void canceled() {
				if (name.isEmpty()) setName(fromIntroduction);
				else if (fromIntroduction) introduction.onSetName();
			}
		}, Language.NAMING, name, "");
	}

	/** A peer's message: decoded with the open room's encoding and handed to that room. */
	public void messageFromPvP(byte... message) {
		if (message.length == 0) return;
		if (app == outdoor) outdoor.onMessageReceived(OutdoorEncoding.decodeMessage(message));
		else if (app == funRun) funRun.onMessageReceived(FunRunEncoding.decodeMessage(message));
		else if (app == highschool) highschool.onMessageReceived(HighschoolEncoding.decodeMessage(message));
		else if (app == bomber) bomber.onMessageReceived(BomberEncoding.decodeMessage(message));
	}

	/**
	 * PvP's own word, passed on to the open room: 3 the match is over, 24 every peer has answered
	 * (the peers are told with ON_PEER_CONNECTED, which each room counts), 53 and an index: that
	 * player left.
	 */
	public void simpleMessageFromPvP(int... message) {
		if (message[0] == Multi.ESTABLISH_APP) m.pvp.sendReliable(Multi.ON_PEER_CONNECTED);
		if (app == outdoor) {
			if (message[0] == Multi.ON_DISCONNECTED) outdoor.onDisconnected();
			else outdoor.onMessageReceived(message);
		} else if (app == funRun) {
			if (message[0] == Multi.ON_DISCONNECTED) funRun.onDisconnected();
			else funRun.onMessageReceived(message);
		} else if (app == highschool) {
			if (message[0] == Multi.ON_DISCONNECTED) highschool.onDisconnected();
			else highschool.onMessageReceived(message);
		} else if (app == bomber) {
			if (message[0] == Multi.ON_DISCONNECTED) bomber.onDisconnected();
			else bomber.onMessageReceived(message);
		}
	}

	/** Puts on the clothes, visibilities and colours savePet() stored; the pet's own where none. */
	void loadPet() {
		pet.shirt = prefs.getInteger("shirt", pet.shirt);
		pet.hat = prefs.getInteger("hat", pet.hat);
		pet.glasses = prefs.getInteger("glasses", pet.glasses);
		pet.pupils = prefs.getInteger("pupils", pet.pupils);
		pet.skin = prefs.getInteger("skin", pet.skin);
		pet.beard = prefs.getInteger("beard", pet.beard);
		pet.shirtVisible = prefs.getBoolean("shirtVisible", pet.shirtVisible);
		pet.hatVisible = prefs.getBoolean("hatVisible", pet.hatVisible);
		pet.glassesVisible = prefs.getBoolean("glassesVisible", pet.glassesVisible);
		pet.beardVisible = prefs.getBoolean("beardVisible", pet.beardVisible);
		pet.shirtColor.set(prefs.getInteger("shirtColor", Color.rgba8888(pet.shirtColor)));
		pet.hatColor.set(prefs.getInteger("hatColor", Color.rgba8888(pet.hatColor)));
		pet.glassesColor.set(prefs.getInteger("glassesColor", Color.rgba8888(pet.glassesColor)));
		pet.beardColor.set(prefs.getInteger("beardColor", Color.rgba8888(pet.beardColor)));
		pet.skinColor.set(prefs.getInteger("skinColor", Color.rgba8888(pet.skinColor)));
		pet.resetClothes();
	}

	/** Stores what the pet wears: the six clothing indices, visibilities and colours. */
	void savePet() {
		prefs.putInteger("shirt", pet.shirt);
		prefs.putInteger("hat", pet.hat);
		prefs.putInteger("glasses", pet.glasses);
		prefs.putInteger("pupils", pet.pupils);
		prefs.putInteger("skin", pet.skin);
		prefs.putInteger("beard", pet.beard);
		prefs.putBoolean("shirtVisible", pet.shirtVisible);
		prefs.putBoolean("hatVisible", pet.hatVisible);
		prefs.putBoolean("glassesVisible", pet.glassesVisible);
		prefs.putBoolean("beardVisible", pet.beardVisible);
		prefs.putInteger("shirtColor", Color.rgba8888(pet.shirtColor));
		prefs.putInteger("hatColor", Color.rgba8888(pet.hatColor));
		prefs.putInteger("glassesColor", Color.rgba8888(pet.glassesColor));
		prefs.putInteger("beardColor", Color.rgba8888(pet.beardColor));
		prefs.putInteger("skinColor", Color.rgba8888(pet.skinColor));
	}

	/** Saves the whole game to prefs; flushes too when flush is true. */
	public void save(boolean flush) {
		autoSaveTimer = AUTO_SAVE_CD;
		if (stats == null) return;
		prefs.putInteger("coins", coins);
		prefs.putString("name", name);
		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("soundOn", soundOn);
		prefs.putBoolean("removedAds", removedAds);
		prefs.putBoolean("treadmillGuide", treadmillGuide);
		savePet();
		stats.saveData();
		mainRoom.saveData();
		closet.saveData();
		zoo.saveData();
		stickers.saveData();
		roomShop.saveData();
		gift.saveData();
		restaurant.saveData();
		bomber.saveData();
		if (flush) prefs.flush();
	}
}
