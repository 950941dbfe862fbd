package com.fenlavex.hamster;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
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
import com.fenlavex.rooms.Introduction;
import com.fenlavex.rooms.Paint;
import com.fenlavex.rooms.Stickers;
import com.fenlavex.rooms.bomber.Bomber;
import com.fenlavex.rooms.outdoors.Outdoor;
import com.fenlavex.rooms.restaurant.Restaurant;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.CircleTrailParticles;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Gift;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.BomberEncoding;
import com.fenlavex.utils.multiplayer.Multi;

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
	public Stickers stickers;
	public Cards cards;
	public Paint paint;
	public Aquarium aquarium;
	public Outdoor outdoor;
	public Restaurant restaurant;
	public Bomber bomber;
	public AppHandler levelUp;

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

	/** Coins flying to the coin counter. */
	public Array<Coin> coinArray = new Array<Coin>();
	public Array<Breadcrumb> breadcrumbs = new Array<Breadcrumb>();
	public boolean coinsVisible = true;
	public Tweenable coinTween = new Tweenable();
	public Rectangle coinBounds = new Rectangle();
	public Tweenable settingsTween = new Tweenable(), iapTween = new Tweenable();

	TransitionListener appTransitionListener = new TransitionListener() {
		@Override
		public void transitionDone(int status) {
			if (status == 0) {
				appLoader.inApp = true;
				appToLoad.load();
			} else {
				app.dispose();
				app = null;
				appLoader.inApp = false;
				m.setOrientation(true);
				communicator.showBanners(true);
				a.setMainMusic(-1, g.musicOn);
				mainRoom.activate();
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
		appLoader = new AppLoader(this);
		closet = new Closet(this);
		stickers = new Stickers(this);
		cards = new Cards(this);
		paint = new Paint(this);
		aquarium = new Aquarium(this);
		outdoor = new Outdoor(this);
		restaurant = new Restaurant(this);
		bomber = new Bomber(this);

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
		stats.update(delta);
		mainRoom.updateAlways(delta);

		if (app != null) {
			app.update(delta);
			return;
		}
		mainRoom.update(delta);
		menu.update(delta);
		roomShop.update(delta);
		gift.update(delta);
		updateBackKey();
		if (adTimer < 0) {
			adTimer = m.adsCd;
			showInterstitial();
		}
		if (autoSaveTimer < 0) save(false);
	}

	void updateBackKey() {
		if (!Gdx.input.isKeyPressed(Input.Keys.BACK) || backInputT >= 0) return;
		if (menu.appWindowOpen) return;
		backInputT = 0.5f;
		if (menu.openingMenu) menu.toggleMenu();
	}

	/** Draws the open app once it has loaded, else the home; leaves the batch ended. */
	public void draw() {
		if (app != null && !app.loadingAssets) {
			app.draw();
			return;
		}
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		mainRoom.draw();
		pet.draw(240, 205 + mainRoom.bathroom.toiletY, delta);
		mainRoom.drawInFront();
		stats.draw(delta);
		if (gift.available || gift.opened) gift.render(delta);
		menu.draw();
		roomShop.draw();
		drawLevel(0);
		drawCoins(0, 0);
		renderFlyingCoins();
		menu.drawAppWindow();
		b.end();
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
		float y = 755 + coinTween.getValue() * 120;
		m.drawTexture(a.lvlBkR, 45 + x, y);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, Integer.toString(stats.level), x, y + 10, 90, Align.center, false);
	}

	/** Draws the coin counter beside the level badge, moved by x and down by y. */
	public void drawCoins(float x, float y) {
		float cx = 100 + x, cy = 755 - y + coinTween.getValue() * 120;
		coinBounds.set(cx, cy - a.h(a.coinBkR) / 2, a.w(a.coinBkR), a.h(a.coinBkR));
		b.draw(a.coinBkR, coinBounds.x, coinBounds.y);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, Integer.toString(coins), cx, cy + 10, a.w(a.coinBkR) - 10, Align.right, false);
	}

	/** Moves and draws the coins flying to the counter, dropping those that have arrived. */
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
	}

	public void showInterstitial() {
		if (!removedAds && Main.SHOW_INTERSTITIALS) communicator.showInterstitial();
	}

	public boolean menuWindowOpen() {
		return false;
	}

	public void toggleMenuWindow(Tweenable tween, int window) {
	}

	public void openIAP(boolean fromMenu) {
	}

	public void createBreadcrumbs() {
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
		if (app == bomber) bomber.onMessageReceived(BomberEncoding.decodeMessage(message));
	}

	/**
	 * PvP's own word, passed on to the open room: 3 the match is over, 24 every peer has answered
	 * (the peers are told with ON_PEER_CONNECTED, which each room counts), 53 and an index: that
	 * player left.
	 */
	public void simpleMessageFromPvP(int... message) {
		if (message[0] == 24) m.pvp.sendReliable(Multi.ON_PEER_CONNECTED);
		if (app == bomber) {
			if (message[0] == 3) bomber.onDisconnected();
			else bomber.onMessageReceived(message);
		}
	}

	void loadPet() {
	}

	void savePet() {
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
		bomber.saveData();
		if (flush) prefs.flush();
	}
}
