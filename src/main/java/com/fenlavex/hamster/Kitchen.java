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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Prices;

/**
 * Feeding: a tap on the fridge opens it, a tap on a shelf item buys it with coins and puts it on
 * the plate, and dragging it to the pet's mouth feeds the pet.
 */
public class Kitchen extends BaseClass {

	static final String savePrep = "kitchen_";
	static final int[] POSSIBLE_EVENTS = {0, 1, 2, 5};

	/**
	 * Rows of a.foodR: 0 the fridge food (priced by Prices.FOOD), 1 the pastries.
	 */
	static final int FOOD = 0, PASTRY = 1;
	/**
	 * Prices has no pastry table, so every pastry costs the dearest food's price.
	 */
	static final int PASTRY_PRICE = 70;
	static final int NO_FOOD = -1;

	/**
	 * Four shelves of three items per page: pages 0 and 1 hold food0-23, page 2 pastry0-9.
	 */
	static final float[] SHELF_Y = {660, 530, 400, 270};
	static final float[] COLUMN_X = {120, 240, 360};
	static final int PER_PAGE = SHELF_Y.length * COLUMN_X.length;
	static final int FOOD_PAGES = 2, PAGES = 3;

	/**
	 * Bottom centre of the food on the plate, right of the pet and clear of the menu buttons.
	 */
	static final float FOOD_X = 390, FOOD_Y = 170;

	/**
	 * The home pet's mouth (Pet.BOUNDS's size): where food is fed, and the toothbrush target in
	 * the bathroom.
	 */
	public Circle mouthCircle = Helper.MOUTH_BOUNDS_0;
	Circle foodCircle = new Circle(FOOD_X, FOOD_Y + 30, 50);
	Rectangle fridgeBounds = new Rectangle(290, 320, 180, 400);
	/**
	 * The open fridge (a.fridgeR) drawn centred here; a tap outside it closes the fridge.
	 */
	Rectangle fridgeViewBounds = new Rectangle(20, 150, 440, 620);
	Circle leftArrow = new Circle(90, 185, 40), rightArrow = new Circle(390, 185, 40);
	Rectangle itemBounds = new Rectangle();

	Tweenable fridgeTween = new Tweenable();
	boolean fridgeOpen;
	int page;

	DragableObject dragableFood;
	/**
	 * The bought food waiting on the plate, NO_FOOD when the plate is empty.
	 */
	int foodRow, foodIndex = NO_FOOD;
	float chewDuration;

	public Kitchen(Game game) {
		super(game);

		dragableFood = new DragableObject(game, FOOD_X, FOOD_Y);
		dragableFood.setListener(foodListener);
	}

	public void saveData() {
		prefs.putInteger(savePrep + "foodRow", foodRow);
		prefs.putInteger(savePrep + "foodIndex", foodIndex);
	}

	public void loadData() {
		foodRow = prefs.getInteger(savePrep + "foodRow", FOOD);
		foodIndex = prefs.getInteger(savePrep + "foodIndex", NO_FOOD);
	}

	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;

		// The back key closes the open fridge, since the menu ignores it while the fridge is in use.
		if (fridgeOpen && fridgeTween.getValue() == 1 && Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			closeFridge();
		}

		updateFood();
		updateRandomEvents();
	}

	private void updateFood() {
		// Hunger rises 0.3 per second while the pet chews, as in the introduction.
		if (chewDuration > 0) {
			chewDuration -= delta;
			g.stats.modifyStat(Stats.HUNGER, delta * 0.3f);
		}

		if (fridgeActive()) return;

		dragableFood.update(delta, x, y, isTouched);

		if (justTouched && foodIndex != NO_FOOD && dragableFood.atOrigin() && foodCircle.contains(x, y)) {
			dragableFood.startDraging();

			// A running chew is not cut off by "food_open".
			if (g.pet.isAnimationActive("food_chew")) return;

			g.pet.setAnimation("food_open", false);
			g.pet.queueAnimation("food_idle", true);
		}
	}

	private void updateRandomEvents() {
		if (g.mainRoom.randomEventT <= 0) {
			g.mainRoom.randomEventT = MathUtils.random(60, 180);
			g.mainRoom.roomWithEvent = MainRoom.KITCHEN;

			int index = POSSIBLE_EVENTS[MathUtils.random(POSSIBLE_EVENTS.length - 1)];

			g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
			g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[index], false);
		}
	}

	DragableListener foodListener = new DragableListener() {
		@Override
		public void releasedObject(float entityX, float entityY) {
			// The drop is judged by the touch point, as in the introduction.
			if (mouthCircle.contains(x, y)) {
				if (g.stats.stat[Stats.HUNGER] < 1) {
					if (g.pet.isAnimationActive("food_chew")) return;

					chewDuration = g.pet.spine.getAnimationDuration(Pet.moodPrepend[g.pet.mood] + "_" + "food_chew");
					g.pet.setAnimation("food_chew", false);
					g.pet.queueIdle();
					g.playSound(a.eatS, 1);

					// One food is one bite: the plate is empty again.
					foodIndex = NO_FOOD;
					dragableFood.reset();
				} else {
					// The refuse animation's event plays the mood's refuse sound.
					g.pet.setAnimation("food_refuse", false);
					g.pet.queueIdle();
				}
			} else if (!g.pet.isAnimationActive("food_chew")) {
				g.pet.setIdle();
			}
		}
	};

	/**
	 * Called from the room's tap, with the touch point this class read in update.
	 */
	void tap() {
		if (fridgeOpen) {
			if (fridgeTween.getValue() < 1) return;

			if (leftArrow.contains(x, y)) {
				g.playSound(a.menuButton1S);
				page = (page + PAGES - 1) % PAGES;
			} else if (rightArrow.contains(x, y)) {
				g.playSound(a.menuButton1S);
				page = (page + 1) % PAGES;
			} else if (!fridgeViewBounds.contains(x, y)) {
				closeFridge();
			} else {
				tapShelves();
			}
		}
		// The fridge opens only while the plate is empty and nothing else is going on.
		else if (fridgeBounds.contains(x, y) && fridgeTween.getValue() == 0 && foodIndex == NO_FOOD
				&& chewDuration <= 0 && dragableFood.atOrigin() && !g.mainRoom.changingRoom
				&& g.roomShop.tween.getValue() == 0 && !g.menu.open()) {
			openFridge();
		}
	}

	private void tapShelves() {
		int row = page < FOOD_PAGES ? FOOD : PASTRY;
		int first = page < FOOD_PAGES ? page * PER_PAGE : 0;
		for (int i = 0; i < PER_PAGE && first + i < a.foodR[row].length; i++) {
			float itemX = COLUMN_X[i % COLUMN_X.length];
			float shelfY = SHELF_Y[i / COLUMN_X.length];
			itemBounds.set(itemX - 60, shelfY - 35, 120, 130);
			if (itemBounds.contains(x, y)) {
				buyFood(row, first + i);
				return;
			}
		}
	}

	private void buyFood(int row, int index) {
		int price = getPrice(row, index);
		if (g.coins < price) {
			g.openIAP(false);
			return;
		}

		communicator.sendAnalyticsData("Coins_Spent", "Room", getClass().getSimpleName());
		g.coins -= price;
		g.playSound(a.purchaseS);

		foodRow = row;
		foodIndex = index;
		dragableFood.reset();
		closeFridge();
	}

	int getPrice(int row, int index) {
		return row == FOOD ? Prices.FOOD[index] : PASTRY_PRICE;
	}

	private void openFridge() {
		fridgeOpen = true;
		a.loadRoomExtra(Assets.FRIDGE);
		g.playSound(a.fridgeOpenS);
		Tween.to(fridgeTween, 0, 0.5f).target(1).ease(TweenEquations.easeOutBack).start(m.tweenManager);
	}

	private void closeFridge() {
		fridgeOpen = false;
		g.playSound(a.fridgeCloseS);
		// The texture is freed once the fridge has slid away; until then fridgeActive() stays true.
		Tween.to(fridgeTween, 0, 0.4f).target(0).ease(TweenEquations.easeInCubic)
				.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) a.loadRoomExtra(Assets.DISPOSE);
			}
		}).start(m.tweenManager);
	}

	/**
	 * True from the tap that opens the fridge until it has finished closing.
	 */
	public boolean fridgeActive() {
		return fridgeOpen || fridgeTween.getValue() > 0;
	}

	/**
	 * Back home from an app: food left mid-drag goes back to the plate.
	 */
	public void fixFoodOrigin() {
		dragableFood.reset();
	}

	public void draw(float x, TextureRegion[] TR) {
		b.disableBlending();
		b.draw(TR[MainRoom.FLOOR], x, 0);
		b.draw(TR[MainRoom.WALL], x, 800 - 480);
		b.enableBlending();

		b.draw(TR[MainRoom.CABINETS], x, 330);
		b.draw(TR[MainRoom.STOVE], x + 150, 330);
		b.draw(TR[MainRoom.FAN], x + 150, 560);
		b.draw(TR[MainRoom.FRIDGE], x + fridgeBounds.x, fridgeBounds.y);
	}

	public void drawInFront(float x) {
		m.drawTexture(a.plateR, FOOD_X + x, FOOD_Y + 2);

		if (foodIndex != NO_FOOD) {
			TextureRegion foodR = a.foodR[foodRow][foodIndex];
			// Drawn from its bottom centre at the dragged point, as in the introduction.
			b.draw(foodR, x + dragableFood.getX() - a.w(foodR) / 2f, dragableFood.getY());
		}

		if (g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent == MainRoom.KITCHEN) {
			g.mainRoom.randomEvent.render(delta);
			g.mainRoom.randomEvent.setPosition(x + 240, 400);
		}

		if (fridgeTween.getValue() > 0) drawFridge(x);
	}

	/**
	 * The open fridge slides up from below the screen over a darkened room.
	 */
	private void drawFridge(float x) {
		float v = fridgeTween.getValue();
		float offY = (v - 1) * 800;
		m.drawOverlay(Color.BLACK, MathUtils.clamp(v, 0, 1) * 0.5f);

		m.drawTexture(a.fridgeR, x + fridgeViewBounds.x + fridgeViewBounds.width / 2,
				offY + fridgeViewBounds.y + fridgeViewBounds.height / 2);

		int row = page < FOOD_PAGES ? FOOD : PASTRY;
		int first = page < FOOD_PAGES ? page * PER_PAGE : 0;
		a.font.getData().setScale(0.4f);
		a.font.setColor(Colors.MOY_PURPLE);
		for (int s = 0; s < SHELF_Y.length; s++) {
			float shelfY = SHELF_Y[s] + offY;
			m.drawTexture(a.fridgeShelfR, x + 240, shelfY - a.h(a.fridgeShelfR) / 2);

			for (int c = 0; c < COLUMN_X.length; c++) {
				int index = first + s * COLUMN_X.length + c;
				if (index >= a.foodR[row].length) continue;

				TextureRegion foodR = a.foodR[row][index];
				float itemX = x + COLUMN_X[c];
				b.draw(foodR, itemX - a.w(foodR) / 2, shelfY);
				m.drawTexture(a.fridgePriceR, itemX, shelfY - 20);
				a.font.draw(b, Integer.toString(getPrice(row, index)), itemX - 50, shelfY - 12, 100, Align.center, false);
			}
		}
		a.font.setColor(Color.WHITE);

		m.drawTexture(a.arrowLeftR, x + leftArrow.x, leftArrow.y + offY);
		m.drawTexture(a.arrowRightR, x + rightArrow.x, rightArrow.y + offY);
	}
}
