/*
 * A restaurant customisation panel lets the player cycle through four themes for each interior
 * category, preview them live, and buy or equip them. toggle slides the panel open or shut by
 * tweening `tween` between 0 and 1, and update only acts on taps once that value is exactly 1.
 * Arrow taps write the previewed index straight into r.interior. `original` keeps the equipped
 * index so the preview can be undone on close, category change or pause. A purchase checks the
 * level first, then the coins, and records the unlock in storage.
 */
package com.fenlavex.rooms.restaurant;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.hamster.Game;
import com.fenlavex.rooms.restaurant.Restaurant.Category;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;

public class Shop extends BaseClass {
    Storage storage;
    Restaurant r;

    public Tweenable tween = new Tweenable();
    public Tweenable lockTween = new Tweenable();
    public Tweenable coinTween = new Tweenable();
    boolean shopOpen, tweenActive;

    static float ARROW_GAP = 155;
    protected static final int THEMES = 4;

    //Shop Variables
    int currentItem, price, level, original;
    float iconDeg, iconPulse;
    boolean unlocked, equipped, lowLevel, scaleTweenActive;
    /**
     * One row per Category, four columns, one per theme index 0 to THEMES-1. Column 0 is 0 in both
     * tables, so the first theme is free at any level.
     */
    int LEVEL[][] = {{0, 3, 8, 12}, {0, 2, 5, 11}, {0, 2, 5, 11}, {0, 3, 8, 12}, {0, 2, 5, 11}, {0, 3, 8, 12}, {0, 2, 5, 11}};
    int PRICE[][] = {{0, 500, 1500, 4000}, {0, 400, 1200, 3200}, {0, 400, 1200, 3200}, {0, 500, 1500, 4000},
                     {0, 400, 1200, 3200}, {0, 500, 1500, 4000}, {0, 400, 1200, 3200}};
    /**
     * Indexed by Category ordinal and filled in the constructor; update hit-tests these for taps
     * and draw places the icons on them.
     */
    Circle categoryBounds[] = new Circle[7];
    Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
    /**
     * Both arrows sit on the vertical centre of the purchase button, 155 units either side of x
     * 400.
     */
    Circle leftArrow = new Circle (400 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Circle rightArrow = new Circle (400 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Category currentCategory = Category.STOVEL;

    Shop (Game game, Restaurant restaurant) {
        super(game);
        r = restaurant;

        storage = r.storage;

        //Category bounds
        categoryBounds[Category.FLOOR.ordinal()] = new Circle(409, 387 - 220, 45);
        categoryBounds[Category.BLENDER.ordinal()] = new Circle(598, 139, 45);
        categoryBounds[Category.STOVEL.ordinal()] = new Circle(470, 308, 45);
        categoryBounds[Category.STOVER.ordinal()] = new Circle(591, 308, 45);
        categoryBounds[Category.WALL.ordinal()] = new Circle(244, 391, 45);
        categoryBounds[Category.COUNTER.ordinal()] = new Circle(309, 244, 45);
        categoryBounds[Category.DOOR.ordinal()] = new Circle(88, 356, 45);
    }

    public void toggle () {
        // A second call during the half-second animation is ignored. shopOpen only flips when the
        // tween completes, so it still holds the old state while the panel moves.
        if (tweenActive) return;
        if (!shopOpen) {
            r.targetAlpha[3] = 0;
            setupShop();
        } else {
            restoreOriginal();

            r.targetAlpha[3] = 1;
        }
        g.playSound(a.menuButton1S);

        tweenActive = true;
        // Opening tweens toward 1 and closing toward 0, because the target is read before shopOpen
        // flips.
        Tween.to(tween, 0, .5f).target(shopOpen ? 0 : 1).ease(TweenEquations.easeInOutCubic)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        if (i == TweenCallback.COMPLETE) {
                            tweenActive = false;
                            shopOpen = !shopOpen;
                        }
                    }
                }).start ( m.tweenManager );
    }

    private void setupShop() {
        // The currently applied theme becomes the equipped one. changeItem(0) then reapplies it
        // unchanged and refreshes the loaded floor or wall.
        setOriginal();
        changeItem(0);
        updateCurrentItem();
    }

    void changeItem(int shiftVal) {
        int val;
        val = r.interior[currentCategory.ordinal()];

        // getIndex wraps one step past either end. With THEMES 4, index 3 plus 1 gives 0, and
        // index 0 minus 1 gives 3.
        r.interior[currentCategory.ordinal()] = getIndex(val + shiftVal, THEMES);
        changeLoadedInterior();
        updateCurrentItem();
    }
    void updateCurrentItem() {
        currentItem = r.interior[currentCategory.ordinal()];
        price = PRICE[currentCategory.ordinal()][currentItem];
        level = LEVEL[currentCategory.ordinal()][currentItem];
        // Example: category ordinal 1, theme 2 gives price 1200 and level 5. It counts as unlocked
        // only if storage has recorded it, and lowLevel holds while the player's level is below 5.
        unlocked = price == 0 && level == 0 || storage.isUnlocked(currentCategory.ordinal(), currentItem);
        equipped = original == currentItem;
        lowLevel = g.stats.level < level;
    }
    void update(float delta) {
        this.delta = delta; x = m.xLand; y = m.yLand; justTouched = m.justTouched; isTouched = m.isTouched;
        // Taps are ignored while the panel is closed or still sliding.
        if (tween.getValue() != 1 || !justTouched) return;

        //Category bounds
        for (int i = 0; i < categoryBounds.length; i++) {
            // A category tap does not end the method, so the arrow and purchase checks below still
            // run for the same touch.
            if (categoryBounds[i].contains(x, y) && currentCategory.ordinal() != i) {
                g.playSound(a.menuButtonS);
                changeCategory(i);
            }
        }

        if (rightArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(1);
        } else if (leftArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(-1);
        } else if (purchaseBounds.contains(x, y)) {
            equipItem();
        }
    }
    private void changeCategory(int cat) {
        // The preview in the old category is reverted before switching, so only equipped themes
        // remain applied outside the current category.
        restoreOriginal();
        currentCategory = Category.values()[cat];
        setOriginal();
        updateCurrentItem();
    }

    private void equipItem() {
        // This reduces to unlocked || unlockedItem(), so a purchase is attempted only for a locked
        // item. On success setOriginal makes the previewed theme the equipped one.
        if (!unlocked && unlockedItem() || unlocked) {
            setOriginal();
            updateCurrentItem();
        }
    }
    private boolean unlockedItem() {
        // The level check comes first, so a player who lacks both the level and the coins only
        // sees the lock icon pulse.
        if (lowLevel) scaleReq(lockTween);
        else if (g.coins < price) scaleReq(coinTween);
        else {
            communicator.sendAnalyticsData("Coins_Spent", "Room", "Restaurant");
            g.coins -= price;
            g.playSound(a.purchaseS);
            storage.unlock(currentCategory.ordinal(), currentItem);
            return true;
        }
        return false;
    }
    private void scaleReq(Tweenable tween) {
        if (scaleTweenActive) return;
        scaleTweenActive = true;
        // The value runs 0 to 1 and back twice, 0.25 s per leg. Overlapping pulses are blocked
        // until the callback clears scaleTweenActive.
        Tween.to(tween, 0, .25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        scaleTweenActive = false;
                    }
                }).start ( m.tweenManager );
    }
    private void setOriginal() {
        original = r.interior[currentCategory.ordinal()];
    }
    private void restoreOriginal() {
        // Nothing is restored unless the restaurant is the active app.
        if (g.app != r) return;

        if (r.interior[currentCategory.ordinal()] != original) {
            r.interior[currentCategory.ordinal()] = original;
            changeLoadedInterior();
        }
    }
    private void changeLoadedInterior() {
        // Only the floor and the wall need an explicit reload here; other categories trigger
        // nothing.
        switch (currentCategory) {
            case FLOOR: r.loadFloor(r.interior[Category.FLOOR.ordinal()]); break;
            case WALL: r.loadWall(r.interior[Category.WALL.ordinal()]); break;
        }
    }

    public void onPause() {
        if (g.app == r && shopOpen) restoreOriginal();
    }

    //region Draw
    void draw() {
        // Coins are drawn before the early return, so they stay visible while the shop is closed.
        g.drawCoins(0, -58);

        if (tween.getValue() <= 0) return;

        for (int i = 0; i < categoryBounds.length; i++) {
            // Icons grow and spin in with the tween, reaching scale 0.8 and a full 360° turn at
            // value 1. The selected icon also adds g.iconPulse to its scale.
            m.drawTexture(r.upgradeIconR[i], categoryBounds[i].x, categoryBounds[i].y,
                    .8f * (tween.getValue() + (currentCategory.ordinal() == i ? g.iconPulse : 0)),
                    360 * tween.getValue());
            if (i == currentCategory.ordinal()) {
                g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y,
                        27 * tween.getValue(), .8f * tween.getValue());
            }
        }

        // Each panel element is offset down by 120 × (1 − tween). At a tween value of 0.5 it sits
        // 60 units below its resting y.
        m.drawTexture(a.shopPurchaseBkR, 400, 50 - 120 * (1 - tween.getValue()));
        a.font.setColor(Color.WHITE);
        if (unlocked) m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 400, 50 - 120 * (1 - tween.getValue()));
        else {
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 344, 95 - 120 * (1 - tween.getValue()));
                m.drawTexture(a.shopLockR, 307, 99 - 120 * (1 - tween.getValue()), 1 + .3f * lockTween.getValue(), -28 * lockTween.getValue());

                a.font.getData().setScale(.35f);
                a.font.draw(b, Integer.toString(level), 298, 105 - 120 * (1 - tween.getValue()), 100, Align.center, false);
            }
            a.font.getData().setScale(.5f);
            a.font.draw(b, Integer.toString(price), 300, 63 - 120 * (1 - tween.getValue()), 200, Align.center, false);
            m.drawTexture(a.shopCoinR, 495, 70 - 120 * (1 - tween.getValue()), 1 + .3f * coinTween.getValue(), 10 * coinTween.getValue());
        }

        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y - 120 * (1 - tween.getValue()));
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y - 120 * (1 - tween.getValue()));
    }
    //endregion

    private int getIndex(int val, int length) {
        // This handles only values one step out of range, which is all changeItem produces with
        // shifts of −1, 0 and 1.
        if (val < 0) return length - 1;
        else if (val >= length) return 0;
        return val;
    }
}
