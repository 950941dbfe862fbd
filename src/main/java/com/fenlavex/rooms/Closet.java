/*
 * Runs a clothing shop screen where the player cycles through the pet's items in six categories,
 * previews each one on the pet, and buys, unlocks, equips or recolours it. Assets load
 * asynchronously first, and update defers to updateAssets until they are ready, after which
 * onDoneLoadingAssets builds the item order and shows the current item. Items are browsed in a
 * sorted carousel order (currentIndex) that is mapped to the pet's own item index
 * (currentSpineIndex) through sortedItemArray. Browsing writes straight into the pet's fields as a
 * preview, while original and originalVisibility hold what was worn so restoreOriginal can undo
 * the preview on category change, pause or dispose. Equipping re-captures original, which turns
 * the preview into the kept choice.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Comparator;

/**
 * Screen handler for the closet. It holds the touch state copied each frame, tween-driven UI
 * animations, and the preview/original bookkeeping for the selected category.
 */
public class Closet extends AppHandler {

    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    static final boolean PORTRAIT = true;
    protected static final String folder = "rooms/closet";

    //CLOTHING CATEGORIES
    public static final int SHIRT = 0;
    public static final int HAT = 1;
    public static final int GLASSES = 2;
    public static final int PUPILS = 3;
    public static final int SKIN = 4;
    public static final int BEARD = 5;

    /**
     * Frame time saved by update so draw can advance particles and pet animation by the same
     * amount.
     */
    float delta;

    boolean isTouched;
    boolean justTouched;
    float x, y;

    AssetManager manager;

    ShapeRenderer debug;

    /**
     * Runs from 0 (picker hidden below the screen) to 1 (picker fully shown). drawColorPicker maps
     * it to a y offset from -240 to 0.
     */
    Tweenable colorTween = new Tweenable(); //Color picker anim
    /**
     * Runs from 1 (purchase panel and icons shown) to 0 (hidden). onDoneLoadingAssets sets it to 1
     * so the panel starts visible.
     */
    Tweenable priceTween = new Tweenable(); //First appearance anim
    Tweenable lockTween = new Tweenable(); //Movement of lock
    Tweenable coinTween = new Tweenable(); //Movement of coin

    TextureAtlas atlas;
    TextureRegion backgroundR, colorAimR, colorButtonR;
    TextureRegion[] iconR = new TextureRegion[6];

    //COLOR PICKER STUFF
    Pixmap pixmap;
    TextureRegion colorPickerR; //Original background
    int prevColX, prevColY;
    Vector2 colorPos = new Vector2(); //The position of the color aim

    //RENDER ACTIVE ITEMS
    int currentCategory = 0;
    /**
     * Position in sortedItemArray. It is turned into the pet's item index with
     * getSpineIndexFromItemOrder.
     */
    int currentIndex; //The CIRCULAR ITEM ORDER, so not the real "index". NER SPINE INDEX!
    int currentSpineIndex;
    int level;
    /**
     * Horizontal distance of each arrow from the screen centre, so the arrows sit at x 85 and x
     * 395.
     */
    static float ARROW_GAP = 155;
    boolean tweenActive, scaleTweenActive, colorPickerActive;
    //For resetting values
    int original;
    boolean originalVisibility;

    //LIST OF BOUNDS
    Rectangle purchaseBounds = new Rectangle(133, 64 - 40, 214, 53);
    Circle leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2,  50);
    Circle rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2,  50);
    Circle changeColorBounds = new Circle(480/2, 115 + 40, 40);
    Circle[] categoryBounds = new Circle[6];
    Circle exitColorPickerBounds = new Circle(457, 812 - 600, 20);
    Circle exitCirc = new Circle(432, 800 - 140, 40);

    /**
     * Recomputed by updateCurrentItem for the item shown. update and draw read them to pick
     * actions and graphics.
     */
    boolean unlocked, equipped, lowLevel, colorable;
    /**
     * 0 means free, -1 means unlocked by watching a rewarded video, and any other value is a coin
     * cost.
     */
    int price;

    /**
     * Reused by getColor on every call, so callers must copy the result before keeping it.
     */
    Color tmp = new Color();
    Helper helper;
    Sort sorter = new Sort();
    /**
     * Holds one Item per item of the current category, ordered by value. It is rebuilt whenever
     * the category changes.
     */
    Array<Item> sortedItemArray = new Array<Item>(); //Sort from low to highest value, not scientific value

    Storage storage;

    /**
     * Pairs the pet's item index with a sort key built from level and price.
     */
    class Item {
        int spineIndex;
        int value;
        Item(int spineIndex, int value) {
            this.spineIndex = spineIndex;
            this.value = value;
        }
    }

    public Closet(Game game) {
        super(game);
        helper = new Helper(game);

        manager = new AssetManager();
        debug = new ShapeRenderer();

        landscape = false;

        storage = new Storage(game, "closet");
        setBounds();
    }

    public void saveData() {
        storage.save();
    }

    /**
     * Three icons sit in a left column at x 65 and three in a right column at x 415, at heights
     * 250, 370 and 490.
     */
    private void setBounds() {
        categoryBounds[SHIRT] = new Circle(65, 370, 40);
        categoryBounds[HAT] = new Circle(415, 490, 40);
        categoryBounds[GLASSES] = new Circle(65, 490, 40);
        categoryBounds[PUPILS] = new Circle(415, 370, 40);
        categoryBounds[SKIN] = new Circle(65, 250, 40);
        categoryBounds[BEARD] = new Circle(415, 250, 40);
    }

    public void update(float delta) {
        this.delta = delta;
        // Touch state is copied once per frame, so every check below sees the same coordinates.
        this.isTouched = m.isTouched;
        this.justTouched = m.justTouched;
        this.x = m.x;
        this.y = m.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        // backInputT works as a 0.5 second debounce so one press does not fire on several frames.
        // Back closes the picker first if it is open, and only otherwise leaves.
        if ((Gdx.input.isKeyPressed(Input.Keys.BACK)) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            if (colorPickerActive) {
                toggleColorPicker();
            }
            else leave();
        }

        // Exit is tested before the tweenActive guard, so leaving works even while an animation
        // runs.
        if (justTouched && exitCirc.contains(x, y)) {
            leave();
        }

        if (justTouched && !tweenActive) {
            if (!colorPickerActive) {
                // Tapping the category already selected does nothing, which keeps the current
                // preview.
                for (int i = 0; i < categoryBounds.length; i ++) {
                    if (categoryBounds[i].contains(x, y) && currentCategory != i) {
                        g.playSound(a.menuButtonS);
                        changeCategory(i);
                    }
                }
                // Arrows, purchase, coins and colour button form an else-if chain, so one tap
                // triggers at most one of them.
                if (rightArrow.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    changeItem(1);
                }
                else if (leftArrow.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    changeItem(-1);
                }
                else if (purchaseBounds.contains(x, y)) {
                    if (unlocked) equipItem();
                    else purchaseItem();
                }
                else if (g.coinBounds.contains(x, y)) {
                    g.openIAP(false);
                }
                else if (colorable && changeColorBounds.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    toggleColorPicker();
                }
            }
            else {
                if (exitColorPickerBounds.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    toggleColorPicker();
                }
            }
        }

        // While the picker is open, dragging keeps sampling the colour under the finger.
        if (colorPickerActive && isTouched && !tweenActive) {
            //Is within the range of the color spectrum
            if (y >= 1 && y <= 189 && x >= 1 && x <= 479) {
                //To prevent update with same pixel/ coordinates (performance)
                if ((int)x != prevColX || (int)y != prevColY) {
                    // Screen y is flipped against 190 because pixmap rows count downward. Example:
                    // a touch at y 100 reads pixmap row 90 + 41 = 131. The copy is needed because
                    // getColor returns the shared tmp. changeItem(0) re-applies the same item so
                    // the new colour shows.
                    helper.setItemColor(currentCategory, getColor((int) x, (int)(190 - y)).cpy());
                    changeItem(0);
                    colorPos.set(x, y);
                    prevColX = (int) x;
                    prevColY = (int) y;
                }
            }
        }
    }

    /**
     * Adds 41 to the row so sampling lands inside the spectrum image. y must already be flipped to
     * pixmap rows.
     */
    private Color getColor(int x, int y) {
        tmp.set(pixmap.getPixel(x, y + 41));
        return tmp;
    }

    /**
     * Schedules two 0.5 s tweens, where one starts at once and the other after a 0.5 s delay.
     * Opening slides the price panel out and then the picker in; closing does the reverse. The
     * flag flips before either callback runs, so each callback tests the new state. Only the
     * delayed tween, which ends at 1 s, clears tweenActive, and taps stay blocked until both are
     * done.
     */
    private void toggleColorPicker() {
        if (tweenActive) return;
        tweenActive = true;
        Tween.to(colorTween, 0, 0.5f).target(colorPickerActive ? 0 : 1).delay(colorPickerActive ? 0 : 0.5f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            public void onEvent(int type, BaseTween<?> source) {
                if (colorPickerActive) tweenActive = false;
            }
        }).start(m.tweenManager);
        Tween.to(priceTween, 0, 0.5f).target(!colorPickerActive ? 0 : 1).delay(!colorPickerActive ? 0 : 0.5f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            public void onEvent(int type, BaseTween<?> source) {
                if (!colorPickerActive) tweenActive = false;
            }
        }).start(m.tweenManager);

        colorPickerActive = !colorPickerActive;
    }

    /**
     * Runs the given tween to 1 and back twice (four 0.25 s legs with repeatYoyo(3)), so it ends
     * where it started after one second. scaleTweenActive stops a second request from stacking on
     * a running one.
     */
    private void scaleReq(final Tweenable scaleT) {
        if (scaleTweenActive) return;
        scaleTweenActive = true;
        Tween.to(scaleT, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            public void onEvent(int type, BaseTween<?> source) {
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);
    }

    /**
     * Checks run in a fixed order: too low a level shakes the lock, a video item opens a rewarded
     * ad, and too few coins opens the in-app purchase screen and shakes the coin. Coins are spent
     * only when none of these apply.
     */
    private void purchaseItem() {
        if (lowLevel) { //Shake lock & notify
            scaleReq(lockTween);
            return;
        }
        if (price == -1) {
            g.showRewarded(1);
            return;
        }
        if (g.coins < price) {
            g.openIAP(false);
            scaleReq(coinTween);
            return;
        }

        communicator.sendAnalyticsData("Coins_Spent", "Room", getClass().getSimpleName());
        g.playSound(a.purchaseS);
        g.coins -= price;
        unlockItem();
    }

    /**
     * Called when a rewarded video finishes. The item shown is unlocked the same way as a coin
     * purchase.
     */
    public void onCompletedVideoAd() {
        g.playSound(a.stickers_normalS);
        unlockItem();
    }

    /**
     * Storing the unlock before equipItem means the next updateCurrentItem already sees it as
     * unlocked.
     */
    private void unlockItem() {
        g.unlockAchievement("CgkIh6vIjMAWEAIQCw");
        storage.unlock(currentCategory, currentSpineIndex);
        equipItem();
    }

    /**
     * Toggles visibility for categories that can be hidden, so tapping an equipped item takes it
     * off. Re-capturing original makes the item shown the one that restoreOriginal will keep.
     */
    private void equipItem() {
        if (setVisibility(!equipped)) g.playSound(a.lightSwitchS);
        setOriginalAndCurrentIndex();
        updateCurrentItem();
    }

    //RETURNS IF THE ITEM CATEGORY CAN BE MADE INVISIBLE
    private boolean setVisibility(boolean visible) {
        switch (currentCategory) {
            case SHIRT:
                g.pet.shirtVisible = visible;
                g.pet.equipDefaultShirt();
                break;
            case HAT:
                g.pet.hatVisible = visible;
                g.pet.equipDefaultHat();
                break;
            case GLASSES:
                g.pet.glassesVisible = visible;
                g.pet.equipDefaultGlasses();
                break;
            case BEARD:
                g.pet.beardVisible = visible;
                g.pet.equipDefaultBeard();
                break;
            default: return false;
        }
        return true;
    }

    /**
     * Linear search that returns the carousel position of a pet item index, or -1 if it is not in
     * the current category's list.
     */
    int getItemOrderFromSpineIndex(int index) { //Items are ordered from low to high val
        for (int i = 0; i < sortedItemArray.size; i ++) {
            Item item = sortedItemArray.get(i);
            if (item.spineIndex == index)
                return i;
        }
        return -1;
    }

    /**
     * Returns the item index at the given carousel position, or -1 when order is outside the list.
     */
    int getSpineIndexFromItemOrder(int order) {
        for (int i = 0; i < sortedItemArray.size; i ++) {
            Item item = sortedItemArray.get(i);
            if (i == order) return item.spineIndex;
        }
        return -1;
    }


    /**
     * direction -1, 0 or 1 moves the carousel and wraps at both ends. 0 just re-applies the item
     * at the current position. The chosen item is written into the pet as a preview, and
     * setVisibility(true) makes it visible even if the category was hidden.
     */
    void changeItem(int direction) {
        switch (currentCategory) {
            case SHIRT:
                currentIndex += direction;
                currentIndex = getClampedValue(currentIndex, Prices.SHIRT.length);
                g.pet.shirt = getSpineIndexFromItemOrder(currentIndex); //Transform sorted order to spine index
                g.pet.equipDefaultShirt();
                break;
            case HAT:
                currentIndex += direction;
                currentIndex = getClampedValue(currentIndex, Prices.HAT.length);
                g.pet.hat = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultHat();
                break;
            case GLASSES:
                currentIndex += direction;
                currentIndex = getClampedValue(currentIndex, Prices.GLASSES.length);
                g.pet.glasses = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultGlasses();
                break;
            case PUPILS:
                currentIndex += direction;
                currentIndex = getClampedValue(currentIndex, Prices.PUPILS.length);
                g.pet.pupils = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultPupils();
                break;
            case SKIN:
                currentIndex += direction;
                currentIndex = getClampedValue(currentIndex, Prices.SKIN.length);
                g.pet.skin = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultSkin();
                break;
            case BEARD:
                currentIndex += direction;
                currentIndex = getClampedValue(currentIndex, Prices.BEARD.length);
                g.pet.beard = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultBeard();
                break;
        }
        setVisibility(true);
        updateCurrentItem();
    }

    /**
     * The sort key puts level in the high part and price in the low part. Example: level 1 at
     * price 900 gives 100900 and sorts before level 2 at price 500, which gives 200500. Price
     * decides only among items of the same level, as long as prices stay below 100000.
     */
    private void createSortedItemArray() {
        sortedItemArray.clear();
        int levelWeight;
        switch (currentCategory) {
            case SHIRT:
                for (int i = 0; i < Prices.SHIRT.length; i ++) {
                    levelWeight = 100000;
                    sortedItemArray.add(new Item(i, Prices.SHIRT[i] + Level.SHIRT[i] * levelWeight));
                }
                break;
            case HAT:
                for (int i = 0; i < Prices.HAT.length; i ++) {
                    levelWeight = 100000;
                    sortedItemArray.add(new Item(i, Prices.HAT[i] + Level.HAT[i] * levelWeight));
                }
                break;
            case GLASSES:
                for (int i = 0; i < Prices.GLASSES.length; i ++) {
                    levelWeight = 100000;
                    sortedItemArray.add(new Item(i, Prices.GLASSES[i] + Level.GLASSES[i] * levelWeight));
                }
                break;
            case PUPILS:
                for (int i = 0; i < Prices.PUPILS.length; i ++) {
                    levelWeight = 100000;
                    sortedItemArray.add(new Item(i, Prices.PUPILS[i] + Level.PUPILS[i] * levelWeight));
                }
                break;
            case SKIN:
                for (int i = 0; i < Prices.SKIN.length; i ++) {
                    levelWeight = 100000;
                    sortedItemArray.add(new Item(i, Prices.SKIN[i] + Level.SKIN[i] * levelWeight));
                }
                break;
            case BEARD:
                for (int i = 0; i < Prices.BEARD.length; i ++) {
                    levelWeight = 100000;
                    sortedItemArray.add(new Item(i, Prices.BEARD[i] + Level.BEARD[i] * levelWeight));
                }
                break;
        }
        sortItemArray();
    }

    /**
     * Sorts ascending by value, so the carousel runs from the lowest level and cheapest item
     * upward.
     */
    void sortItemArray() {
        sorter.sort(sortedItemArray, new Comparator<Item>() {
            public int compare(Item i1, Item i2) {
                return i1.value - i2.value;
            }
        });
    }

    /**
     * The old category's preview is undone before switching, then the new category's order and
     * original are built. changeItem(0) shows the worn item.
     */
    private void changeCategory(int category) {
        restoreOriginal();
        currentCategory = category;
        createSortedItemArray();
        setOriginalAndCurrentIndex();
        changeItem(0);
        updateCurrentItem();
    }

    /**
     * Must run after createSortedItemArray, because the carousel position is looked up in that
     * array. PUPILS and SKIN count as always visible.
     */
    private void setOriginalAndCurrentIndex() {
        switch (currentCategory) {
            case SHIRT:
                original = g.pet.shirt;
                originalVisibility = g.pet.shirtVisible;
                break;
            case HAT:
                original = g.pet.hat;
                originalVisibility = g.pet.hatVisible;
                break;
            case GLASSES:
                original = g.pet.glasses;
                originalVisibility = g.pet.glassesVisible;
                break;
            case PUPILS:
                original = g.pet.pupils;
                originalVisibility = true;
                break;
            case SKIN:
                original = g.pet.skin;
                originalVisibility = true;
                break;
            case BEARD:
                original = g.pet.beard;
                originalVisibility = g.pet.beardVisible;
                break;
        }
        currentIndex = getItemOrderFromSpineIndex(original); //Get order for carousel!
    }

    /**
     * Returns early when this screen is not the active one, so a pause or dispose after leaving
     * does not overwrite the pet.
     */
    private void restoreOriginal() {
        if (g.app != this) return;
        switch (currentCategory) {
            case SHIRT:
                g.pet.shirt = original;
                g.pet.shirtVisible = originalVisibility;
                break;
            case HAT:
                g.pet.hat = original;
                g.pet.hatVisible = originalVisibility;
                break;
            case GLASSES:
                g.pet.glasses = original;
                g.pet.glassesVisible = originalVisibility;
                break;
            case PUPILS:
                g.pet.pupils = original;
                break;
            case SKIN:
                g.pet.skin = original;
                break;
            case BEARD:
                g.pet.beard = original;
                g.pet.beardVisible = originalVisibility;
                break;
        }
        g.pet.resetClothes();
    }

    //WARNING: Use CurrentSpine, not CurrentIndex
    void updateCurrentItem() {
        currentSpineIndex = getSpineIndexFromItemOrder(currentIndex);
        price = Prices.CLOTHES[currentCategory][currentSpineIndex];
        level = Level.CLOTHES[currentCategory][currentSpineIndex];
        // Items with price 0 and level 0 are unlocked from the start. All others depend on the
        // stored unlock state.
        unlocked = (price == 0 && level == 0) || storage.isUnlocked(currentCategory, currentSpineIndex);
        // Equipped is judged against original, the committed item, not the previewed one. A hidden
        // category never counts as equipped.
        equipped = helper.isItemEquipped(currentCategory, original);
        //Check if clothing item can actually be turned off, else check if clothing is off/on
        if (equipped && !originalVisibility) equipped = false;
        lowLevel = g.stats.level < level;
        colorable = false;
        if (currentCategory != PUPILS) colorable = Tools.arrayContainsValue(helper.getColoredItemsArray(currentCategory), currentSpineIndex);
    }

    public void onPause() {
        restoreOriginal();
    }

    /**
     * Re-applies the item at the carousel position, because onPause reverted the pet to its
     * original.
     */
    public void onResume() {
        if (g.app != this) return;
        changeItem(0); //Reset to current item
    }

    /**
     * Orientation and the active handler are set before loading, and update polls the manager
     * until loading finishes.
     */
    public void load() {
        g.m.setOrientation(PORTRAIT);
        g.app = this;
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/colorSpectrum.png", Texture.class);
    }

    /**
     * manager.update() returns true once every queued asset is loaded. Until then only the
     * progress value is updated.
     */
    private void updateAssets() {
        //LOAD ASSETS
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            colorAimR = atlas.findRegion("colorAim");
            colorButtonR = atlas.findRegion("colorButton");

            Tools.loadArray(atlas, iconR, "icon");

            Texture tex = manager.get(folder + "/colorSpectrum.png", Texture.class);
            // Uses the top-left 480x231 area of the spectrum texture as the picker background.
            colorPickerR = new TextureRegion(tex, 480, 231);

            // Decodes the same image a second time into CPU memory for getColor.
            pixmap = new Pixmap(Gdx.files.internal(folder + "/colorSpectrum.png"));

            loadingAssets = false;
            onDoneLoadingAssets();
        }
    }

    /**
     * Same order as changeCategory: build the sorted order, capture original, then preview.
     */
    private void onDoneLoadingAssets() {
        createSortedItemArray();
        setOriginalAndCurrentIndex();
        g.pet.setShadowActive(true);
        g.pet.setSize(1);
        priceTween.setValue(1);
        changeItem(0);
        updateCurrentItem();
    }

    /**
     * Reverts the pet preview before releasing the pixmap and every asset the manager loaded.
     */
    public void dispose() {
        restoreOriginal();
        pixmap.dispose();
        manager.clear();
    }

    public void leave() {
        g.appTransition.start(1);
    }

    public void draw() {
        b.begin();

        // Blending is off for the background, which fills the screen, and then turned back on for
        // the sprites.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        g.pet.draw(480 / 2, 460 / 2, delta);
        g.pet.moveEyesRandomly(delta);

        // Icon scale and spin follow priceTween, so the icons shrink and rotate away while the
        // colour picker is open. Only the selected icon gets the trail particles and the pulse.
        for (int i = 0; i < categoryBounds.length; i ++) {
            if (i == currentCategory)
                g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, priceTween.getValue() * 34 * 0.95f, priceTween.getValue() * 0.85f, true, false, 0.8f, Colors.MOY_PURPLE);
            m.drawTexture(iconR[i], categoryBounds[i].x, categoryBounds[i].y, priceTween.getValue() * ((currentCategory == i? g.iconPulse : 0) + 1), priceTween.getValue() * 360);
        }

        // Slides the purchase panel and arrows from 120 px below the screen (priceTween 0) up to
        // their resting place (priceTween 1).
        float y = -120 + priceTween.getValue() * 120;

        // An item still locked with price -1 shows the video background.
        if (!unlocked && price == -1) m.drawTexture(a.shopVideoBkR, 240, y + 50);
        else m.drawTexture(a.shopPurchaseBkR, 240, y + 50);

        a.font.setColor(Color.WHITE);
        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, y + 50);
        } else {
            // A level lock and a coin price can both be drawn for one item. The lock grows and
            // tilts as lockTween rises.
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 184, y + 95);
                m.drawTexture(a.shopLockR, 147, y + 99, 1 + lockTween.getValue() * 0.3f, lockTween.getValue() * -28);
                a.font.getData().setScale(0.35f);
                a.font.draw(b, Integer.toString(level), 138, y + 105, 100, Align.center, false);
            }
            if (price > 0) {
                a.font.getData().setScale(0.5f);
                a.font.draw(b, Integer.toString(price), 140, y + 63, 200, Align.center, false);
                m.drawTexture(a.shopCoinR, 335, y + 70, 1 + (coinTween.getValue() * 0.3f), coinTween.getValue() * 10);
            }
        }

        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + y);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + y);
        if (colorable) m.drawTexture(colorButtonR, changeColorBounds.x, changeColorBounds.y, priceTween.getValue(), priceTween.getValue() * 360);

        // The exit button is drawn centred on exitCirc, so what is drawn matches the touch bounds.
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
        g.drawLevel(0);
        g.drawCoins(0, 120);

        // Drawn last, so the picker slides in over everything else.
        drawColorPicker();

        b.end();
    }

    private void drawColorPicker() {
        // Maps colorTween from 0..1 to a y from -240 to 0. The aim marker moves with the picker.
        float y = -240 + colorTween.getValue() * 240;
        b.draw(colorPickerR, 0, y);
        m.drawTexture(colorAimR, colorPos.x, colorPos.y + y);
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Wraps one step past either end. Example with length 5: -1 becomes 4 and 5 becomes 0. Values
     * further out than one step are not folded.
     */
    private int getClampedValue(int value, int length) {
        if (value < 0) value = length - 1;
        else if (value >= length) value = 0;
        return value;
    }

}
