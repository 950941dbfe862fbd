/*
 * Draws and drives the room's popup menu and the full-screen apps window that it opens. update
 * copies the frame's touch state from m and then runs handleInput, which either dispatches
 * menu-button taps or, while the apps window is open, handles the close button, icon taps and the
 * category strip. draw and drawAppWindow read the two Tweenable values (menuTween and
 * appWindowTween, each running from 0 to 1) to stage every animation, so open and closed states
 * are shown by tween progress rather than by separate flags. toggleMenu and toggleAppsWindow start
 * those tweens on m.tweenManager, and the apps-window callback restores input, banners, coins and
 * stats when it finishes closing.
 */
package com.fenlavex.hamster;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

/**
 * Shared game state comes through g, m, a, b and communicator from BaseClass; every coordinate
 * here is in a 480x800 space.
 */
public class Menu extends BaseClass {

    /**
     * Horizontal zigzag for the five menu buttons: their centres alternate between x = 83 and x =
     * 41.
     */
    static float BTN_OFFSET = 21;
    public boolean openingMenu;
    public boolean appWindowOpen;
    public float delta;
    ShapeRenderer renderer = new ShapeRenderer();
    /**
     * Stays null until the apps window first opens, when toggleAppsWindow falls back to the game
     * icons.
     */
    TextureRegion[] appIconsR;
    /**
     * These three badge lists are swapped together with appIconsR when the category changes, so
     * the badges always match the icon set being shown.
     */
    int[] LEADERBOARD = GAMES_LEADERBOARD;
    int[] MULTIPLAYER = GAMES_MULTIPLAYER;
    int[] NEWS = GAMES_NEW;
    /**
     * Holds the icon indices of the current category, and its position i selects appIconBounds[i].
     * That makes 100 the largest order length the window can lay out.
     */
    int[] appOrder = arcadeOrder;
    CATEGORY category = CATEGORY.ARCADE;
    /**
     * Tap area of the menu's open/close toggle icon.
     */
    Rectangle menuBounds = new Rectangle(18, 47, 77, 78);
    Circle closeAppWindowBounds = new Circle(445, 765, 35);
    Circle menuBtnBounds[] = new Circle[]{
            new Circle(62 + BTN_OFFSET, 180, 40),
            new Circle(62 - BTN_OFFSET, 260, 40),
            new Circle(62 + BTN_OFFSET, 340, 40),
            new Circle(62 - BTN_OFFSET, 420, 40),
            new Circle(62 + BTN_OFFSET, 500, 40)
    };
    /**
     * Preallocated by the constructor. Only the first appOrder.length slots are hit-tested or
     * drawn.
     */
    Circle appIconBounds[] = new Circle[100];
    /**
     * Reused by drawConnectingLines for every line on every frame, so no vector is allocated while
     * drawing.
     */
    Vector2 start = new Vector2();
    Vector2 end = new Vector2();
    private boolean justTouched;
    private boolean tweenActive;
    private float x;
    private float y;
    Tweenable menuTween;
    Tweenable appWindowTween;
    private boolean appWindowTweening;
    private boolean roomCrumb;
    private boolean closetCrumb;

    public Menu(Game game) {
        super(game);
        this.menuTween = new Tweenable();
        this.appWindowTween = new Tweenable();

        // icons are laid out in alternating rows of 4 and 3, the short rows shifted by half a column
        int column = 0;
        boolean shiftColumn = false;
        float initOffsetX = 60;
        float boundsX = initOffsetX;
        float boundsY = 135;
        for (int i = 0; i < appIconBounds.length; i++) {
            int amtInRow = shiftColumn ? 3 : 4;
            // The row width is taken before the flip, so a 4-row ends after 4 icons and a 3-row
            // after 3. For example, i = 0..3 sit at x = 60, 180, 300, 420 with y = 135; i = 4..6
            // at x = 120, 240, 360 with y = 230; and i = 7 starts again at x = 60 with y = 325.
            if (i > 0 && column % amtInRow == 0) {
                shiftColumn = !shiftColumn;
                boundsX = initOffsetX + (shiftColumn ? 60 : 0);
                boundsY += 95;
                column = 0;
            }
            appIconBounds[i] = new Circle(boundsX, boundsY, 46);
            boundsX += 120;
            column++;
        }
    }

    /**
     * Frame time is taken from g.delta and touch position from m, so every input check in this
     * frame sees the same values.
     */
    public void update(float delta) {
        this.delta = g.delta;
        this.justTouched = m.justTouched;
        this.x = m.x;
        this.y = m.y;

        handleInput();
    }

    /**
     * Blocks menu input while a transition, the shop, a room change or a kitchen or bathroom
     * activity is running. It also blocks while tweenActive is set and the menu tween has not yet
     * reached 0.8.
     */
    boolean inputDisabled() {
        return g.appTransition.active()
                || (tweenActive && menuTween.getValue() < 0.8f)
                || g.roomShop.active || g.roomShop.tweenActive
                || g.mainRoom.changingRoom || g.mainRoom.kitchen.fridgeActive()
                || g.mainRoom.bathroom.washerActive() || g.mainRoom.bathroom.toilet;
    }

    void handleInput() {
        if (inputDisabled()) return;

        // Acts only while the shared back timer is below zero, then re-arms it to 0.5 so a held
        // key fires once instead of every frame.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            if (g.backInputT < 0) {
                g.backInputT = 0.5f;
                if (appWindowOpen) toggleAppsWindow();
            }
        }
        if (!justTouched) return;
        if (appWindowOpen) {
            if (closeAppWindowBounds.contains(x, y)) {
                toggleAppsWindow();
                g.playSound(a.menuButtonS);
            }
            // This scan still runs after a close tap, because appWindowOpen only flips when the
            // closing tween completes.
            for (int i = 0; i < appOrder.length; i++) {
                if (appIconBounds[i].contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    // Recreation and casual indices refer to rooms, and the other categories refer
                    // to games, so the loader call must match the icon set.
                    if (category == CATEGORY.RECREATION
                            || category == CATEGORY.CASUAL) g.appLoader.loadRoom(appOrder[i]);
                    else g.appLoader.loadGame(appOrder[i]);
                }
            }
            if (y < 72) {
                int lastCategory = category.ordinal();
                // The strip is split into six 80-pixel cells. For example, x = 250 gives
                // floor(3.125) = 3, which is PUZZLE, and the min keeps x = 480 at CASUAL (5).
                category = CATEGORY.values()[Math.min(5, MathUtils.floor(x / 80))];
                if (lastCategory != category.ordinal()) g.playSound(a.menuButtonS);
                if (category == CATEGORY.RECREATION || category == CATEGORY.CASUAL) {
                    appIconsR = a.roomIconR;
                    appOrder = categoryOrder[category.ordinal()];
                    NEWS = ROOMS_NEW;
                    LEADERBOARD = ROOMS_LEADERBOARD;
                    MULTIPLAYER = ROOMS_MULTIPLAYER;
                } else {
                    appIconsR = a.gameIconR;
                    appOrder = categoryOrder[category.ordinal()];
                    NEWS = GAMES_NEW;
                    LEADERBOARD = GAMES_LEADERBOARD;
                    MULTIPLAYER = GAMES_MULTIPLAYER;
                }
            }
        } else {
            if (menuBounds.contains(x, y)) {
                toggleMenu();
            }
            // Buttons respond only once the menu tween is past 0.8, that is, once they have mostly
            // slid into place.
            if (menuTween.getValue() > 0.8f && !appWindowOpen)
                for (int i = 0; i < menuBtnBounds.length; i++) {
                    if (menuBtnBounds[i].contains(x, y)) {
                        switch (i) {
                            case 0: openShop(); break;
                            // The closet opens through the app transition: it sets g.appToLoad
                            // first and then starts the transition.
                            case 1:
                                g.playSound(a.menuButtonS);
                                g.appToLoad = g.closet;
                                g.appTransition.start(0);
                                break;
                            case 2:
                                toggleAppsWindow();
                                break;
                            case 3: toggleMenu();
                                g.toggleMenuWindow(g.settingsTween, Assets.SETTINGS);
                                break;
                            case 4:
                                toggleMenu();
                                g.openIAP(true);
                                break;
                        }
                    }
                }
        }
    }

    /**
     * Closes the menu, then toggles the shop and stats. Clearing the input processor stops the
     * room from also taking touches while the shop is active.
     */
    private void openShop() {
        toggleMenu();
        g.roomShop.toggle();
        g.stats.toggle();
        Gdx.input.setInputProcessor(null);
    }

    public void toggleMenu() {
        openingMenu = !openingMenu;
        if (openingMenu) checkForBreadcrumbs();
        // Opening and closing both run a 1-second tween on the same value, so toggling
        // mid-animation retargets from wherever the value currently is.
        Tween.to(menuTween, 0, 1).target(openingMenu ? 1 : 0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
        g.playSound(a.menuButtonS);
    }

    /**
     * Sets the closet badge for any breadcrumb in the closet, and the room badge for a breadcrumb
     * in the current main room. Both badges are read by draw.
     */
    private void checkForBreadcrumbs() {
        for (Breadcrumb bc : g.breadcrumbs) {
            if (bc.room == Breadcrumb.CLOSET) closetCrumb = true;
            else if (bc.room == g.mainRoom.room) roomCrumb = true;
        }
    }

    private void toggleAppsWindow() {
        // Re-entry guard: taps or the back key during the 0.5-second tween are ignored until the
        // COMPLETE callback clears it.
        if (appWindowTweening) return;
        appWindowTweening = true;
        // Room input stays detached for the whole tween. The callback gives it back only after
        // closing.
        Gdx.input.setInputProcessor(null);
        if (!appWindowOpen) {
            communicator.showBanners(false);
            toggleMenu();
            g.toggleCoins();
            g.stats.toggle();
            if (appIconsR == null) appIconsR = a.gameIconR;
        }
        // Opening waits 0.5 s for the menu's own close animation, which toggleMenu starts above,
        // while closing starts at once.
        Tween.to(appWindowTween, 0, 0.5f).target(!appWindowOpen ? 1 : 0)
                .delay(appWindowOpen ? 0 : 0.5f)
                .ease(TweenEquations.easeOutCubic)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        if (i == TweenCallback.COMPLETE) {
                            appWindowTweening = false;
                            // appWindowOpen flips only here, so it stays false during the opening
                            // tween and true during the closing tween.
                            appWindowOpen = !appWindowOpen;
                            if (!appWindowOpen) {
                                communicator.showBanners(true);
                                g.mainRoom.setInputProcessor();
                                g.stats.toggle();
                                g.toggleCoins();
                            }
                        }
                    }
                }).start(m.tweenManager);
    }

    public void draw() {
        // Loops from last to first, so button 0 is drawn on top.
        for (int i = menuBtnBounds.length - 1; i >= 0; i--) {
            float delayRatio = 0;
            float t = menuTween.getValue();
            // The menu tween is split into five equal slices of 0.2, and button i animates only
            // inside its own slice. For example, t = 0.5 with i = 2 gives start 0.4 and ratio (0.5
            // - 0.4) / 0.2 = 0.5.
            float len = 1f / menuBtnBounds.length;
            float start = i * len;
            float end = start + len;
            if (t >= start && t <= end) delayRatio = (t - start) / len;
            else if (t > end) delayRatio = 1;
            // Each button slides out from the resting point of the previous button. Button 0
            // starts from the toggle icon at (56.8, 84).
            float prevX = i == 0 ? 56.8f : menuBtnBounds[i - 1].x;
            float prevY = i == 0 ? 84 : menuBtnBounds[i - 1].y;
            float currX = prevX + (menuBtnBounds[i].x - prevX) * delayRatio;
            float currY = prevY + (menuBtnBounds[i].y - prevY) * delayRatio;
            drawConnectingLines(prevX, prevY, currX, currY, delayRatio);
            m.drawTexture(a.menuButtonR[i], currX, currY - g.stats.tweenY, delayRatio, 360 * delayRatio);
            // Button 0 (the shop) shows the room badge, and button 1 (the closet) shows the closet
            // badge.
            if ((i == 0 && roomCrumb) || (i == 1 && closetCrumb))
                m.drawTexture(a.breadcrumbR, currX + 23, currY + 20 - g.stats.tweenY, delayRatio, 0);
        }
        // The toggle icon makes one full turn as the tween runs. Its scale 1 - sin(t * 180°) * 0.2
        // dips to 0.8 at t = 0.5 and returns to 1.
        m.drawTexture(a.menuOpenR,
                17.173f + a.w(a.menuOpenR) / 2,
                46.194f + a.h(a.menuOpenR) / 2 - g.stats.tweenY,
                1 - MathUtils.sinDeg(menuTween.getValue() * 180) * 0.2f,
                360 * menuTween.getValue());
        if (menuTween.getValue() > 0) {
            b.setColor(1, 1, 1, menuTween.getValue());
            // The close icon is drawn over the open icon at the same pose, fading in with alpha
            // equal to tween progress. The batch color is reset to white afterwards.
            m.drawTexture(a.menuCloseR,
                    17.173f + a.w(a.menuOpenR) / 2,
                    46.194f + a.h(a.menuOpenR) / 2 - g.stats.tweenY,
                    1 - MathUtils.sinDeg(menuTween.getValue() * 180) * 0.2f,
                    360 * menuTween.getValue());
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Draws the black line joining two buttons, widening from 0 to 4 pixels as the button slides
     * out.
     */
    private void drawConnectingLines(float prevX, float prevY, float currX, float currY, float delayRatio) {
        start.set(prevX, prevY - g.stats.tweenY);
        end.set(currX, currY - g.stats.tweenY);
        // The sprite batch is ended before the ShapeRenderer begins and restarted after it,
        // because the two cannot draw at the same time.
        b.end();
        renderer.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(Color.BLACK);
        renderer.rectLine(start, end, 4 * delayRatio);
        renderer.end();
        b.begin();
    }

    /**
     * Draws nothing while the window tween is at 0. Otherwise the overlay, icons and badges fade
     * in with the tween up to 0.85 opacity.
     */
    public void drawAppWindow() {
        if (appWindowTween.getValue() <= 0) return;
        m.drawOverlay(Color.BLACK, appWindowTween.getValue() * 0.85f);

        for (int i = 0; i < appOrder.length; i++) {
            float x = appIconBounds[i].x;
            float y = appIconBounds[i].y;
            float alpha = appWindowTween.getValue() * 0.85f;
            m.drawTexture(appIconsR[appOrder[i]], x, y, alpha, 0);
            if (i < appOrder.length) {
                if (Tools.arrayContainsValue(LEADERBOARD, appOrder[i]))
                    m.drawTexture(a.pvpLeaderboardsR, x - 35, y - 25, alpha * 0.7f, 0);
                if (Tools.arrayContainsValue(MULTIPLAYER, appOrder[i]))
                    m.drawTexture(a.pvpQuickmatchR, x - 35, y - 25, alpha * 0.7f, 0);
                if (Tools.arrayContainsValue(NEWS, appOrder[i]))
                    m.drawTexture(a.newR, x + 35, y - 25, alpha, 0);
            }
        }

        // The category strip rises from fully below the screen (y = -height) to y = 0 as the tween
        // reaches 1.
        b.draw(a.appCategoriesR, 0,
                -a.h(a.appCategoriesR) + a.h(a.appCategoriesR) * appWindowTween.getValue());
        // The highlight sits in the selected 80-pixel cell, aligned to the top edge of the strip
        // as it rises.
        b.draw(a.appCategoriesHighlightR, category.ordinal() * 80,
                a.h(a.appCategoriesR) * appWindowTween.getValue()
                        - a.h(a.appCategoriesHighlightR));
        m.drawTexture(a.button_exitR, closeAppWindowBounds.x, closeAppWindowBounds.y, appWindowTween.getValue(), 0);
    }

    /**
     * Closes over 0.5 s without sound or a breadcrumb scan, and clears openingMenu so the next
     * toggleMenu opens again.
     */
    public void forceCloseMenu() {
        tweenActive = false;
        openingMenu = false;
        Tween.to(menuTween, 0, 0.5f).target(0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
    }

    /**
     * True whenever any part of the menu is visible, including while it is closing.
     */
    public boolean open() {
        return menuTween.getValue() > 0;
    }

    /**
     * Ordinals index categoryOrder and the 80-pixel category cells, so this order has to match
     * both.
     */
    enum CATEGORY {
        ARCADE, ACTION, VEHICLE, PUZZLE, RECREATION, CASUAL
    }

    /**
     * Each entry is an index into the game icon regions and is passed to g.appLoader.loadGame.
     */
    public static final int[] arcadeOrder = new int[] {
                37, 4, 38, 1,
                21, 18, 10, 8,
                11, 15, 32, 0,
                30, 52
                };
        public static final int[] actionOrder = new int[] {
                35, 3, 40,
                25, 28, 12, 43,
                31, 29, 42,
                36, 50, 53,
                57
                };
        public static final int[] vehicleOrder = {
                6, 19, 13,
                16, 23, 48,
                24, 27, 46,
                45, 17, 2,
                33, 51
        };
        public static final int[] puzzleOrder = {26, 5,
                34, 39, 49, 41,
                47, 14, 44,
                20, 7, 9,
                22, 54, 55, 56};

    public static final int[] recreationOrder = {1, 2,
            4, 5, 7, 8,
            10, 11, 12, 13,
            14, 17, 22};

    public static final int[] casualOrder = {0, 3,
            9, 6, 15, 16, 18,
            19, 20, 21, 23};

    /**
     * Indexed by CATEGORY ordinal. The last two entries index room icons instead of game icons.
     */
    public static final int[][] categoryOrder = new int[][] {arcadeOrder, actionOrder,
            vehicleOrder, puzzleOrder, recreationOrder, casualOrder};

    //help arrays
    static final int[] GAMES_NEW = new int[0];

    /**
     * Badge lookups compare entries in these lists with app indices using
     * Tools.arrayContainsValue. An empty list shows no badge of that kind.
     */
    static final int[] ROOMS_NEW = new int[] {23};
    static final int[] ROOMS_MULTIPLAYER = new int[] {0, 15, 21, 23};
    static final int[] GAMES_MULTIPLAYER = new int[0];
    static final int[] ROOMS_LEADERBOARD = new int[0];
    static final int[] GAMES_LEADERBOARD = new int[] {
            15, 10, 4,
            52, 18, 57};
}
