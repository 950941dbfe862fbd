/*
 * Runs the shop overlay for the current main room: the player picks one of the room's item
 * categories, steps through its items with arrows, previews each in the room, and buys, unlocks by
 * rewarded video, or equips it. toggle() drives one Tweenable from 0 to 1 to open and back to 0 to
 * close; draw() scales and slides every element by that value, and update() ignores taps until the
 * tween ends. Within a category, items are browsed in an order sorted by unlock level and then
 * price, so currentIndex (position in that order) is mapped to currentItem (index into the Prices
 * and Level tables) before any lookup.
 */
package com.fenlavex.hamster;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Comparator;

public class MainShop extends BaseClass {
	public boolean tweenActive, active;
	Tweenable tween = new Tweenable();
	Tweenable lockTween = new Tweenable();
	Tweenable coinTween = new Tweenable();
	MainRoom mainRoom;
	Rectangle purchaseBounds;
	Circle leftArrow, rightArrow;
	/**
	 * The arrows sit at x 85 and 395. Their y is 24 + 53/2 = 50.5, level with the middle of the
	 * purchase button.
	 */
	static float ARROW_GAP = 155f;
	TextureRegion categoryTextures[];
	Circle categoryBounds[];
	Circle exitBounds;
	/**
	 * price of -1 marks an item unlocked by rewarded video rather than coins. currentIndex is not
	 * reset in setupShop or changeCategory, so it carries over between openings and categories.
	 */
	int room, currentIndex, currentCategory, price, level, currentItem;
	public Storage storage[];
	boolean justTouched, unlocked, lowLevel, equipped, scaleTweenActive;
	float x, y;
	float delta;
	
	Sort sorter;
	/**
	 * Rebuilt per category; each Item pairs a table index with a sort key.
	 */
	Array<Item> sortedItemArray = new Array<Item>();
	
	public MainShop(Game g) {
		super(g);
		purchaseBounds = new Rectangle(133, 24, 214.0f, 53.0f);
		mainRoom = g.mainRoom;
		leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2, 50);
		rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2, 50);
		storage = new Storage[4];
		storage[0] = new Storage(g, "kitchen");
		storage[1] = new Storage(g, "bathroom");
		storage[2] = new Storage(g, "bedroom");
		storage[3] = new Storage(g, "gym");
		
		// INTERIOR_SIZE matches the length of each room's SHOP_BOUNDS list; items already placed
		// are recorded in storage.
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < MainRoom.INTERIOR_SIZE[x]; y++)
				if (!storage[x].isUnlocked(y, mainRoom.interior[x][y]))
					storage[x].add(y, mainRoom.interior[x][y]);
		
		// Seven circles, enough for the largest room list (bedroom); setShopBounds repositions
		// them per room.
		categoryBounds = new Circle[7];
		for (int i = 0; i < 7; i++)
			categoryBounds[i] = new Circle(); 
		
		sorter = new Sort();
	}
	
	private void leave() {
		toggle();
		// Restoring after toggle() undoes the in-room preview of whatever item was browsed but not
		// equipped.
		mainRoom.restoreOriginal(currentCategory);
	}
 	
	public void update(float delta) {
		this.delta = delta;
		
		// Input is copied once per frame so every check below sees the same touch.
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;
		
		if (Gdx.input.isKeyPressed(Keys.BACK)) 
			if (g.backInputT < 0) {
				g.backInputT = 0.5f;
				if (active)
					if (!tweenActive) leave();
			}
		
		if (justTouched && active)
			if (!tweenActive) {
				if (exitBounds.contains(x, y)) {
					leave();
				}
				
				// Tapping the already selected category is skipped so it does not replay the sound
				// or reset the preview.
				for (int i = 0; i < categoryBounds.length; i++)
					if (categoryBounds[i].contains(x, y)) {
						if (currentCategory == i) continue;
						g.playSound(a.menuButtonS);
						changeCategory(i);
					}
				
				// The arrows and the purchase button form one else-if chain, so a tap triggers at
				// most one of them.
				if (rightArrow.contains(x, y)) {
					g.playSound(a.menuButton1S);
					changeItem(1);
				} else if (leftArrow.contains(x, y)) {
					g.playSound(a.menuButton1S);
					changeItem(-1);
				} else if (purchaseBounds.contains(x, y)) {
					if (unlocked) equipItem();
					else purchaseItem();
				}
			}
			
	}
	
	private void changeCategory(int category) {
		mainRoom.restoreOriginal(currentCategory);
		currentCategory = category;
		createSortedItemArray();
		mainRoom.setOriginal(currentCategory);
		updateCurrentItem();
	}
	
	int getOrderFromItem(int index) {
		// Reverse of getItemFromOrderedList; returns -1 when the item index is not in the current
		// list.
		int count = 0;
		for (int i = 0; i < sortedItemArray.size; i++) {
			Item item = sortedItemArray.get(i);
			if (item.index == index)
				return count;
			count++;
		}
		return -1;
	}
	
	/**
	 * Returns -1 when index is outside the sorted list.
	 */
	int getItemFromOrderedList(int index) {
		for (int i = 0; i < sortedItemArray.size; i++) {
			Item item = sortedItemArray.get(i);
			if (i == index)
				return item.index;
		}
		return -1;
	}
	
	private void createSortedItemArray() {
		sortedItemArray.clear();
		System.out.println("currentCat: " + currentCategory + " room: " + room);
		// Sort key = price + level * 100000, so level dominates. For example, price 500 at level 2
		// gives 200500, while price 1000 at level 1 gives 101000, so the level-1 item comes first.
		for (int i = 0; i < Prices.MAIN_ROOM[room][currentCategory].length; i++)
			sortedItemArray.add(new Item(i, Prices.MAIN_ROOM[room][currentCategory][i] + Level.MAIN_ROOM[room][currentCategory][i]*100000));
		sortItemArray();
	}
	
	void sortItemArray() {
		sorter.sort(sortedItemArray, new Comparator<Item>() {
			@Override
			public int compare(Item o1, Item o2) {
				// Ascending order by key.
				return o1.value - o2.value;
			}
		});
	}
	
	class Item {
		int index, value;
		Item(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}
	
	public void saveData() {
		for (int i = 0; i < 4; i++)
			storage[i].save();
	}
	
	private void equipItem() {
		mainRoom.setOriginal(currentCategory);
		updateCurrentItem();
	}
	
	private void purchaseItem() {
		// The checks run in order: too low a level shakes the lock, a video item opens the
		// rewarded ad, too few coins opens the coin store and shakes the coin. Only when all three
		// pass are coins deducted.
		if (lowLevel) {
			scaleReq(lockTween);
			return;
		}
		
		if (price == -1) {
			g.showRewarded(2);
			return;
		}
		
		if (g.coins < price) {
			g.openIAP(false);
			scaleReq(coinTween);
			return;
		}
		
		communicator.sendAnalyticsData("Coins_Spent", "Room", getClass().getSimpleName());
		g.coins -= price;
		g.playSound(a.purchaseS);
		unlockItem();
	}
	
	public void onCompletedVideoAd() {
		g.playSound(a.stickers_normalS);
		// Depends on currentCategory and currentItem still naming the item that was showing when
		// the ad started.
		g.mainRoom.setInterior(currentCategory, currentItem);
		unlockItem();
	}
	
	private void unlockItem() {
		storage[room].unlock(currentCategory, currentItem);
		equipItem();
	}
	
	private void scaleReq(Tweenable tween) {
		// The guard stops a second shake from stacking while one runs; the callback clears it.
		if (scaleTweenActive)
			return;
		
		scaleTweenActive = true;
		// The tween goes 0 to 1 over 0.25 s, then yoyos back and forth three more times. draw()
		// turns the value into extra scale and rotation on the lock or coin icon.
		Tween.to(tween, 0, 0.25f)
		.ease(TweenEquations.easeInOutCubic)
		.target(1)
		.repeatYoyo(3, 0f)
		.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				scaleTweenActive = false;
			}
		})
		.start(m.tweenManager);
	}
	
	void updateCurrentItem() {
		currentItem = getItemFromOrderedList(currentIndex);
		price = Prices.MAIN_ROOM[room][currentCategory][currentItem];
		level = Level.MAIN_ROOM[room][currentCategory][currentItem];
		// Items with both price and level 0 count as owned without any storage record.
		unlocked = (price == 0 && level == 0) || storage[room].isUnlocked(currentCategory, currentItem);
		equipped = mainRoom.isItemEquipped(currentItem);
		lowLevel = g.stats.level < level;
	}
	
	void changeItem(int dir) {
		// Stepping past the last position wraps to 0, and stepping below 0 wraps to the last
		// position. The item is previewed in the room right away.
		currentIndex += dir;
		if (currentIndex >= Prices.BATHROOM_FLOOR.length) 
			currentIndex = 0;
		else if (currentIndex < 0)
			currentIndex = Prices.BATHROOM_FLOOR.length-1;
		
		int index = getItemFromOrderedList(currentIndex);
		mainRoom.setInterior(currentCategory, index);
		updateCurrentItem();
	}
	
	public void draw() {
		// A value of 0 means the shop is fully closed, so nothing is drawn.
		if (tween.getValue() <= 0) return;
		
		int max = MainRoom.INTERIOR_SIZE[room];
		for (int i = 0; i < max; i++) {
			if (i == currentCategory)
				g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, tween.getValue() * 32 * 0.75f, tween.getValue() * 0.75f, true, false, 0.5f, Colors.MOY_PURPLE);
			m.drawTexture(categoryTextures[i], categoryBounds[i].x, categoryBounds[i].y, (tween.getValue() + (currentCategory == i ? g.iconPulse : 0f))* 0.75f, tween.getValue() * 360);
		}
		
		// Slides the bottom panel up from 120 px below its place. A tween value of 0.5 gives y =
		// -60, and 1 gives 0.
		float y = tween.getValue() * 120 + (-120);
		
		// The video background is used only for a locked item whose price is -1.
		if (unlocked || price != -1)
			m.drawTexture(a.shopPurchaseBkR, 240, 50+y);
		else
			m.drawTexture(a.shopVideoBkR, 240, 50 + y);
		
		a.font.setColor(Color.WHITE);
		if (unlocked) {
			m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, y+50);
		} else {
			if (lowLevel) {
				m.drawTexture(a.shopLockedR, 184, 50+45+y);
				m.drawTexture(a.shopLockR, 147, 50+49+y, 1 + 0.3f * lockTween.getValue(), lockTween.getValue() * -28);
				a.font.getData().setScale(0.35f);
				a.font.draw(b, Integer.toString(level), 138, 50+55+y, 100, Align.center, false);
			}
			
			if (price > 0)  {
				a.font.getData().setScale(0.5f);
				a.font.draw(b, Integer.toString(price), 140, 50+13+y, 200, Align.center, false);
				m.drawTexture(a.shopCoinR, 335, 50+20+y, 1 + coinTween.getValue() * 0.3f, coinTween.getValue() * 10);
			}
		}
		
		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y+y);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y+y);
		m.drawTexture(a.button_returnR, exitBounds.x, exitBounds.y,tween.getValue(), tween.getValue() * 360);
	}
	
	void setShopTextures() {
		categoryTextures = a.mainRoomShopR[room];
	}
	
	Vector2[] KITCHEN_BOUNDS = {new Vector2(87, 203), new Vector2(290, 638), new Vector2(301, 516), 
			new Vector2(200, 470), new Vector2(40, 480), new Vector2(165, 527)};
	Vector2[] BATHROOM_BOUNDS = {new Vector2(300, 171), new Vector2(325, 655),
			new Vector2(144, 565), new Vector2(180, 496), new Vector2(432, 317)};
	Vector2[] BEDROOM_BOUNDS = {new Vector2(97, 156), new Vector2(332, 638),
			new Vector2(104, 409), new Vector2(366, 406), new Vector2(353, 258),
			new Vector2(80, 564), new Vector2(366, 468)};
	Vector2[] GYM_BOUNDS = {new Vector2(408, 124), new Vector2(315, 625),
			new Vector2(165, 149), new Vector2(58, 403), new Vector2(315, 504),
			new Vector2(415, 310)};
	Vector2[][] SHOP_BOUNDS = {KITCHEN_BOUNDS, BATHROOM_BOUNDS, BEDROOM_BOUNDS, GYM_BOUNDS};
	
	private void setShopBounds() {
		for (int i = 0; i < 7; i++) {
			// Rooms with fewer categories move the spare circles to -999,-999, where no tap can
			// reach them.
			if (i < MainRoom.INTERIOR_SIZE[room]) 
				categoryBounds[i].set(SHOP_BOUNDS[room][i].x, SHOP_BOUNDS[room][i].y, 50);
			else 
				categoryBounds[i].set(-999, -999, 50);
		}	
	}
	
	private void setupShop() {
		room = g.mainRoom.room; // Get current room
		exitBounds = new Circle(440, 667, 50);
		currentCategory = 0;
		createSortedItemArray();
		setShopTextures();
		setShopBounds();
		mainRoom.setOriginal(currentCategory);
		updateCurrentItem();
	}
	
	public void toggle() {
		if (tweenActive) return;
		// Opening sets the room up before animating, so draw() has textures and bounds from the
		// first frame.
		if (!active) setupShop();
		
		tweenActive = true;
		// Opening waits 0.5 s before growing the shop to 1; closing shrinks it to 0 right away.
		Tween.to(tween, 0, 0.5f)
		.target(active ? 0 : 1)
		.delay(active ? 0 : 0.5f)
		.ease(TweenEquations.easeInOutCubic)
		.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) {
					tweenActive = false;
					active = !active;
					
					// active is flipped only when the tween completes. Closing then restores stats
					// and the room's input handling, and opening records the category's current
					// item.
					if (!active) {
						g.stats.toggle();
						g.mainRoom.setInputProcessor();
					} else {
						mainRoom.saveOriginalItem(currentCategory);
					}
				}
			}
		}).start(m.tweenManager); 
	}
	
	public void onPause() {
		// Pausing with the shop open returns the previewed category to its original item.
		if (active)
			mainRoom.restoreOriginal(currentCategory);
	}
}
