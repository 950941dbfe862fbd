/*
 * Runs a side-scrolling flying-car minigame on libGDX, with Spine skeletons for some characters.
 * load() queues every asset in an AssetManager, and update() then polls it through updateAssets
 * each frame, returning early until every region, skeleton and sound field is set. After that,
 * update handles the instructions overlay, the car's vertical physics, the background scroll and
 * the spawn timers that fill the shared objects list, then checks those objects against carBounds
 * and bodyBounds. A crash, which drawMountain raises from inside draw, freezes the world until the
 * car lands and the pet leaves the top. A Transition then starts, and its listener calls reset()
 * for the next run.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

/**
 * Run state lives in plain fields read by both update and draw. reset() restores most of them, but
 * distanceFloat, timePlayed, wheelAcc, spawnCoinsT and the instruction state carry over between
 * runs.
 */
public class Cartoon extends AppHandler {
    /**
     * Builds every asset path, as in "games/cartoon/items.atlas".
     */
    static final String folder = "cartoon";
    /**
     * Picks the track loaded from "music/music13.mp3".
     */
    static final int MUSIC = 13;
    protected static final int NORMAL_COST = 10000;

    /**
     * GRAVITY and ASCEND are per-frame amounts at 60 fps, turned into velocity changes by
     * multiplying by delta*60. Holding a touch for one second adds 16*60 = 960 px/s to accY, and
     * falling subtracts 756 px/s. GROUND_COLLISION and TOP_COLLISION clamp carY. While airborne,
     * WHEEL_RETARDATION pulls wheelAcc from ROT_SPEED back toward SLOWEST_WHEEL_ACC, and PROP_RET
     * is taken off hatRotSpeed once per call.
     */
    protected final static float START_Y = 200, GRAVITY = -12.6f, ASCEND = 16f, GROUND_COLLISION = 60, TOP_COLLISION = 410,
            ROT_SPEED = -450, MIN_ROT_SPEED = 8, WHEEL_RETARDATION = 122, SLOWEST_WHEEL_ACC = -82, ROT_SPEED_DOWN = 80,
            ROT_SPEED_UP = 130, STONE_TARGET = 20, SCALE_HIGH = 1.05f, SCALE_LOW = 0.85f, PROP_RET = 2;
    protected final static int ALPHA_MAIN = 0, ALPHA_MENU = 1, ALPHA_FONT = 2, ALPHA_START = 3, ALPHA_SCALE = 4, ALPHA_POWERUP = 5;

    /**
     * Each pattern is a flat list of x,y pairs, so its length is always even. At spawn, x is
     * offset by 850 and y by a random 0–150; for example, the pair (50,150) with yOffset 100
     * becomes a coin at (900,250).
     */
    protected final static float[] COIN_GROUP = new float[]{0, 200, 0, 150, 50, 200, 50, 150, 100, 200, 100, 150};
    protected final static float[] COIN_HOLE = new float[]{0, 250, 0, 200, 0, 150, 50, 250, 50, 150, 100, 250, 100, 200, 100, 150};
    protected final static float[] COIN_CROSS = new float[]{0, 250, 0, 150, 50, 200, 100, 250, 100, 150, 150, 200, 200, 250, 200, 150};
    protected final static float[] COIN_UU = new float[]{0, 250, 0, 200, 0, 150, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200, 200, 250, 200, 200, 200, 150};
    protected final static float[] COIN_FULL = new float[]{0, 250, 0, 200, 0, 150, 50, 250, 50, 200, 50, 150, 100, 250, 100, 200, 100, 150, 150, 250, 150, 200, 150, 150};
    protected final static float[] COIN_FLAG = new float[]{0, 200, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200, 200, 200};
    protected final static float[] COIN_LINES = new float[]{0, 250, 50, 250, 100, 250, 150, 200, 200, 200, 250, 200, 300, 150, 350, 150, 400, 150};
    protected final static float[][] COIN_PATTERN = new float[][]{COIN_GROUP, COIN_HOLE, COIN_CROSS, COIN_UU, COIN_FULL, COIN_FLAG,
            COIN_LINES};
    /**
     * Filled by the index loops in updateAssets: two-frame arrays use indexes 0–1 and four-frame
     * arrays use 0–3.
     */
    TextureRegion[] flyR = new TextureRegion[2],
            flyBrownR = new TextureRegion[2], trainR = new TextureRegion[2], trapR = new TextureRegion[4],
            beeR = new TextureRegion[2], rocketR = new TextureRegion[4], diamondR = new TextureRegion[4];
    /**
     * World camera over an 800x480 area, with y pointing up. It is handed to the ScreenShaker.
     */
    OrthographicCamera cam;
    TextureRegion jungleVegLeftR, jungleTransR, jungleVegRightR, jungleTreeR, jungleTreeLargeR, jungleGroundR, jungleTopR,
            carR, propellerR, wheelR, bkBackR, bkFrontR, cloudR,
            swordR, trainWheelR, trainWheelLargeR, instructionsR, spikeR, spikeBlackR, mountainR, blinkR, spiderR, spiderEyeR, barrelR;
    Sound diamondS, trainS, crashedS, carHitS, rockImpactS, carSwitchS, counterS, flapS, trophyS, wobbleS, barrelS, crownS, carLandS;
    /**
     * Three variants each; controlCar picks a propeller sound at random.
     */
    Sound[] propS = new Sound[3], coinS = new Sound[3];
    ScreenShaker shaker;

    SkeletonRenderer renderer;
    SkeletonData powerUpData, fatsoData, fatsoRedData, fatsoPinkData;
    AnimationStateData fatsoAnimData, fatsoRedAnimData, fatsoPinkAnimData;

    Particles particle;
    /**
     * isTouched and justTouched are copied fresh at the start of every update. crashed freezes the
     * world, and gameOverTransition makes sure the transition starts only once per game over.
     * playedCrashedS keeps the crash sound to a single play, and hatUp is the swing direction of
     * the propeller scale.
     */
    boolean startMenu, instructions, isTouched, justTouched, crashed, playedCrashedS, gameOver, tutorial,
            gameOverTransition, blingUp, clearedpipe, hatUp;
    /**
     * accY is the car's vertical velocity in px/s, added to carY each frame. crashCarY and
     * crashPetY are offsets from carY that split the car and the pet after a crash. The bk fields
     * are the x positions of two 800-wide tiles per layer. The spawn and cooldown fields count
     * down in seconds.
     */
    float delta, x, y, speed = -340, timePlayed, carY = START_Y, accY, crashedT, wheelRot, hatRot, resultFloat, blingA,
            bkBack0, bkBack1 = 800, mountainY, mountainCD, bkFront0, bkFront1 = 800, wheelAcc = SLOWEST_WHEEL_ACC, crashAccY,
            crashCarY, crashPetY, spawnEnemyT = 3, spawnDiamondT, spawnPowerUpT, spawnCoinsT, stoneAcc, stoneY = 500,
            tweenX, mountainX = -500, hatRotSpeed = MIN_ROT_SPEED, instrAlpha, propCD, counterSoundT;
    /**
     * Grows by 10 per second of play; distance is its rounded value.
     */
    float distanceFloat;
    /**
     * fatsoCounter goes up once per Fatso spawned and is zeroed in reset. A Train can only spawn
     * while it is at or below zero.
     */
    int distance, backToLoad, transWorld, fatsoCounter, mountain;
    /**
     * Holds the game's own Object type, which has update, draw, collided, destroy and active. A
     * class of that name in this package shadows java.lang.Object here.
     */
    ArrayList<Object> objects = new ArrayList<Object>();
    /**
     * Tap targets in the fixed 800x480 UI coordinates.
     */
    Circle playCirc, closeCirc, exitCirc;
    /**
     * carBounds and bodyBounds are rebuilt from carY by updateBounds, and mountainBounds by
     * drawMountain.
     */
    Rectangle carBounds = new Rectangle(), bodyBounds = new Rectangle(), mountainBounds = new Rectangle();
    Random gen = new Random();
    Transition transition;
    /**
     * The transition is only started on game over, so finishing it resets the run. The id argument
     * is ignored.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };
    /**
     * Owned by this screen: every asset of the minigame comes from here and is released in
     * dispose.
     */
    AssetManager manager = new AssetManager();

    /**
     * Builds the camera, input circles and transition but loads nothing; load() must run before
     * update can pass the loading stage. The random timers start in these ranges: diamonds 40–100
     * s, power-ups 20–25 s, mountain 10–30 s.
     */
    public Cartoon(Game g) {
        super(g);
        landscape = true;
        playCirc = new Circle(478, 65, 60);
        closeCirc = new Circle(332, 65, 60);
        exitCirc = new Circle(760, 370, 34);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, 800, 480);
        shaker = new ScreenShaker(cam, false);
        renderer = new SkeletonRenderer();
        particle = new Particles(this);
        // Keeps smoke hidden until the first touch or landing sets its position.
        particle.removeSmoke();
        startMenu = true;
        spawnDiamondT = gen.nextFloat() * 60 + 40;
        spawnPowerUpT = gen.nextFloat() * 5 + 20;
        mountainCD = gen.nextFloat() * 20 + 10;

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    /**
     * Only queues the loads, which finish over later manager.update() calls. The loop queues
     * prop0–prop2 and coin0–coin2, matching the retrieval loop in updateAssets.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/background/background.png", Texture.class);
        manager.load("games/" + folder + "/powerUp/skeleton.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/fatso/skeleton.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/fatsoRed/skeleton.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/fatsoPink/skeleton.atlas", TextureAtlas.class);

        manager.load("games/" + folder + "/diamond.ogg", Sound.class);
        manager.load("games/" + folder + "/train.ogg", Sound.class);
        manager.load("games/" + folder + "/car_hit.ogg", Sound.class);
        manager.load("games/" + folder + "/rock_impact.ogg", Sound.class);
        manager.load("games/" + folder + "/crashed.ogg", Sound.class);
        manager.load("games/" + folder + "/car_switch.ogg", Sound.class);
        manager.load("games/" + folder + "/counter.ogg", Sound.class);
        manager.load("games/" + folder + "/flap0.ogg", Sound.class);
        manager.load("games/" + folder + "/wobble.ogg", Sound.class);
        manager.load("games/" + folder + "/trophy.ogg", Sound.class);
        manager.load("games/" + folder + "/barrel.ogg", Sound.class);
        manager.load("games/" + folder + "/crown.ogg", Sound.class);
        manager.load("games/" + folder + "/carLand.mp3", Sound.class);
        for (int i = 0; i < 3; i++) {
            manager.load("games/" + folder + "/prop" + i + ".ogg", Sound.class);
            manager.load("games/" + folder + "/coin" + i + ".ogg", Sound.class);
        }
    }

    /**
     * manager.update() returns true only after every queued asset is loaded. Until then only
     * loadingProgress changes and every region and sound field stays unset. It runs once with a
     * true result, because loadingAssets is cleared at the end.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas textureAtlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            jungleVegLeftR = textureAtlas.findRegion("jungleVegLeft");
            jungleTransR = textureAtlas.findRegion("jungleTrans");
            jungleVegRightR = textureAtlas.findRegion("jungleVegRight");
            jungleTreeR = textureAtlas.findRegion("jungleTree");
            jungleTreeLargeR = textureAtlas.findRegion("jungleTreeLarge");
            carR = textureAtlas.findRegion("car");
            propellerR = textureAtlas.findRegion("propeller");
            wheelR = textureAtlas.findRegion("wheel0");
            Texture background = manager.get("games/" + folder + "/background/background.png", Texture.class);
            // The sky fills the texture's top-left 800x480. The ground and top strips are cut from
            // lower rows of the same image.
            bkBackR = new TextureRegion(background, 800, 480);
            jungleGroundR = new TextureRegion(background, 0, 674, 800, 83);
            jungleTopR = new TextureRegion(background, 0, 534, 800, 68);
            blinkR = textureAtlas.findRegion("blink");
            trainWheelR = textureAtlas.findRegion("trainWheel");
            trainWheelLargeR = textureAtlas.findRegion("trainWheelLarge");
            instructionsR = textureAtlas.findRegion("instructions");
            spikeR = textureAtlas.findRegion("spike");
            cloudR = textureAtlas.findRegion("cloud");
            swordR = textureAtlas.findRegion("sword");
            spikeBlackR = textureAtlas.findRegion("spikeBlack");
            spiderR = textureAtlas.findRegion("spider");
            spiderEyeR = textureAtlas.findRegion("spiderEye");
            barrelR = textureAtlas.findRegion("barrel");

            TextureAtlas powerUpAtlas = manager.get("games/" + folder + "/powerUp/skeleton.atlas", TextureAtlas.class);
            // Skeleton JSON files are read straight from internal files, while their atlases come
            // from the manager. Each scale must be set before readSkeletonData to take effect: 1
            // for fatso, 0.6 for red and 0.8 for pink.
            SkeletonJson json = new SkeletonJson(powerUpAtlas);
            powerUpData = json.readSkeletonData(Gdx.files.internal("games/" + folder + "/powerUp/skeleton.json"));

            TextureAtlas fatsoAtlas = manager.get("games/" + folder + "/fatso/skeleton.atlas", TextureAtlas.class);
            json = new SkeletonJson(fatsoAtlas);
            fatsoData = json.readSkeletonData(Gdx.files.internal("games/" + folder + "/fatso/skeleton.json"));
            TextureAtlas fatsoRedAtlas = manager.get("games/" + folder + "/fatsoRed/skeleton.atlas", TextureAtlas.class);
            json = new SkeletonJson(fatsoRedAtlas);
            json.setScale(0.6f);
            fatsoRedData = json.readSkeletonData(Gdx.files.internal("games/" + folder + "/fatsoRed/skeleton.json"));
            TextureAtlas fatsoPinkAtlas = manager.get("games/" + folder + "/fatsoPink/skeleton.atlas", TextureAtlas.class);
            json = new SkeletonJson(fatsoPinkAtlas);
            json.setScale(0.8f);
            fatsoPinkData = json.readSkeletonData(Gdx.files.internal("games/" + folder + "/fatsoPink/skeleton.json"));
            // Animation state data is built only for the three fatso skeletons; powerUpData gets
            // none.
            fatsoAnimData = new AnimationStateData(fatsoData);
            fatsoRedAnimData = new AnimationStateData(fatsoRedData);
            fatsoPinkAnimData = new AnimationStateData(fatsoPinkData);

            for (int i = 0; i < 2; i++) {
                flyR[i] = textureAtlas.findRegion("fly" + i);
                trainR[i] = textureAtlas.findRegion("train" + i);
                beeR[i] = textureAtlas.findRegion("bee" + i);
                flyBrownR[i] = textureAtlas.findRegion("flyBrown" + i);
            }
            mountainR = textureAtlas.findRegion("mountain" + 0);
            for (int i = 0; i < 4; i++) {
                rocketR[i] = textureAtlas.findRegion("rocket" + i);
                trapR[i] = textureAtlas.findRegion("trap" + i);
                diamondR[i] = textureAtlas.findRegion("diamond" + i);
            }
            for (int i = 0; i < 3; i++) {
                propS[i] = manager.get("games/" + folder + "/prop" + i + ".ogg", Sound.class);
                coinS[i] = manager.get("games/" + folder + "/coin" + i + ".ogg", Sound.class);
            }

            diamondS = manager.get("games/" + folder + "/diamond.ogg", Sound.class);
            trainS = manager.get("games/" + folder + "/train.ogg", Sound.class);
            carHitS = manager.get("games/" + folder + "/car_hit.ogg", Sound.class);
            crashedS = manager.get("games/" + folder + "/crashed.ogg", Sound.class);
            rockImpactS = manager.get("games/" + folder + "/rock_impact.ogg", Sound.class);
            carSwitchS = manager.get("games/" + folder + "/car_switch.ogg", Sound.class);
            counterS = manager.get("games/" + folder + "/counter.ogg", Sound.class);
            flapS = manager.get("games/" + folder + "/flap0.ogg", Sound.class);
            trophyS = manager.get("games/" + folder + "/trophy.ogg", Sound.class);
            wobbleS = manager.get("games/" + folder + "/wobble.ogg", Sound.class);
            barrelS = manager.get("games/" + folder + "/barrel.ogg", Sound.class);
            crownS = manager.get("games/" + folder + "/crown.ogg", Sound.class);
            carLandS = manager.get("games/" + folder + "/carLand.mp3", Sound.class);

            // Cleared last, so update only moves on once every field above is set.
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    /**
     * Restores one run's state and empties the object list. spawnPowerUpT is only refilled, to 3–8
     * s, when it has dropped below 5. mountainX = -300 hides the mountain, because draw skips
     * drawMountain at or below -200. updateBounds runs last so the collision boxes match carY =
     * 200 before the next frame.
     */
    public void reset() {
        gameOver = gameOverTransition = crashed = false;
        shaker.reset();
        fatsoCounter = 0;
        bkBack0 = 0;
        hatRot = 0.5f;
        bkBack1 = 800;
        spawnEnemyT = 3;
        bkFront0 = 0;
        bkFront1 = 800;
        stoneAcc = 0;
        crashCarY = 0;
        crashPetY = 0;
        mountainX = -300;
        stoneY = 500;
        mountainCD = gen.nextFloat() * 20 + 10;
        spawnDiamondT = gen.nextFloat() * 50 + 30;
        if (spawnPowerUpT < 5) spawnPowerUpT = gen.nextFloat() * 5 + 3;
        hatRotSpeed = MIN_ROT_SPEED;
        clearedpipe = false;
        tutorial = true;
        accY = 0;
        carY = 200;

        objects.clear();
        updateBounds();
    }

    /**
     * Moves the mountain and tests it for collision inside the draw pass. Once mountainX drops to
     * -200 or below, draw stops calling this method, and the mountain stays parked until update
     * respawns it at x 820. During a crash or game over it is drawn without moving or colliding.
     */
    public void drawMountain() {
        if (!gameOver && !crashed) {
            mountainX += delta * speed;
            if (mountain == 1) {
                mountainBounds.set(mountainX + 15, mountainY, a.w(mountainR) - 15, a.h(mountainR));
            } else {
                mountainBounds.set(mountainX, mountainY, a.w(mountainR), a.h(mountainR));
            }
            // Touching either box crashes the car. Setting crashed also stops further checks
            // through the guard above.
            if (Intersector.overlaps(mountainBounds, carBounds) || Intersector.overlaps(mountainBounds, bodyBounds)) {
                hasCrashed();
            }
        }
        b.draw(mountainR, mountainX, mountainY);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;
        if (loadingAssets) {
            updateAssets();
            return;
        }
        shaker.update(delta);
        transition.update(delta);

        if (justTouched) {
            if (exitCirc.contains(x, y) && !instructions) {
                leave();
            }
        }
        updateInstructions();
        if (instructions) return;
        // During a crash, spawning, scrolling and object updates are all skipped by the return
        // below. The pet (crashPetY) rises because crashAccY is negative, while the car
        // (crashCarY) falls under the same growing acceleration.
        if (crashed) {
            // crashedT starts at 1 in hasCrashed. The crash sound follows about 0.05 s after the
            // hit sound and, through playedCrashedS, plays only once.
            crashedT -= delta;
            if (!playedCrashedS) {
                if (crashedT < 0.95f) {
                    crashedS.play();
                    playedCrashedS = true;
                }
            }
            crashAccY += GRAVITY * delta * 60;
            // The pet keeps rising until it passes y 800, well above the 480-high view, and the
            // smoke follows it.
            if (carY + crashPetY <= 800) {
                crashPetY -= crashAccY * delta * 0.8f;
                hatRotSpeed = 50;
                rotateHatPropeller();
                particle.setSmokePos(132, carY + crashPetY + 60);
            }

            if (carY + crashCarY > GROUND_COLLISION) {
                crashCarY += crashAccY * delta;
                if (carY + crashCarY <= GROUND_COLLISION) { // Collided with ground
                    crashCarY = GROUND_COLLISION - carY;
                    // Shakes only on a hard landing. With crashAccY growing by about 756 per
                    // second, the fall must last roughly half a second to pass -380.
                    if (crashAccY < -380) {
                        rumbleScreen(0.1f, 5);
                    }
                }
            }
            // Game over needs all three: the one-second timer has run out, the car is on the
            // ground and the pet is off the top. The transition it starts ends in reset(), which
            // clears crashed and gameOver.
            if (crashedT <= 0 && carY + crashCarY <= GROUND_COLLISION && carY + crashPetY > 800) {
                tweenX = 0;
                gameOver = true;
                if (!gameOverTransition) {
                    gameOverTransition = true;
                    transition.start();
                }
            }
            return;
        }

        // In the air, wheel spin eases from ROT_SPEED (-450) toward -82 at 122 per second, about 3
        // s for the full change. The clamp stops it from overshooting.
        if (carY > GROUND_COLLISION) {
            if (wheelAcc < -10) {
                wheelAcc += WHEEL_RETARDATION * delta;
                if (wheelAcc > SLOWEST_WHEEL_ACC) wheelAcc = SLOWEST_WHEEL_ACC;
            }
        }
        wheelRot += wheelAcc * delta;
        rotateHatPropeller();
        // Bounds are rebuilt before controlCar moves the car, so this frame's object collisions
        // use the position from before this frame's move.
        updateBounds();

        controlCar();
        updateBackground();
        distanceFloat += delta * 10;
        distance = Math.round(distanceFloat);
        timePlayed += delta;

        if (mountainCD > 0) {
            mountainCD -= delta;
        }

        // Spawns every 1.85–2.8 s. The cumulative ranges give Fly, Spider, Bee and Rocket 10%
        // each, Sword 8%, Barrel 7%, Trap 7% and Spike 8%. A failed mountain or train condition
        // falls through to the next branch; for example, next = 0.73 with the mountain on cooldown
        // and no fatsos gives a Train.
        spawnEnemyT -= delta;
        if (spawnEnemyT < 0) {
            spawnEnemyT = gen.nextFloat() * 0.95f + 1.85f;
            float next = gen.nextFloat();
            if (next < 0.1f) {
                objects.add(new Fly(this));
            } else if (next < 0.2f) {
                objects.add(new Spider(this));
            } else if (next < 0.3f) {
                objects.add(new Bee(this));
            } else if (next < 0.4f) {
                objects.add(new Rocket(this));
            } else if (next < 0.48f) {
                objects.add(new Sword(this));
            } else if (next < 0.55f) {
                objects.add(new Barrel(this));
                if (gen.nextFloat() < 0.2f) {
                    objects.add(new Rocket(this));
                }
            } else if (next < 0.62f) {
                objects.add(new Trap(this));
                if (gen.nextFloat() < 0.3f) {
                    objects.add(new Fly(this));
                }
            } else if (next < 0.7f) {
                objects.add(new Spike(this));
                if (gen.nextFloat() < 0.3f) {
                    objects.add(new Rocket(this));
                }
            } else if (next < 0.76f && mountainCD <= 0) {
                mountainCD = gen.nextFloat() * 20 + 10;
                mountainX = 800 + 20;
                // Spawns just off the right edge, with its base between -100 and -4.
                mountainY = gen.nextFloat() * 96 - 100;
            } else if (next < 0.84f && fatsoCounter <= 0) {
                objects.add(new Train(this));
            } else {
                // Spawns a group of 1–4 fatsos starting at x 850 and y 40–44. Each one is placed
                // 4–12 lower and 40–70 further right than the last. These local x and y shadow the
                // touch-position fields inside this block.
                int count = gen.nextInt(4) + 1;
                float y = gen.nextFloat() * 4 + 40;
                float x = 850;
                for (int i = 0; i < count; i++) {
                    objects.add(new Fatso(this, x, y, gen.nextInt(3), renderer));
                    fatsoCounter++;
                    y -= gen.nextFloat() * 8 + 4;
                    x += gen.nextFloat() * 30 + 40;
                }
            }
        }

        // spawnCoinsT starts at zero and is not reset, so the first pattern appears on the first
        // playable frame. After that, patterns come every 3–6 s.
        spawnCoinsT -= delta;
        if (spawnCoinsT <= 0) {
            spawnCoinsT = gen.nextFloat() * 3 + 3;
            float[] pattern = COIN_PATTERN[gen.nextInt(COIN_PATTERN.length)];
            float yOffset = gen.nextFloat() * 150;
            for (int i = 0; i < pattern.length; i += 2) {
                objects.add(new Coin(this, pattern[i] + 850, pattern[i + 1] + yOffset));
            }
        }

        // Iterating backwards lets remove(i) drop an entry without skipping the next one. An
        // object destroyed on contact is removed in the same frame if that leaves it inactive.
        for (int i = objects.size() - 1; i >= 0; i--) {
            Object o = objects.get(i);
            o.update(delta);
            if (o.collided(carBounds, bodyBounds)) {
                o.destroy();
            }
            if (!o.active) {
                objects.remove(i);
            }
        }
    }

    /**
     * Both boxes sit at fixed x. The car box spans x 58–178 and y carY-14 to carY+30, and the body
     * box spans x 85–140 and y carY to carY+59.
     */
    public void updateBounds() {
        carBounds.set(58, carY - 14, 120, 44);
        bodyBounds.set(85, carY, 55, 59);
    }

    /**
     * The back layer moves at a third of speed, about -113 px/s, for parallax. Two tiles 800 apart
     * leapfrog: when one reaches -800 it jumps forward 1600, so -805 becomes 795 and lands right
     * behind the other tile.
     */
    public void updateBackground() {
        bkBack0 += delta * speed / 3;
        bkBack1 += delta * speed / 3;

        bkFront0 += delta * speed;
        bkFront1 += delta * speed;

        if (bkBack0 <= -800) bkBack0 += 1600;
        if (bkBack1 <= -800) bkBack1 += 1600;

        if (bkFront0 <= -800) bkFront0 += 1600;
        if (bkFront1 <= -800) bkFront1 += 1600;
    }

    @Override
    public void draw() {
        // back
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.draw(bkBackR, bkBack0, 0);
        b.draw(bkBackR, bkBack1, 0);

        drawFront(bkFront0);
        drawFront(bkFront1);
        drawCar();
        for (Object o : objects) {
            o.draw();
        }
        particle.drawParticles(delta);
        if (mountainX > -200) drawMountain();

        b.end();

        // front
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        drawDefaultUI();
        drawInstructions();
        b.end();

        drawGameOver();
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2, -124);
    }

    void drawInstructions() {
        // Scale equals alpha, so the panel shrinks about its centre near x 405 while it fades.
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    void updateInstructions() {
        // Alpha changes by 2 per second, so each fade takes half a second. Taps count only when
        // alpha is at least 0.95, which ignores taps during a fade-in.
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            } else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    private void drawGameOver() {
        // Drawn after the batch has ended, on top of everything. The Game Over text then gets its
        // own begin/end under the UI projection, which is still set.
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);
            b.end();
        }
    }

    public void drawCar() {
        g.pet.setSize(0.3f);
        // The pet and propeller follow crashPetY, while the car body and wheels follow crashCarY.
        // This is what separates them during a crash.
        g.pet.draw(120, carY - 15 + crashPetY, delta);
        b.draw(carR, 62, carY - 22 + crashCarY);
        // Both wheels turn by wheelRot degrees about their centres, at x 86 and 160.
        b.draw(wheelR, 160 - a.w(wheelR) / 2, carY + crashCarY - 16 - a.h(wheelR) / 2, a.w(wheelR) / 2,
                a.h(wheelR) / 2, a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);
        b.draw(wheelR, 86 - a.w(wheelR) / 2, carY + crashCarY - 16 - a.h(wheelR) / 2, a.w(wheelR) / 2,
                a.h(wheelR) / 2, a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);
        // hatRot is used as the x scale of the propeller, with rotation 0. Swinging it between 0
        // and 1 squeezes the sprite back and forth so it looks like it spins.
        b.draw(propellerR, 96.5f, carY + 47 + crashPetY, a.w(propellerR) / 2, a.h(propellerR) / 2,
                a.w(propellerR), a.h(propellerR), hatRot, 1, 0);
    }

    /**
     * Tells the two tiles apart by exact float equality with bkFront0. The first tile gets a 1.5x
     * large tree at +55, the other a normal-size one at +160.
     */
    void drawFront(float x) {
        b.draw(jungleVegLeftR, x, 25, a.w(jungleVegLeftR), a.h(jungleVegLeftR));
        b.draw(jungleVegRightR, x + 366, 50, a.w(jungleVegRightR), a.h(jungleVegRightR));
        if (x == bkFront0) {
            b.draw(jungleTreeLargeR, 55 + x, 45, a.w(jungleTreeLargeR) * 1.5f, a.h(jungleTreeLargeR) * 1.5f);
        } else {
            b.draw(jungleTreeLargeR, 160 + x, 45, a.w(jungleTreeLargeR), a.h(jungleTreeLargeR));
        }
        b.draw(jungleTreeR, 443 + x, 45, a.w(jungleTreeR), a.h(jungleTreeR));
        b.draw(jungleGroundR, x, 0, a.w(jungleGroundR), a.h(jungleGroundR));
        b.draw(jungleTopR, x, 480 - 66, a.w(jungleTopR), a.h(jungleTopR));
    }

    /**
     * A touch adds thrust each frame with no upper limit on accY. Without a touch, gravity only
     * applies above the ground and while accY is above -800, which caps the fall speed. propCD
     * limits the propeller sound to one play every 0.1 s. hatRotSpeed decays by PROP_RET per call
     * down to MIN_ROT_SPEED.
     */
    public void controlCar() {
        if (isTouched) {
            if (propCD <= 0) {
                propCD = 0.1f;
                g.playSound(propS[gen.nextInt(3)]);
            }

            particle.setSmokePos(132, carY + 60);
            accY += delta * ASCEND * 60;
            hatRotSpeed = 50;
        } else if (carY >= GROUND_COLLISION) {
            if (accY > -800) {
                accY += delta * GRAVITY * 60;
                if (hatRotSpeed > MIN_ROT_SPEED) {
                    hatRotSpeed -= PROP_RET;
                    if (hatRotSpeed < MIN_ROT_SPEED) hatRotSpeed = MIN_ROT_SPEED;
                }
            }
        }
        propCD -= delta;

        carY += delta * accY;
        // Hitting the ceiling zeroes the velocity, so the car falls from rest instead of sticking.
        if (carY > TOP_COLLISION) {
            carY = TOP_COLLISION;
            accY = 0;
        }
        // A landing resets the wheels to full spin and moves the smoke to the wheels. It shakes
        // the screen and plays the landing sound only when falling faster than 380 px/s. Smoke is
        // removed only while airborne and untouched.
        if (carY <= GROUND_COLLISION) {
            wheelAcc = ROT_SPEED;
            carY = GROUND_COLLISION;
            if (accY < -380) {
                rumbleScreen(0.1f, 5);
                g.playSound(carLandS);
            }
            accY = 0;
            particle.setSmokePos(80, carY - 35);
        } else if (!isTouched) {
            particle.removeSmoke();
        }
    }

    /**
     * Ping-pongs hatRot between 0 and 1 at hatRotSpeed per second. At 50 one sweep takes 0.02 s,
     * and at 8 it takes 0.125 s.
     */
    public void rotateHatPropeller() {
        if (hatUp) {
            hatRot += delta * hatRotSpeed;
            if (hatRot >= 1) {
                hatRot = 1;
                hatUp = false;
            }
        } else {
            hatRot -= delta * hatRotSpeed;
            if (hatRot <= 0) {
                hatRot = 0;
                hatUp = true;
            }
        }
    }

    /**
     * Starts the crash sequence that update runs: the one-second timer, a fresh fall acceleration
     * and a strong shake. The crash sound waits for update.
     */
    public void hasCrashed() {
        crashedT = 1;
        g.playSound(carHitS);
        playedCrashedS = false;
        crashAccY = 0;
        crashed = true;
        rumbleScreen(0.5f, 14);
    }

    /**
     * Passes the shake straight to the shaker; used for crashes and hard landings.
     */
    public void rumbleScreen(float duration, float intensity) {
        shaker.rumbleScreen(duration, intensity);
    }
}
