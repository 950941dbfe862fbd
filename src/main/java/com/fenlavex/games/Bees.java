/*
 * A tap mini-game: bees fly in from either side toward a potted flower and eat its ten petals, and
 * the player taps bees to knock them down. Normal bees pay a coin, while tapping a radioactive bee
 * or losing all ten petals ends the round. load resets state and queues assets, and update polls
 * loading until it finishes before running any game logic. Bee and Leaf read the outer delta,
 * leaves and textures, so they only work when called from the outer update and draw. Game over
 * starts a transition whose listener calls reset.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Bees extends AppHandler {
    /**
     * World size for the camera; hard-coded positions such as the spawn edges at -100 and 580
     * assume this 480x800 space.
     */
    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    static final boolean PORTRAIT = true;
    /**
     * Picks the music file, which becomes "music/music5.mp3".
     */
    static final int MUSIC = 5;
    TextureAtlas atlas;
    TextureAtlas beesA;
    TextureRegion backgroundR;
    TextureRegion instructionsR;
    TextureRegion flowerR;
    TextureRegion flowerFallenR;
    TextureRegion flowerCenterR;
    TextureRegion potR;
    TextureRegion stemR;
    SkeletonData beesD;
    Texture backgroundT;
    Texture instructionsT;
    float x, y;
    boolean justTouched, isTouched;
    Random gen = new Random();
    /**
     * playCirc and closeCirc are the instruction panel's buttons; exitCirc is the exit button
     * placed by drawDefaultUI.
     */
    Circle
            playCirc = new Circle(312, 245, 60),
            closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(443, 632, 34);
    Transition transition;
    /**
     * Fades between 0 and 1; it drives the panel's opacity and scale, and inversely the exit
     * button's opacity.
     */
    float instrAlpha;
    boolean instructions;
    float delta;
    float timePlayed;
    Array<Bee> bees = new Array<Bee>();
    Sound bee_smackS;
    boolean gameOver;
    OrthographicCamera cam;
    ShapeRenderer debug;
    /**
     * Seconds left until the next bee spawns.
     */
    float spawnBeeT;
    /**
     * Counts fallen petals; reaching 10 ends the round.
     */
    int leavesConsumed;
    Array<Leaf> leaves = new Array<Leaf>();
    /**
     * stemGrow runs 0 to 160 and centerSize 0 to 1; gameplay is held back until both are full.
     */
    float stemGrow, centerSize;
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            // Called whenever the transition finishes, so the round restarts after game over.
            reset();
        }
    };
    AssetManager manager = new AssetManager();

    public Bees(Game game) {
        super(game);

        cam = new OrthographicCamera();
        // y-up projection with the origin at bottom left.
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1) {
                // Fades at 2 per second, so a full fade takes 0.5 s; a 0.016 s frame adds 0.032.
                instrAlpha += delta * 2;
                if (instrAlpha > 1) instrAlpha = 1;
            }
        }

        if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) instrAlpha = 0;
            }
        }
        if (justTouched) {
            // Buttons respond only once the panel is nearly opaque, so taps during a fade are
            // ignored.
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x, y)) {
                    instructions = false;
                }

                if (closeCirc.contains(x, y)) {
                    leave();
                }
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    /**
     * Rebuilds ten fresh petals and sets the first spawn to one second after the intro;
     * instruction and asset state are left alone.
     */
    void reset() {
        leaves.clear();
        for (int i = 0; i < 10; i++) leaves.add(new Leaf(i));

        stemGrow = 0;
        timePlayed = 0;
        gameOver = false;
        centerSize = 0;
        spawnBeeT = 1;
        bees.clear();
        leavesConsumed = 0;
    }

    @Override
    public void update(float delta) {
        // Stored in a field because Bee and Leaf read it.
        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;


        // While loading, nothing else runs, including the transition.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        transition.update(delta);

        // The exit button works only with the panel hidden; while it shows, closeCirc leaves
        // instead.
        if (justTouched && exitCirc.contains(x, y)) {
            if (!instructions) {
                leave();
            }
        }

        updateInstructions();

        if (!instructions) {
            // Intro: the stem rises at 220 per second to 160 (about 0.73 s), then the center grows
            // over 0.5 s. The early returns keep the timer and bees stopped until both finish.
            if (stemGrow < 160) {
                stemGrow += delta * 220;
                if (stemGrow > 160) stemGrow = 160;
                return;
            }
            if (centerSize < 1) {
                centerSize += delta * 2;
                if (centerSize > 1) centerSize = 1;
                return;
            }

            timePlayed += delta;

            spawnBeeT -= delta;
            if (spawnBeeT < 0) {
                bees.add(new Bee());
                // Interval is 5 - timePlayed/5, floored at 0.5: at 10 s it is 3 s, and from 22.5 s
                // onward it stays 0.5 s.
                spawnBeeT = Math.max(5 - timePlayed / 5, 0.5f);
            }

            // Lets one tap smack at most one bee; walking from the end hits the newest bee first,
            // which is the one drawn on top.
            boolean touch = false;
            // Reverse order lets removeIndex drop bees without skipping the next one.
            for (int i = bees.size - 1; i >= 0; i--) {

                Bee bee = bees.get(i);

                bee.update();
                if (justTouched)
                    if (bee.bounds.contains(x, y)) {
                        if (!touch && !bee.smacked && !gameOver) {
                            touch = true;
                            bee.smack();
                            // Radioactive bees pay nothing; their smack already ends the round.
                            if (!bee.radioActive) {
                                g.playSound(a.coinS);
                                g.addCoins(1);
                                g.coinArray.add(new Coin(g, bee.bounds.x, bee.bounds.y));
                            }
                        }
                    }
                // Bees are dropped once below the screen or past the edge opposite their entry
                // side.
                if (bee.bounds.y < -100 || (bee.fromRightSide && bee.bounds.x < -100) || (!bee.fromRightSide && bee.bounds.x > 580)) {
                    bees.removeIndex(i);
                }
            }

            for (int i = leaves.size - 1; i >= 0; i--) {
                leaves.get(i).update();
                if (leaves.get(i).posY < -100) leaves.removeIndex(i);
            }

            if (leavesConsumed >= 10) {
                // The guard keeps the transition from restarting on every later frame.
                if (!gameOver) gameOver();
            }
        }
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(PORTRAIT);

        // Each load starts with the instruction panel fully shown.
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("games/bees/items.atlas", TextureAtlas.class);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/bees/bee_smack.mp3", Sound.class);
        manager.load("games/bees/animation/skeleton.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // update returns true once every queued asset is loaded; only then are the regions looked
        // up and loading ended.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("games/bees/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            flowerR = atlas.findRegion("flower");
            flowerCenterR = atlas.findRegion("flowerCenter");
            flowerFallenR = atlas.findRegion("flowerFallen");
            potR = atlas.findRegion("pot");
            stemR = atlas.findRegion("stem");

            TextureAtlas skeletonAtlas = manager.get("games/bees/animation/skeleton.atlas", TextureAtlas.class);
            beesD = a.createSkeletonData(skeletonAtlas, "games/bees/animation", 1);
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            bee_smackS = manager.get("games/bees/bee_smack.mp3", Sound.class);
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        // Unloads everything the manager loaded.
        manager.clear();
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // The background is drawn with blending off since it covers the screen.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        // The stem rises from y 125 to 285 as stemGrow grows.
        b.draw(stemR, 206, 125 + stemGrow);

        b.draw(potR, 130, 100);

        // Attached petals go under the flower center and fallen ones above it, with bees over
        // both.
        for (Leaf leaf : leaves) if (!leaf.fallen) leaf.draw();

        m.drawTexture(flowerCenterR, 230, 466, false, false, centerSize, 0);

        for (Leaf leaf : leaves) if (leaf.fallen) leaf.draw();


        for (Bee bee : bees) bee.draw();

        drawDefaultUI();
        drawInstructions();

        g.renderFlyingCoins();

        b.end();

        // Called after end because it begins its own batch; the transition draws even when the
        // game is not over.
        drawGameOver();
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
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

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        float exitAlpha = (1 - instrAlpha);
        b.setColor(1, 1, 1, exitAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2, 165);
    }


    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        // Centered on x 245 and scaled by instrAlpha about its middle, so the panel shrinks while
        // fading.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * One bee: it flies a straight line fixed at spawn, eats a petal on arrival, then flies on;
     * once smacked it falls.
     */
    class Bee {
        Circle bounds = new Circle();
        float speed;
        float angle;
        boolean smacked, eaten;
        boolean fromRightSide;
        float targetX, targetY;
        float accY;
        float startX, startY;
        boolean radioActive;
        Leaf eatingLeaf;

        SpineObject spine;

        Bee() {
            // One bee in five is radioactive; these fly 1.5 times faster and aim past the far
            // edge, so they cross without stopping.
            radioActive = MathUtils.randomBoolean(0.2f);

            // 60 plus 3 per second played, capped at 240 from 60 s; at 20 s a normal bee flies 120
            // and a radioactive one 180.
            speed = Math.min(240, 60 + timePlayed * 3);
            if (radioActive) speed *= 1.5f;

            fromRightSide = MathUtils.randomBoolean();

            if (radioActive) targetX = fromRightSide ? -100 : 580;
            else targetX = 228 + MathUtils.random(-15f, 15f);
            targetY = 465 + MathUtils.random(-15f, 15f);

            startX = fromRightSide ? 580 : -100;
            bounds.x = startX;
            startY = bounds.y = MathUtils.random(100, 600);

            spine = new SpineObject(g, beesD, "fly", 0, radioActive ? "Radio" : "Normal");
            spine.setFlipX(!fromRightSide);
            // The heading is fixed here; the sprite rotation is adjusted for the horizontal flip.
            angle = Tools.getAngle(startX, startY, targetX, targetY);
            spine.setRotation(fromRightSide ? angle - 180 : -angle);

            bounds.radius = 40;
        }

        /**
         * Frees the claimed petal so another bee can take it and its eating time keeps its
         * progress.
         */
        public void smack() {
            if (radioActive) gameOver();
            if (eatingLeaf != null) {
                eatingLeaf.beingEaten = false;
                eatingLeaf = null;
            }
            g.playSound(bee_smackS, 1);
            smacked = true;
            spine.setAnimation("hit", false);
            spine.setRotation(0);
        }

        void update() {
            if (smacked) {
                // Falls straight down, gaining 600 per second of downward speed until about -700.
                if (accY > -700) accY -= delta * 60 * 10;
                bounds.y += delta * accY;
            } else if (eaten || radioActive || Tools.dst(bounds.x, bounds.y, targetX, targetY) >= 4) {
                bounds.x += delta * speed * MathUtils.cosDeg(angle);
                bounds.y += delta * speed * MathUtils.sinDeg(angle);
            } else {
                // On arrival it claims the first free attached petal; if none is free it hovers
                // and retries each frame.
                if (eatingLeaf == null) {
                    for (int i = 0; i < leaves.size; i++) {
                        Leaf l = leaves.get(i);
                        if (l.beingEaten || l.fallen) continue;
                        eatingLeaf = l;
                        eatingLeaf.beingEaten = true;
                        break;
                    }
                } else {
                    // Eating adds frame time to the petal, which falls after more than one second.
                    eatingLeaf.consume();

                    if (eatingLeaf.fallen) {
                        eatingLeaf = null;
                        eaten = true;
                    }
                }
            }

            spine.setPosition(bounds.x, bounds.y);
        }

        void draw() {
            // The animation is frozen while eating.
            spine.render(eatingLeaf != null ? 0 : delta);
        }
    }

    /**
     * One petal on the ring around the flower center; it grows in, waits to be eaten, then falls.
     */
    class Leaf {
        float size;
        float angle, posX, posY, accY, consumeT, deg;
        boolean fallen;
        boolean beingEaten;

        Leaf(int i) {
            // Ten petals 36 degrees apart on a 40 by 35 ellipse about (205, 465); i = 0 sits at
            // (245, 465).
            angle = i * 36;
            posX = MathUtils.cosDeg(angle) * 40 + 205;
            posY = MathUtils.sinDeg(angle) * 35 + 465;
        }

        void update() {
            if (fallen) {
                // A fallen petal gains 120 per second of downward speed up to about -300 and
                // advances a sway phase at 140 degrees per second.
                if (accY > -300) accY -= delta * 60 * 2;
                posY += delta * accY;
                deg += delta * 140;
            }
            if (size < 1) {
                // Petals grow to full size over 0.5 s after each reset.
                size += delta * 2;
                if (size > 1) size = 1;
                return;
            }
        }

        void draw() {
            TextureRegion r = fallen ? flowerFallenR : flowerR;
            // Sideways sway scales with fall speed, up to 80 at -300, plus a 30-degree wobble;
            // angle - 90 points the petal outward from its base.
            b.draw(r, posX + MathUtils.sinDeg(deg) * (-accY * 80 / 300), posY, a.w(r) / 2, 0, a.w(r), a.h(r), size, size, angle - 90 + MathUtils.sinDeg(deg) * 30);
        }

        public void consume() {
            consumeT += delta;
            // The fallen check makes each petal count toward leavesConsumed once.
            if (consumeT > 1 && !fallen) {
                fallen = true;
                leavesConsumed++;
            }
        }
    }
}
