/*
 * Runs a sticker album room: five pages of seven sticker slots sit side by side 520 units apart
 * and scroll horizontally through menuPos. Each update copies touch state from g.m and advances
 * asset loading until it finishes, then handles swiping, the bobbing card and taps on the exit
 * button, the card pile or the pending sticker. A card is opened through a chain: a tap on the
 * pile starts the "idle" spine animation, a rightward pan over it plays "break", the spine "done"
 * event picks a random unobtained sticker for the dragable, and dropping it on its own slot marks
 * it obtained and plays a place animation. Progress is kept in prefs under the "stickers_" prefix;
 * loadData runs in the constructor, while spine and spinePlace exist only after load has started
 * loading and updateAssets has finished.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Stickers extends AppHandler{
	/**
	 * NO_STICKER means no sticker is waiting to be placed, RARE and EPIC are the quality codes
	 * checkQuality accepts, and THEMES is the page count, each page holding seven stickers.
	 */
	static final int NO_STICKER = -1, THEMES = 5, RARE = 0, EPIC = 1;

	protected static final String folder = "rooms/stickers";
	AssetManager manager;
	Sound sticker_openS, stickers_epicS, stickers_rareS;
	SpineObject spine, spinePlace;
	TextureAtlas atlas, animationA, placeAnimationA;
	TextureRegion cardsCollectedR, pageR[], pageDotR, stickerR[], buyVideoR;
	SkeletonData animationD, placeAnimationD;
	Circle exitCirc;
	boolean stickerObtained[], justTouched, isTouched;
	/**
	 * Page i is drawn at x = i*520 + menuPos, so menuPos 0 shows page 0 and -2080 shows page 4;
	 * flingVel is added to menuPos once per frame in updateSwipe.
	 */
	float delta, flingVel, videoAdCooldown, x, y, menuPos;
	/**
	 * stickerBeingPlaced is an index into stickerR (0 to 34) or NO_STICKER.
	 */
	int stickerBeingPlaced, page;
	DragableObject dragable;
	ShapeRenderer debug;
	/**
	 * The page arrays hold slot positions with zero size; onAssetsLoaded sets each size from its
	 * sticker region.
	 */
	Rectangle takeStickerRect, stickerRect, page0[], page1[], page2[], page3[], page4[], pageBounds[][];
	//game specific global variables:
	String savePrep;
	public int stickersAvailable;
	float cardDeg;
	Tweenable promptTween;
	TextureRegion cardR, cardsAvailableR, buyCoinsR;
	int stickersCollected;
	GestureDetector detector;

	public Stickers(Game g) {
		super(g);
		manager = new AssetManager();
		pageR = new TextureRegion[THEMES];
		// 35 stickers is THEMES times 7; sticker j*7+i belongs to slot i of page j.
		stickerR = new TextureRegion[35];
		exitCirc = new Circle(432, 770, 40);
		stickerObtained = new boolean[stickerR.length];
		stickerBeingPlaced = NO_STICKER;
		// takeStickerRect covers the card pile in the bottom-left corner, while stickerRect covers
		// the bottom-right area where the dragable rests at its origin.
		takeStickerRect = new Rectangle(0, 0, 107, 119);
		stickerRect = new Rectangle(355, 0, 125, 126);
		landscape = false;
		savePrep = "stickers_";
		page0 = new Rectangle[] {
			new Rectangle(49, 587, 0, 0),
			new Rectangle(248, 549, 0, 0),
			new Rectangle(29, 374, 0, 0),
			new Rectangle(267, 380, 0, 0),
			new Rectangle(29, 175, 0, 0),
			new Rectangle(273, 149, 0, 0),
			new Rectangle(182, 25, 0, 0)
		};

		page1 = new Rectangle[] {
			new Rectangle(14, 572, 0, 0),
			new Rectangle(281, 547, 0, 0),
			new Rectangle(60, 349, 0, 0),
			new Rectangle(276, 388, 0, 0),
			new Rectangle(39, 162, 0, 0),
			new Rectangle(281, 141, 0, 0),
			new Rectangle(121, 30, 0, 0)
		};

		page2 = new Rectangle[] {
			new Rectangle(59, 589, 0, 0),
			new Rectangle(264, 572, 0, 0),
			new Rectangle(38, 341, 0, 0),
			new Rectangle(290, 366, 0, 0),
			new Rectangle(40, 176, 0, 0),
			new Rectangle(268, 174, 0, 0),
			new Rectangle(160, 18, 0, 0)
		};

		page3 = new Rectangle[] {
			new Rectangle(37, 590, 0, 0),
			new Rectangle(288, 643, 0, 0),
			new Rectangle(49, 427, 0, 0),
			new Rectangle(278, 391, 0, 0),
			new Rectangle(39, 203, 0, 0),
			new Rectangle(276, 235, 0, 0),
			new Rectangle(139, 56, 0, 0)
		};

		page4 = new Rectangle[] {
			new Rectangle(58, 626, 0, 0),
			new Rectangle(252, 531, 0, 0),
			new Rectangle(50, 365, 0, 0),
			new Rectangle(244, 393, 0, 0),
			new Rectangle(26, 140, 0, 0),
			new Rectangle(287, 193, 0, 0),
			new Rectangle(215, 44, 0, 0)
		};

		pageBounds = new Rectangle[][] {page0, page1, page2, page3, page4};
		detector = new GestureDetector(adapter);
		dragable = new DragableObject(g, 420, 40);
		dragable.setListener(dragableListener);
		debug = new ShapeRenderer();
		promptTween = new Tweenable();
		// Runs last because it may activate dragable, which must already exist.
		loadData();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// spine is still null while loading, so nothing after this may run until updateAssets
		// finishes.
		if(loadingAssets) {
			updateAssets();
			return;
		}

		if(videoAdCooldown > 0)
			videoAdCooldown -= delta;

		// Drives the card bob at 340 degrees per second, giving a swing of 5 units up and down
		// around its origin.
		cardDeg += 340*delta;
		// The dragable is frozen while the spine animation covers the screen.
		if(!spine.active())
			dragable.update(delta, x, y, isTouched);
		updateSwipe();

		if(dragable.atOrigin())
			dragable.setPosition(dragable.getOrigX(), dragable.getOrigY() + MathUtils.sinDeg(cardDeg)*5);
		else
			cardDeg = 0;

		// backInputT blocks repeated back presses for half a second.
		if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0 && !spine.active()) {
			g.backInputT = 0.5f;
			leave();
		}

		if(justTouched && !spine.active()) {
			if(exitCirc.contains(x, y))
				leave();
			else if(takeStickerRect.contains(x, y) && stickerBeingPlaced == NO_STICKER) {
				// A tap on the pile uses up one card; with none left, one can be bought only while
				// the album still has room.
				if(stickersAvailable > 0) {
					pickUpSticker();
					stickersAvailable--;
				} else if(stickersAvailable == 0 && canObtainMoreStickers())
					purchaseSticker();
			} else if(dragable.atOrigin() && stickerBeingPlaced != NO_STICKER &&
					stickerRect.contains(x, y))
				dragable.startDraging();
		}
	}

	/** Sets up the spine object to now be animating to draw a sticker */
	private void pickUpSticker() {
		spine.clearAnimations();
		spine.setAnimation("idle", true);
	}

	/**
	 * Coins are tried first at 1250 per card; otherwise a rewarded video is offered if the
	 * 20-second cooldown has expired, and otherwise the purchase screen opens.
	 */
	private void purchaseSticker() {
		// Coins
		if(g.coins >= 1250) {
			g.playSound(a.purchaseS);
			communicator.sendAnalyticsData("Coins_Spent", "Room", this.getClass().getSimpleName());
			g.coins -= 1250;
			stickersAvailable++;
		} else if(videoAdCooldown <= 0) {
			videoAdCooldown = 20;
			g.showRewarded(3);
		} else
			g.openIAP(false);
	}

	/**
	 * Grants the card a rewarded video pays for, with the normal sticker sound.
	 */
	public void onCompletedVideoAd() {
		g.playSound(a.stickers_normalS);
		stickersAvailable++;
	}

	/**
	 * The keys keep the "card" wording; renaming them would stop existing saves from loading.
	 */
	public void saveData() {
		prefs.putInteger(savePrep+"cardBeingPlaced", stickerBeingPlaced);
		prefs.putInteger(savePrep+"cardsAvailable", stickersAvailable);
		prefs.putInteger(savePrep+"page", page);

		for(int i = 0; i < stickerObtained.length; i++)
			prefs.putBoolean(savePrep+"cardObtained"+i, stickerObtained[i]);
	}

	public void loadData() {
		// A missing cardBeingPlaced key marks a fresh save, which starts with three cards and
		// every other field at its default.
		if(!prefs.contains(savePrep+"cardBeingPlaced")) {
			stickersAvailable = 3;
			return;
		}

		stickerBeingPlaced = prefs.getInteger(savePrep+"cardBeingPlaced");
		stickersAvailable = prefs.getInteger(savePrep+"cardsAvailable");
		// Restores the scroll from the saved page, e.g. page 2 gives menuPos -1040; page itself is
		// worked out again from menuPos by updateSwipe.
		menuPos = prefs.getInteger(savePrep+"page")*-520;

		for(int i = 0; i < stickerObtained.length; i++)
			stickerObtained[i] = prefs.getBoolean(savePrep+"cardObtained"+i);

		if(stickerBeingPlaced != NO_STICKER)
			dragable.setActive(true);

		getStickersCollected();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load(folder+"/items.atlas", TextureAtlas.class);
		manager.load(folder+"/animation/skeleton.atlas", TextureAtlas.class);
		manager.load(folder+"/placeAnimation/skeleton.atlas", TextureAtlas.class);

		manager.load("sounds/sticker_open.mp3", Sound.class);
		manager.load("sounds/stickers_epic.mp3", Sound.class);
		manager.load("sounds/stickers_rare.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update returns true once every queued asset is loaded; this block then runs
		// once, and clearing loadingAssets stops further calls.
		if(manager.update()) {
			TextureAtlas atlas = manager.get(folder+"/items.atlas", TextureAtlas.class);
			animationA = manager.get(folder+"/animation/skeleton.atlas", TextureAtlas.class);
			placeAnimationA = manager.get(folder+"/placeAnimation/skeleton.atlas", TextureAtlas.class);

			sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
			stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
			stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);

			animationD = a.createSkeletonData(animationA, folder+"/animation", 1);
			placeAnimationD = a.createSkeletonData(placeAnimationA,
					folder+"/placeAnimation", 1);
			// The card-opening animation is centred on the 480 by 800 screen.
			spine = new SpineObject(g, animationD);
			spine.setListener(spineListener);
			spine.setPosition(240, 400);
			spinePlace = new SpineObject(g, placeAnimationD);

			cardsCollectedR = atlas.findRegion("cardsCollected");
			pageDotR = atlas.findRegion("pageDot");
			cardR = atlas.findRegion("card");
			buyVideoR = atlas.findRegion("buyVideo");
			buyCoinsR = atlas.findRegion("buyCoins");
			cardsAvailableR = atlas.findRegion("cardsAvailable");

			Tools.loadArray(atlas, pageR, "page");
			Tools.loadArray(atlas, stickerR, "sticker");

			// onAssetsLoaded reads the stickerR regions, so it must come after they are filled.
			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	private void onAssetsLoaded() {
		// Gestures reach the detector only once assets exist, since its handlers use spine.
		Gdx.input.setInputProcessor(detector);
		Rectangle bounds[][] = {page0, page1, page2, page3, page4};

		for(int j = 0; j < bounds.length; j++)
			for(int i = 0; i < bounds[j].length; i++) {
				// Maps page and slot to sticker index, e.g. page 2 slot 3 gives sticker 17.
				TextureRegion r = stickerR[j*7+i];
				bounds[j][i].setSize(r.getRegionWidth(), r.getRegionHeight());
			}
	}

	@Override
	public void load() {
		communicator.showBanners(false);
		g.m.setOrientation(true);
		g.app = this;
		loadAssets();
	}

	/** Checks whether the sticker has the given quality, 0 is rare, 1 is epic */
	boolean checkQuality(int quality, int sticker) {
		// Quality depends only on the slot within the page: slots 4 and 5 are rare, slot 6 is epic
		// and slots 0 to 3 are normal, so sticker 13 (13%7 = 6) is epic.
		sticker = sticker%7;

		if(quality == RARE && (sticker == 4 || sticker == 5))
			return true;
		else if(quality == EPIC && sticker == 6)
			return true;
		else
			return false;
	}

	int getStickersCollected() {
		int amount = 0;

		for(int i = 0; i < stickerObtained.length; i++)
			if(stickerObtained[i])
				amount++;

		stickersCollected = amount;
		return amount;
	}

	/**
	 * Counts collected stickers, unopened cards and the one being placed; with 30 collected, 4
	 * available and 1 pending the total is 35, so no more cards are offered and the pile is
	 * hidden.
	 */
	public boolean canObtainMoreStickers() {
		stickersCollected = getStickersCollected();
		return stickersCollected + stickersAvailable + (stickerBeingPlaced != NO_STICKER ? 1 : 0) <
				stickerR.length;
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
		spine = null;
		spinePlace = null;
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
		// Clearing the input processor stops swipe gestures during the transition out.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void draw() {
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		b.begin();
		// Page backgrounds are drawn opaque, with blending off until the overlays that follow.
		b.disableBlending();

		for(int i = 0; i < THEMES; i++)
			b.draw(pageR[i], i*520+menuPos, 0, 480, 800);

		b.enableBlending();

		for(int i = 0; i < pageR.length; i++) {
			if(page == i) {
				// The current page dot fades from 1.0 when menuPos sits exactly on that page to
				// 0.3 at 260 units away; the other dots stay at 0.3.
				float alpha = 0.7f*(1-Math.abs(i*-520 - menuPos)/260)+0.3f;
				b.setColor(1, 1, 1, alpha);
			} else
				b.setColor(1, 1, 1, 0.3f);

			// Dots are spaced 35 apart around the screen centre, so dot 2 is centred: 240 - w/2 +
			// 70 - 70.
			b.draw(pageDotR, MathUtils.round(240-a.w(pageDotR)/2+i*35 - 70), 20);
			b.setColor(Color.WHITE);
		}

		// j walks every sticker in page order, matching the j*7+i layout.
		int j = 0;

		for(int t = 0; t < THEMES; t++)
			for(int i = 0; i < 7; i++) {
				if(stickerObtained[j])
					b.draw(stickerR[j], pageBounds[t][i].x+t*520+menuPos,
							pageBounds[t][i].y);

				j++;
			}

		// Draw dragable sticker card
		if(canObtainMoreStickers()) {
			b.draw(cardR, 5, 5);
			m.drawTexture(cardsAvailableR, 79, 89);
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.4f);
			a.font.draw(b, Integer.toString(stickersAvailable), 30, 100, 100, Align.center, true);

			// Mirrors the order purchaseSticker uses: the video button shows only when coins fall
			// short and the cooldown is over.
			if(stickersAvailable <= 0) {
				if(g.coins < 1250 && videoAdCooldown <= 0)
					m.drawTexture(buyVideoR, 60, 24);
				else
					m.drawTexture(buyCoinsR, 53, 24);
			}
		}

		if(dragable.active())
			dragable.draw(stickerR[stickerBeingPlaced], 1, 0);
		if(spinePlace.active())
			spinePlace.render(delta);

		b.draw(cardsCollectedR, 300, 743);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.55f);
		a.font.draw(b, stickersCollected+"/"+stickerR.length, 88, 790, 200, Align.right,
				true);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, 270);

		if(spine.active()) {
			// The black overlay fades with the alpha of the animation's "bottom" slot, capped at
			// 0.8.
			b.setColor(1, 1, 1, spine.getSkel().findSlot("bottom").getColor().a * 0.8f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
			spine.render(delta);
		}
		b.end();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// Uses the same 480 by 800 space the page bounds are measured in.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);

		for(int i = 0; i < 9; i++)
			debug.rect(pageBounds[page][i].x, pageBounds[page][i].y,
					pageBounds[page][i].width, pageBounds[page][i].height);

		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	boolean canSwipeMenu() {
		// Swiping is locked while a card is opening or a sticker is being dragged.
		return !spine.active() && !dragable.draging();
	}

	void updateSwipe() {
		// The 3.5 is the limit to how slow the swiping is, any slower and it doesn't do anything
		if(flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;

		// Friction per frame: a velocity of 10 falls below the 3.5 threshold after 15 frames (10 *
		// 0.93^15 ≈ 3.36).
		flingVel *= 0.93f;

		// Allows 80 units of overscroll past page 0 and past page 4 (-2080 - 80 = -2160).
		if(menuPos > 80) {
			menuPos = 80;
			flingVel = 0;
		}
		if(menuPos < -2160) {
			menuPos = -2160;
			flingVel = 0;
		}

		// Picks the page whose rest position lies nearest menuPos; 999 exceeds any distance
		// reachable within the clamp.
		int closestPageNum = -1;
		float shortestDist = 999;

		for(int i = 0; i < THEMES; i++) {
			float oPos = i*-520; // Page item's original x position to that page

			if(Math.abs(menuPos-oPos) < shortestDist) {
				shortestDist = Math.abs(menuPos-oPos);
				closestPageNum = i;
			}
		}

		page = closestPageNum;

		// Snaps to the nearest page once the finger is up, or while a sticker is dragged, and the
		// fling has slowed. At 60 fps and 200 units away, the step is 0.1 + 10 = 10.1 units per
		// frame, and the clamp stops it from overshooting.
		if((!isTouched || dragable.draging()) && flingVel >= -3.5f && flingVel <= 3.5f) {
			float to = closestPageNum * -520; // page position to move items to

			if(menuPos > to) {
				menuPos -= delta * 60 * (0.1f + Math.abs(to-menuPos)/20);

				if(menuPos < to)
					menuPos = to;
			} else if(menuPos < to) {
				menuPos += delta * 60 * (0.1f + Math.abs(to-menuPos)/20);

				if(menuPos > to)
					menuPos = to;
			}
		}
	}

	SpineListener spineListener = new SpineListener() {
		@Override
		public void onEvent(String event) {
			if(event.equals("done")) {
				// Rerolls uniformly until it reaches a sticker not yet obtained.
				stickerBeingPlaced = MathUtils.random(stickerR.length - 1);

				while(stickerObtained[stickerBeingPlaced])
					stickerBeingPlaced = MathUtils.random(stickerR.length - 1);

				dragable.reset();
				// The sticker appears at screen centre, where the opening animation ended.
				dragable.setPosition(240, 400);
				dragable.setActive(true);
				getStickersCollected();
			}
		}
	};

	DragableListener dragableListener = new DragableListener() {
		@Override
		public void releasedObject(float x, float y) {
			for(int i = 0; i < 7; i++) {
				// Only the slot that matches the pending sticker on the current page accepts it; a
				// drop anywhere else leaves the sticker pending.
				if(!pageBounds[page][i].contains(x, y) || page*7+i != stickerBeingPlaced)
					continue;

				stickerObtained[stickerBeingPlaced] = true;
				dragable.setActive(false);
				spinePlace.clearAnimations();
				g.stats.addExperience(50);

				spinePlace.setPosition(pageBounds[page][i].x + pageBounds[page][i].width/2,
						pageBounds[page][i].y + pageBounds[page][i].height/2);

				// Quality chooses both the place animation and its sound.
				if(checkQuality(RARE, stickerBeingPlaced)) {
					spinePlace.setAnimation("rare", false);
					g.playSound(stickers_rareS, 1.0f);
				} else if(checkQuality(EPIC, stickerBeingPlaced)) {
					spinePlace.setAnimation("epic", false);
					g.playSound(stickers_epicS, 1.0f);
				} else {
					spinePlace.setAnimation("normal", false);
					g.playSound(a.stickers_normalS, 1.0f);
				}

				stickerBeingPlaced = NO_STICKER;
				getStickersCollected();
				return;
			}
		}
	};

	GestureAdapter adapter = new GestureAdapter() {
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if(canSwipeMenu())
				menuPos += deltaX/Tools.Sx;

			// Tearing needs the "idle" animation and a touch, read from the latest g.m position
			// rather than the pan arguments, between y 293 and 505, plus a single pan step over 20
			// units to the right.
			if(spine.isAnimationActive("idle") && Stickers.this.y > 293 && Stickers.this.y < 505) {
				if(deltaX/Tools.Sx > 20) {
					spine.setAnimation("break", false);
					g.playSound(sticker_openS, 1.0f);
				}
			}

			return false;
		}
		@Override
		public boolean fling(float velX, float velY, int button) {
			if(canSwipeMenu())
				flingVel = (velX/35)/Tools.Sx;

			return false;
		}
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if(canSwipeMenu())
				flingVel = 0;

			return false;
		}
	};
}
