/*
 * Runs a driving mini game in which the left and right halves of the screen each steer one car
 * between its own pair of lanes while obstacles and coins scroll down toward it. Each update reads
 * input, waits for assets to finish loading, then scrolls the road, spawns and moves road objects,
 * slides the cars toward their target x and handles the exit and instruction buttons. The touch
 * handler writes carLane and targetCarX, and updateCarPosition reads them. Hitting an obstacle
 * calls gameOver, which starts a transition whose listener calls reset. load must run first so
 * that assets load and onAssetsLoaded sizes carBounds.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class DoubleLanes extends AppHandler {
    static final String folder = "doubleLanes";
    static final int MUSIC = 5;

    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    /**
     * Two copies of the background are stacked, one starting at 0 and one at HEIGHT, and they
     * scroll down together.
     */
    float street0, street1 = HEIGHT;

    static final float CAR_Y = 120;
    /**
     * After each spawn the next spawn distance is set to 420 plus up to 180, so 420 to 600.
     */
    static float MIN_OBJ_DISTANCE = 420,
            OBJ_DISTANCE_VARIANCE = 180;
    /**
     * Cars move at 120 / 0.1 = 1200 units per second, which crosses one 120-wide lane in 0.1
     * seconds.
     */
    static float SECONDS_TO_SWITCH_LANE = 0.1f;
    /**
     * Coins spawn at HEIGHT + 100 ± 80, so between 820 and 980, below the obstacle's spawn height
     * of 1000.
     */
    static float COIN_SPAWN_VARIANCE = 80;

    /**
     * Index 0 is the left car, which uses lanes 0 and 1, and index 1 is the right car, which uses
     * lanes 2 and 3.
     */
    TextureRegion[] carR = new TextureRegion[2], obstacleR = new TextureRegion[2];
    TextureRegion backgroundR, instructionsR;
    int carLane[] = new int[2];
    float targetCarX[] = new float[2];
    float roadSpeed, roadVelocity;
    float delta;

    //housekeeping
    Circle playCirc = new Circle(312, 245, 60),
            closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(443, 660, 34);
    float instrAlpha;

    //game behavior
    Array<RoadObject> roadObjects = new Array<RoadObject>();
    Rectangle[] carBounds = new Rectangle[2];
    /**
     * These fields track repeated lanes: the left side flips on the first repeat, so its obstacles
     * alternate lanes, while the right side flips on the second, so at most two obstacles in a row
     * share a lane.
     */
    int lastLeftLane, lastRightLane, leftLaneSame, rightLaneSame;
    float distanceSpawnLeftRoadObject, distanceSpawnRightRoadObject;

    //inputs
    float x, y;
    boolean isTouched, justTouched;
    boolean instructions;
    boolean crashed;

    //assets
    Sound crashS, swipeS;

    //tools
    AssetManager manager;
    OrthographicCamera cam = new OrthographicCamera();
    CoinManager coinManager;

    Transition transition;
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    boolean gameOver;
    ShapeRenderer debug;

    InputAdapter touchInput = new InputAdapter() {
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Maps the touch x into WIDTH units so that the half-screen test works at any screen
            // width.
            float scaledX = screenX * (float) WIDTH / Gdx.graphics.getWidth();

            if (!crashed && !instructions) {
                if (scaledX > WIDTH / 2) {
                    //touching right side
                    g.playSound(swipeS, 0.4f);
                    // Toggles the right car between lanes 2 and 3.
                    carLane[1] = carLane[1] == 2 ? 3 : 2;
                    // The target is the car's left edge, placed so that the car's center sits on
                    // the lane center.
                    targetCarX[1] = getLaneCenter(carLane[1]) - a.w(carR[1]) / 2f;
                } else {
                    //left side of screen
                    g.playSound(swipeS, 0.4f);
                    carLane[0] = carLane[0] == 0 ? 1 : 0;
                    targetCarX[0] = getLaneCenter(carLane[0]) - a.w(carR[0]) / 2f;
                }
            }

            // Always returns true, so the touch counts as handled.
            return true;
        }
    };

    public DoubleLanes(Game game) {
        super(game);

        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        coinManager = new CoinManager(game);
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        for (int i = 0; i < 2; i++) {
            carBounds[i] = new Rectangle();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // UPDATE /////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////

    public void update(float delta) {
        // The helper methods read delta from this field, not from a parameter.
        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Nothing below runs until the assets exist, because the update and draw code uses regions
        // and sounds.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        transition.update(delta);

        // The world freezes while crashed or while instructions show, but the transition above
        // still updates so it can finish and trigger reset.
        if (!crashed && !instructions) {

            updateRoads();
            updateObstacles();
            updateCarPosition();

            coinManager.update(delta);
        }

        if (justTouched) {
            if (exitCirc.contains(x, y) && !instructions)
                leave();
        }

        updateInstructions();
    }

    private void updateObstacles() {
        // Spawn counters count down by roadSpeed once per update, not by the frame-scaled
        // roadVelocity.
        distanceSpawnLeftRoadObject -= roadSpeed;
        distanceSpawnRightRoadObject -= roadSpeed;

        //left
        if (distanceSpawnLeftRoadObject < 0) {
            int lane = MathUtils.random(1);
            if (lane == lastLeftLane) {
                leftLaneSame++;
                if (leftLaneSame == 1) {
                    lane = lane == 1 ? 0 : 1;
                    leftLaneSame = 0;
                }
            } else leftLaneSame = 0;
            lastLeftLane = lane;
            // The obstacle goes into the chosen lane and a coin goes into the other lane of the
            // same pair.
            roadObjects.add(new RoadObject(lane, HEIGHT + 200, false));
            roadObjects.add(new RoadObject(lane == 1 ? 0 : 1, HEIGHT + 100 + MathUtils.random(-COIN_SPAWN_VARIANCE, COIN_SPAWN_VARIANCE), true));
            distanceSpawnLeftRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
        }

        //right
        if (distanceSpawnRightRoadObject < 0) {
            int lane = MathUtils.random(2, 3);
            if (lane == lastRightLane) {
                rightLaneSame++;
                if (rightLaneSame == 2) {
                    lane = lane == 2 ? 3 : 2;
                    rightLaneSame = 0;
                }
            } else rightLaneSame = 0;
            lastRightLane = lane;
            roadObjects.add(new RoadObject(lane, HEIGHT + 200, false));
            roadObjects.add(new RoadObject(lane == 2 ? 3 : 2, HEIGHT + 100 + MathUtils.random(-COIN_SPAWN_VARIANCE, COIN_SPAWN_VARIANCE), true));
            distanceSpawnRightRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
        }

        // Iterates backwards so that removeIndex does not skip the element that shifts into slot
        // i.
        for (int i = roadObjects.size - 1; i >= 0; i--) {
            RoadObject roadObject = roadObjects.get(i);
            roadObject.update();
            if (roadObject.outOfBounds)
                roadObjects.removeIndex(i);
        }
    }

    void updateRoads() {
        // Speed rises by 4 per second until it reaches 5, about 1.25 seconds from a stop, then by
        // 0.08 per second until 8, about 37.5 seconds more.
        if (roadSpeed < 5f) roadSpeed += delta * 4;
        else if (roadSpeed < 8f) roadSpeed += delta * 0.08f;

        // Rounded to a whole number: at 60 frames per second, delta * 60 is 1, so a speed of 5
        // moves everything 5 units per frame.
        roadVelocity = MathUtils.round(delta * 60 * roadSpeed);

        street0 -= roadVelocity;
        street1 -= roadVelocity;
        // Once a copy is fully below the screen, it jumps up by 2 * HEIGHT and lands directly
        // above the other copy.
        if (street0 <= -HEIGHT) street0 += 2 * HEIGHT;
        if (street1 <= -HEIGHT) street1 += 2 * HEIGHT;
    }

    void updateCarPosition() {
        //move cars into their lanes
        for (int i = 0; i < 2; i++) {
            if (carBounds[i].x > targetCarX[i]) {
                // Moves the car toward its target and clamps it if it overshoots, so the second
                // check below finds the car equal to the target and does nothing.
                carBounds[i].x -= delta * 120 / SECONDS_TO_SWITCH_LANE;
                if (carBounds[i].x < targetCarX[i])
                    carBounds[i].x = targetCarX[i];
            }
            if (carBounds[i].x < targetCarX[i]) {
                carBounds[i].x += delta * 120 / SECONDS_TO_SWITCH_LANE;
                if (carBounds[i].x > targetCarX[i])
                    carBounds[i].x = targetCarX[i];
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // DRAW /////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////

    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // The road is drawn opaque, with blending off, and blending is restored for everything
        // drawn on top.
        b.disableBlending();
        //road
        b.draw(backgroundR, 0, (int) street0);
        b.draw(backgroundR, 0, (int) street1);
        b.enableBlending();


        for (RoadObject roadObject : roadObjects)
            roadObject.draw();

        for (int i = 0; i < 2; i++) {
            // Adds half of a.w(carR[i]) back onto the left edge, the same offset that was
            // subtracted when targetCarX was set.
            m.drawTexture(carR[i], carBounds[i].x + a.w(carR[i]) / 2f, CAR_Y);
        }

        coinManager.draw();
        drawDefaultUI();

        drawInstructions();

        b.end();

        // Called after b.end() because drawGameOver draws the transition and opens its own batch
        // for the text.
        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        debug.setColor(color.r, color.g, color.b, 0.6f);
    }

    void updateInstructions() {
        // Fades in or out at 2 per second, so a full fade takes 0.5 seconds.
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }

        // The play and close buttons react only once the panel is almost fully visible, at an
        // alpha of 0.95 or more.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            } else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    void reset() {
        for (int i = 0; i < 2; i++) {
            // Both cars share one y, derived from carR[0].
            carBounds[i].y = CAR_Y - a.h(carR[0]) / 2f;
        }
        gameOver = false;
        crashed = false;
        roadSpeed = 0;
        roadObjects.clear();

        coinManager.clear();

        // Gives each side a fresh spawn delay of 420 to 600.
        distanceSpawnLeftRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
        distanceSpawnRightRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);

        // The left car starts in lane 0, centered at 60, and the right car starts in lane 2,
        // centered at 300.
        carLane[0] = 0;
        carLane[1] = 2;

        carBounds[1].x = getLaneCenter(carLane[1]) - a.w(carR[1]) / 2f;
        carBounds[0].x = getLaneCenter(carLane[0]) - a.w(carR[0]) / 2f;

        // The target equals the current x, so the cars do not slide after a reset.
        targetCarX[0] = carBounds[0].x;
        targetCarX[1] = carBounds[1].x;
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        // Instructions start fully visible, with no fade-in.
        instrAlpha = 1;
        instructions = true;

        Gdx.input.setInputProcessor(touchInput);

        loadAssets();
    }

    private void loadAssets() {
        // While this flag is set, update only calls updateAssets.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/background.png", Texture.class);
        manager.load("games/" + folder + "/carCrash.mp3", Sound.class);
        manager.load("games/" + folder + "/swipe.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true once every queued asset is loaded; until then, only the
        // progress value is refreshed.
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas",
                    TextureAtlas.class);

            crashS = manager.get("games/" + folder + "/carCrash.mp3", Sound.class);
            swipeS = manager.get("games/" + folder + "/swipe.mp3", Sound.class);

            backgroundR = new TextureRegion(manager.get("games/" + folder + "/background.png", Texture.class));

            instructionsR = atlas.findRegion("instructions");

            Tools.loadArray(atlas, carR, "car");
            Tools.loadArray(atlas, obstacleR, "obstacle");

            // Runs before the flag clears, so the first normal update already sees positioned and
            // sized car bounds.
            onAssetsLoaded();
            loadingAssets = false;
        }
    }

    private void onAssetsLoaded() {

        reset();

        for (int i = 0; i < 2; i++) {
            // The bounds take the region's pixel size and are used directly in the overlap tests
            // in RoadObject.update.
            carBounds[i].setSize(carR[i].getRegionWidth(), carR[i].getRegionHeight());
        }
    }

    private void gameOver() {
        g.playSound(crashS);
        crashed = true;
        gameOver = true;
        // Transition id 0 leads to the listener, which calls reset when the transition is done.
        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            // Centered across the full WIDTH at y = 460, with wrapping enabled.
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);

            b.end();
        }
    }

    void drawDefaultUI() {

        // The exit button fades in as the instructions fade out, and the other way round.
        float exitAlpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, exitAlpha);

        m.drawTexture(a.button_exitR,
                exitCirc.x, exitCirc.y, false, false, 1, 0);

        // coins
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        // Skips drawing entirely when the instructions are fully faded out.
        if (instrAlpha == 0) return;

        b.setColor(1, 1, 1, instrAlpha);

        // The origin is half the region's size, so the panel scales by instrAlpha around its own
        // center while it fades.
        b.draw(instructionsR,
                245 - a.w(instructionsR) / 2f,
                200,
                a.w(instructionsR) / 2f,
                a.h(instructionsR) / 2f,
                a.w(instructionsR),
                a.h(instructionsR), instrAlpha, instrAlpha, 0);

        // Restores an untinted color so that later draws are not faded.
        b.setColor(1, 1, 1, 1);

    }

    float getLaneCenter(int lane) {
        // Lanes 0 to 3 give centers of 60, 180, 300 and 420, which are 120 apart across the
        // 480-wide view.
        return 60 + lane * 120;
    }

    /**
     * A falling obstacle or coin that tests itself against both cars every update.
     */
    class RoadObject {
        Rectangle bounds;
        boolean isCoin, outOfBounds, collected;
        int lane;
        TextureRegion texture;

        RoadObject(int lane, float y, boolean isCoin) {
            this.lane = lane;
            this.isCoin = isCoin;
            // Coins always use a.coinR[0], while obstacles pick one of the two obstacle regions at
            // random.
            texture = isCoin ? a.coinR[0] : obstacleR[MathUtils.random(1)];

            float laneX = getLaneCenter(lane) - a.w(texture) / 2f;

            // The hitbox keeps 80% of the width and 70% of the height, inset by 10% and 15%; for a
            // 100×100 texture it starts 10 units in and is 80×70.
            bounds = new Rectangle(laneX + a.w(texture) * 0.1f, y + a.h(texture) * 0.15f,
                    a.w(texture) * 0.8f, a.h(texture) * 0.7f);
        }

        void update() {
            // Moves by the same roadVelocity as the background, so the object stays fixed to the
            // road.
            bounds.y -= roadVelocity;
            for (int i = 0; i < 2; i++) {
                // A coin pays out only once, through the collected flag, while any obstacle
                // overlap with either car calls gameOver.
                if (Intersector.overlaps(bounds, carBounds[i])) {
                    if (isCoin) {
                        if (!collected) {
                            g.addCoins(5);
                            g.playSound(a.coinS);
                            collected = true;
                            coinManager.addCoins(5, bounds.x + a.w(texture) / 2f, bounds.y + a.h(texture) / 2f);
                        }
                    } else gameOver();
                }
            }

            // The object is flagged for removal once it is 150 units below the bottom edge.
            if (bounds.y < -150)
                outOfBounds = true;
        }

        void draw() {
            // Collected coins stay in the list, undrawn, until they scroll out of bounds.
            if (!collected) {
                m.drawTexture(texture, bounds.x + bounds.getWidth() / 2f, bounds.y + bounds.getHeight() / 2f);
            }
        }
    }
}
