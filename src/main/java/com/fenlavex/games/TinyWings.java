package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TinyWings extends AppHandler implements ContactListener {
    /** The {@link com.badlogic.gdx.physics.box2d.World} object is the heart of the simulation. */
    World world;
    /** With this object the physics world will be drawn for debugging purposes. */
    Box2DDebugRenderer debugRenderer;
    /** Asset manager */
    AssetManager manager;
    /** Initialise here the camera used to observe the game world */
    OrthographicCamera cam;
    /** A scale to convert between pixels and some "world metric" (e.g. meters, dm, whatever) */
    float worldScl = 30f;
    /** Shape renderer used for debugging */
    ShapeRenderer debug;
    /** Image used for the terrain */
    Texture landscapeT;
    /** Skeleton data for the bear */
    SkeletonData bearData;
    /** The bear skeleton object */
    SpineObject bear;
    /** The car and wheel texture regions */
    TextureRegion[] carR = new TextureRegion[6], wheelR = new TextureRegion[6];
    /** The particle and star texture regions */
    TextureRegion[] particleR = new TextureRegion[4], starR = new TextureRegion[2];
    /** The "instructions" texture region*/
    TextureRegion instructionsR;
    /** "The fuel background" texture region*/
    TextureRegion fuelBkR;
    /** "The fuel bar" texture region*/
    TextureRegion fuelBarR;
    TextureRegion fuelR;
    Sound fuelS;
    Sound engineS;
    /** "The fuel" value */
    float fuel;
    /** The player's "car" body instance */
    private Body hero;
    /** The fixture whose contact with the terrain ends the game */
    Fixture moyCrashFixture;
    /** String used to set the folder to load the assets from */
    final static String folder = "tinyWings";
    Texture dirtT;
    /** Shader used to render the terrain mesh */
    private ShaderProgram shader;
    /** Image used as the game's background */
    Texture skyT;
    /** Slice sizes (lower = smoother, higher = more edgy) */
    final static int SLICE_WIDTH = 10;
    /** The x position for the next hill */
    int nextHillX;
    /** The y position for the next hill */
    int nextHillY = 250;
    /** How much terrain has already been created */
    int terrainWidth;
    /** Array used to create each terrain slice's vertices */
    Array<Vector2> hillVector = new Array<Vector2>();
    /** The index of the last terrain slice to be created */
    int hillIndex;
    /** The minimum terrain width */
    final static int TERRAIN_MIN_WIDTH = 4000;
    /** A counter to track when to decorate the terrain with coins */
    int coinSliceCounter;
    /** The minimum terrain length that will have no coins (this value will be randomised) */
    int coinSliceSectionGap = 250;
    /** The initial coin section gap */
    final static int COIN_SECTION_GAP = 250;
    /** The gap length between each coin */
    int coinGapCounter;
    /** Number of coins to create in this section of the terrain */
    int coinsToCreate;
    int fuelGap = 375;
    int fuelSliceCounter;
    /** Has the slope been found yet? (the bit that the car starts on) */
    boolean slopeFound;
    /** When the main body touches the ground */
    boolean onGround = false;
    boolean nextIsHill;
    boolean left;
    boolean right;
    float particleCD;
    int carID;
    /** A pool class that is used to create new hill segments */
    Pool<HillSegment> hillPool = new Pool<HillSegment>() {
        @Override
        protected HillSegment newObject() {
            return new HillSegment();
        }
    };
    /** The collective list of all hill segments */
    Array<HillSegment> hillSegments = new Array<HillSegment>();
    /** The list of all currently active particles */
    Array<Particle> activeParticles = new Array<Particle>();
    /** The collective list of all coins in the terrain */
    Array<HillCoin> coins = new Array<HillCoin>();
    /** The collective list of all stars in the sky */
    Array<Star> stars = new Array<Star>();
    /** The circle used to start the game once the player has read the instructions */
    Circle playCirc = new Circle(478, 65, 60);
    /** The circle used to leave the game from the instructions */
    Circle closeCirc = new Circle(332, 65, 60);
    /** The instructions' transparency amount */
    float instrAlpha;
    /** The x value of the top center of the spawn slope */
    float startSlopeX;
    /** The minimum x position for the camera to remain at */
    float camMinX = 400 / worldScl;
    /** The time left before the fuel starts draining again after being topped up */
    float fuelToppedT;
    /** Is the player currently touching the screen */
    boolean isTouched;
    /** Has the player just touched the screen */
    boolean justTouched;
    /** Has the game ended */
    boolean gameOver;
    /** The rotation velocity of the car */
    float rotationVelocity;
    /** The rotation of the wheel in degrees */
    float wheelRotation;
    /** Should we render any instructions */
    boolean instructions;
    /** Time since the last frame */
    float delta;
    /** The current x position of the touch relative to the screen */
    float x;
    /** The current y position of the touch relative to the screen */
    float y;
    /** The object used to calculate the center of any shape */
    Vector2 centroid = new Vector2();
    /** A circle used to exit the game */
    Circle exitCirc = new Circle(760, 370, 34);
    /** The pool of particles */
    Pool<Particle> particlePool = new Pool<Particle>() {
        @Override
        protected Particle newObject() {
            return new Particle();
        }
    };
    /** The object used to create fade transitions between the scenes and the game */
    Transition transition;
    /** Resets the game when the transition has been completed */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };
    /** The music track number */
    static final int MUSIC = 5;

    public TinyWings(Game game) {
        super(game);
        //Create the camera to view our game world.
        cam = new OrthographicCamera();
        // The viewport is in world units: 800 x 480 px / 30 = 26.7 x 16 units.
        cam.setToOrtho(false, 800 / worldScl, 480 / worldScl);
        //Create a shape renderer used for debugging
        debug = new ShapeRenderer();
        //Create the asset manager
        manager = new AssetManager();
        //Create the box2d debug renderer
        debugRenderer = new Box2DDebugRenderer();
        //Set landscape
        landscape = true;
        //Create the stars
        for (int i = 0; i < 40; i++) {
            stars.add(new Star());
        }
        //Create the fade object
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
        //Create the world
        world = new World(new Vector2(0, -9.8f), true);
        world.setContactListener(this);
        while (terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = createHill(nextHillX, nextHillY);
        }
    }

    private void createHero() {
        // First we create a body definition
        BodyDef bodyDef = new BodyDef();
        // We set our body to dynamic, for something like ground which doesn't
        // move we would set it to StaticBody
        bodyDef.position.set(300 / worldScl, 340 / worldScl);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // The body never rotates. The wheel spin is purely visual through wheelRotation.
        bodyDef.fixedRotation = true;
        bodyDef.linearDamping = 0.1f;
        // Create a circle shape and set its radius
        CircleShape shape = new CircleShape();
        // Radius 0.5 units = 15 px. The ground query in checkForGroundCollision relies on this
        // 0.5.
        shape.setRadius(0.5f);
        //Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        fixtureDef.friction = 0.2f;
        fixtureDef.restitution = 0f;
        //Create our body and attach the fixture to it
        hero = world.createBody(bodyDef);
        hero.createFixture(fixtureDef);
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        shape.dispose();
    }

    void updateInstructions() {
        //Fade instruction in
        if (instructions && instrAlpha < 1) {
            // Fades at 2 per second, so a full fade in or out takes 0.5 s.
            instrAlpha += delta * 2;
            if (instrAlpha > 1) {
                instrAlpha = 1;
            }
        }
        //Fade instructions out
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) {
                instrAlpha = 0;
            }
        }
        //Only if fully faded in
        if (justTouched && instrAlpha >= 0.95f) {
            // Buttons respond only once the panel is at least 95% visible.
            if (playCirc.contains(x, y)) {
                //Start game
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

    @Override
    public void update(float delta /*The time in seconds since the last render.*/) {
        //Set timestamp
        this.delta = delta;
        //Update touched
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        //Update touched coordinates
        x = g.m.xLand;
        y = g.m.yLand;
        //Exit if loading assets
        if (loadingAssets) {
            updateAssets();
            return;
        }
        //Update the fade overlay
        transition.update(delta);
        //Update game
        if (!instructions && !gameOver) {
            //Limit linear velocity
            limitVel();
            //Check for ground collision
            checkForGroundCollision();
            //Create particles
            createParticles();
            //Update bear animation
            if (onGround) {
                // Ground speed drives the wheel and animation. E.g. rotationVelocity 10 plays the
                // bear at 2x, capped at 2.5x.
                rotationVelocity = hero.getLinearVelocity().x + Math.abs(hero.getLinearVelocity().y);
                bear.update(delta * Math.min(rotationVelocity * 0.2f, 2.5f));
                bear.setAnimation("ground", true);
            } else {
                // In the air the spin decays by 2% per frame.
                rotationVelocity = rotationVelocity * 0.98f;
                bear.update(delta);
                bear.setAnimation("air", true);
            }
            //Update wheel rotation
            wheelRotation -= 1.6f * rotationVelocity;
            //Update fuel
            if (fuelToppedT <= 0) {
                // Applied per frame, not scaled by delta: about 526 frames (roughly 8.8 s at 60
                // fps) to drain a full tank.
                changeFuel(-0.0019f);
            } else {
                fuelToppedT -= delta;
            }
            //Update particles
            for (int i = activeParticles.size - 1; i >= 0; i--) {
                Particle particle = activeParticles.get(i);
                particle.update();
                //Free particle
                if (particle.alpha <= 0) {
                    activeParticles.removeIndex(i);
                    particlePool.free(particle);
                }
            }
            //Update coins
            for (int i = coins.size - 1; i >= 0; i--) {
                HillCoin coin = coins.get(i);
                coin.update();
                // Runs after world.step, so destroying bodies here is allowed. The backward loop
                // keeps removeIndex from skipping entries.
                if (!coin.active) {
                    //Destroy the coin
                    world.destroyBody(coin.body);
                    coins.removeIndex(i);
                }
            }
            //Update camera min position
            if (cam.position.x - 600 / worldScl > camMinX) {
                camMinX = cam.position.x - 600 / worldScl;
            }
            //Push the hero forward and down while touching
            if (!instructions && !gameOver && isTouched) {
                // While touching, the hero is pushed right by 15 and down by 130 to dive into
                // slopes.
                hero.applyForceToCenter(new Vector2(15, -130), true);
            }
            //The TimeStep defines how fast the world will be updated.
            float timeStep = 1 / 60f;
            //Box2d velocity iterations
            int velocityIterations = 4;
            //Box2d position iterations
            int positionIterations = 6;
            //Update world state
            world.step(timeStep, velocityIterations, positionIterations);
            //Remove hills that have exited the camera range
            int index = -1;
            //Loop through hills
            for (HillSegment hill : hillSegments) {
                //Is last hill segment
                if (hill.lastSlice && hill.posX < cam.position.x - 400 / worldScl * cam.zoom) {
                    // Only the first hill whose last slice has passed the view's left edge (400 px
                    // * zoom left of centre) is flagged per frame.
                    index = hill.index;
                    break;
                }
            }
            //If a hill needs removing
            if (index > -1) {
                flagHillForRemoval(index);
            }
            //Remove destroyed hills
            removeDestroyedHills();
        }
        //If the player has pressed the exit button
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }
        updateInstructions();
    }

    void changeFuel(float fuelChange) {
        fuel += fuelChange;
        // Overfilling pauses the drain for 0.5 s. The value is checked before clamping, so only
        // pickups that overshoot 1 trigger the pause.
        if (fuel > 1) {
            fuelToppedT = 0.5f;
        }
        fuel = MathUtils.clamp(fuel, 0, 1);
        // Reaching zero ends the game. gameOver() ignores repeat calls.
        if (fuel <= 0) {
            gameOver();
        }
    }

    @Override
    public void load() {
        // createHero comes before reset() because reset() moves the hero and reads its position.
        g.app = this;
        //Set screen orientation
        g.m.setOrientation(false);
        //Set instruction fading values
        instrAlpha = 1;
        instructions = true;
        //Create hero object
        createHero();
        //Reset basic properties
        reset();
        //Load assets
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        //Setup the default loading screen
        Tools.setupLoadingScreen(g.pet);
        //Create the mesh and shader
        createMeshShader();
        //Load music
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        //Load images
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/landscape.png", Texture.class);
        manager.load("games/" + folder + "/sky3.png", Texture.class);
        //Load bear skeleton data
        manager.load("games/" + folder + "/bear/skeleton.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // update() returns true only once every queued asset is loaded; regions are looked up only
        // then.
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas images = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            //Load car, wheels
            Tools.loadArray(images, wheelR, "wheel");
            Tools.loadArray(images, carR, "car");
            Tools.loadArray(images, particleR, "particle");
            Tools.loadArray(images, starR, "star");
            //Setup the bear animations
            TextureAtlas skeletonAtlas = manager.get("games/" + folder + "/bear/skeleton.atlas", TextureAtlas.class);
            bearData = a.createSkeletonData(skeletonAtlas, "games/" + folder + "/bear", 1);
            bear = new SpineObject(g, bearData, "ground");
            //Set items
            instructionsR = images.findRegion("instructions");
            fuelBkR = images.findRegion("fuelBk");
            fuelBarR = images.findRegion("fuelBar");
            //Load terrain image
            landscapeT = manager.get("games/" + folder + "/landscape.png", Texture.class);
            landscapeT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            skyT = manager.get("games/" + folder + "/sky3.png", Texture.class);
            loadingAssets = false;
        }
    }

    private void gameOver() {
        if (gameOver) {
            return;
        }
        gameOver = true;
        // Transition id 0 calls reset() through listener once the fade is done.
        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
        shader.dispose();
        world.destroyBody(hero);
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true/*wrap*/);
            b.end();
        }
    }

    void drawDefaultUI() {
        float opposite = 1 - instrAlpha;
        b.setColor(1, 1, 1, opposite);
        //Draw exit button
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        //Draw coins and their quantity
        g.drawCoins(-2, -124);
    }

    void drawInstructions() {
        if (instrAlpha == 0) {
            return;
        }
        b.setColor(1, 1, 1, instrAlpha);
        // The scale follows alpha, so the panel also grows in as it fades in.
        b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * ShaderProgram.pedantic is static, so turning it off affects every shader created afterwards.
     */
    protected void createMeshShader() {
        // the shader doesn't compile with OpenGL pedantic mode enabled, yet
        ShaderProgram.pedantic = false;
        // create the custom shader
        shader = new ShaderProgram(Gdx.files.internal("games/" + folder + "/mesh.vsh"), Gdx.files.internal("games/" + folder + "/mesh.fsh"));
        // Failure to compile leaves the game before any terrain is drawn with it.
        if (!shader.isCompiled()) {
            leave();
        }
    }

    /**
     * Creates a hill starting at the given x and y coordinate, made of physical slices that each carry a mesh.
     * @param startX - The x position where the hill starts
     * @param startY - The base y position of the hill
     * @returns The base y position for the next hill
     */
    int createHill(float startX, int startY) {
        //Generate width
        int segmentWidth = MathUtils.random(45, 70) * 10;
        // Widths are random(45, 70) * 10, so 450 to 700 px and always a whole multiple of
        // SLICE_WIDTH; slices below is then 45 to 70 with no remainder.
        terrainWidth += segmentWidth;
        nextHillX += segmentWidth;
        //Generate terrain
        int slices = segmentWidth / SLICE_WIDTH;
        //Calculate h
        float r = MathUtils.random(0.45f, 1f);
        // Amplitude is 45% to 100% of a sixth of the width; e.g. width 600 and r 0.5 give h = 50
        // px. With startY 250 and h at most about 116, the top edge stays well above y = 0.
        int h = (int) (r * (segmentWidth / 6f));

        //Loop through all slices
        for (int i = 0; i < slices; i++) {
            //A slice object
            hillVector.clear();
            //Create vertices
            float[] vertices = new float[8];
            // Layout is bottom-left (0,1), bottom-right (2,3), top-left (4,5), top-right (6,7),
            // all in world units. The mesh and createCoins read this order.
            vertices[0] = (i * SLICE_WIDTH + startX) / worldScl;
            vertices[1] = 0;
            vertices[2] = ((i + 1) * SLICE_WIDTH + startX) / worldScl;
            vertices[3] = 0;
            vertices[4] = (i * SLICE_WIDTH + startX) / worldScl;
            // One full sine period across the hill: the top starts at startY (sin 0) and ends at
            // startY (sin 360), so neighbouring hills meet at the same height.
            vertices[5] = (startY + h * MathUtils.sinDeg(360f / slices * i)) / worldScl;
            vertices[6] = ((i + 1) * SLICE_WIDTH + startX) / worldScl;
            vertices[7] = (startY + h * MathUtils.sinDeg(360f / slices * (i + 1))) / worldScl;
            //Add vertices to array
            hillVector.add(new Vector2(vertices[0], vertices[1]));
            hillVector.add(new Vector2(vertices[4], vertices[5]));
            hillVector.add(new Vector2(vertices[6], vertices[7]));
            hillVector.add(new Vector2(vertices[2], vertices[3]));
            //Create body definition
            BodyDef groundBodyDef = new BodyDef();
            //Get polygon centroid
            Vector2 centroid = findCentroid(hillVector.toArray(Vector2.class), hillVector.size);
            //Set body position to it
            groundBodyDef.position.set(centroid.x, centroid.y);
            //Shift each vertex relative to the new centroid pos
            for (int v = 0; v < hillVector.size; v++) {
                // The body sits at the centroid, so its shape needs local vertices. The float
                // array stays in world coordinates because the static mesh is drawn from it
                // directly.
                hillVector.get(v).sub(centroid);
            }
            //Create the physical body shape
            PolygonShape shape = new PolygonShape();
            shape.set(hillVector.toArray(Vector2.class));
            //Create a fixture definition to apply our shape to
            FixtureDef sliceFixtureDef = new FixtureDef();
            sliceFixtureDef.shape = shape;
            //Create a body with the just-defined shape
            Body slice = world.createBody(groundBodyDef);
            slice.createFixture(sliceFixtureDef);
            shape.dispose();
            HillSegment hillSegment = hillPool.obtain();
            hillSegment.init(slice, vertices, segmentWidth, i == slices - 1);
            hillSegments.add(hillSegment);
        }
        //Remember the start position on the first slope
        if (nextHillX > 0 && !slopeFound) {
            slopeFound = true;
            // The hill's left edge plus a quarter of its width is where sin reaches 90 degrees,
            // the top of the crest. E.g. a 600 px hill starting at 100 gives 250, which reset()
            // uses to place the hero.
            startSlopeX = nextHillX - segmentWidth + segmentWidth / 4f;
        }
        // Incremented only after the loop, so every slice of one hill shares the same index. Whole
        // hills are removed by that index.
        hillIndex += 1;
        // startY is returned unchanged, so every hill has the same base height.
        return startY;
    }

    void limitVel() {
        //Limit the hero's linear velocity
        Vector2 vel = hero.getLinearVelocity();
        // The hero never drops below 6 units/s (180 px/s) to the right. Falling speed is capped at
        // 60 units/s.
        if (vel.x < 6) {vel.x = 6;}
        if (vel.y < -60) {vel.y = -60;}
        hero.setLinearVelocity(vel);
    }

    void reset() {
        slopeFound = false;
        //Flag game as not over
        gameOver = false;
        hillIndex = 0;
        fuelToppedT = 0;
        fuelGap = 375;
        fuel = 1;
        terrainWidth = 0;
        // Terrain restarts 1800 px left of x = 0. startSlopeX is taken from the first hill that
        // ends past 0.
        nextHillX = -1800;
        nextHillY = 250;
        //Reset the min camera position
        camMinX = 400 / worldScl;
        //Reset coin counters
        coinSliceCounter = 0;
        coinSliceSectionGap = 250;
        coinGapCounter = 0;
        coinsToCreate = 0;
        cam.position.x = hero.getWorldCenter().x + 200 / worldScl;
        //Free active particles
        particlePool.freeAll(activeParticles);
        activeParticles.clear();
        //Free active coins
        for (int i = coins.size - 1; i >= 0; i--) {
            HillCoin coin = coins.get(i);
            world.destroyBody(coin.body);
        }
        coins.clear();
        //Free active hill segments
        for (int i = hillSegments.size - 1; i >= 0; i--) {
            HillSegment segment = hillSegments.get(i);
            world.destroyBody(segment.body);
            hillPool.free(segment);
        }
        hillSegments.clear();
        //Reset level
        while (terrainWidth < TERRAIN_MIN_WIDTH) {
            // Must run before the hero is moved: slopeFound was cleared above, and createHill sets
            // startSlopeX again.
            nextHillY = createHill(nextHillX, nextHillY);
        }
        //Reset hero
        hero.setTransform(startSlopeX / worldScl/*x*/, 420 / worldScl/*y*/, 0/*angle*/);
        // Clears the speed carried over from the last run.
        hero.setLinearVelocity(0, 0);
    }

    /**
     * Spawns particles while the hero moves along the ground
     */
    private void createParticles() {
        //Create particles
        if (onGround && hero.getLinearVelocity().x > 2.5f) {
            //Loop to create the correct amount
            for (int i = 0; i < 5; i++) {
                Particle particle = particlePool.obtain();
                particle.init();
                activeParticles.add(particle);
            }
        }
    }

    private void checkForGroundCollision() {
        onGround = false;
        //Query the area below the hero for ground
        for (int i = 0; i < 2; i++) {
            Body body = hero;
            // QueryAABB reports fixtures whose bounding boxes overlap the box, a 0.4 x 0.2 unit
            // strip just under the bottom of the 0.5 radius hero circle.
            world.QueryAABB(new QueryCallback() {
                                @Override
                                public boolean reportFixture(Fixture fixture) {
                                    // The hero's own body has no user data and coins carry
                                    // HillCoin, so only HillSegment bodies count as ground.
                                    if (fixture.getBody().getUserData() == null) {
                                        return true;
                                    }
                                    if (!(fixture.getBody().getUserData() instanceof HillSegment)) {
                                        return true;
                                    }
                                    // Returning false stops the query at the first ground fixture
                                    // found.
                                    onGround = true;
                                    return false;
                                }
                            }, body.getPosition().x - 0.2f/*lower x*/,
                    body.getPosition().y - 0.5f - 0.2f/*lower y*/,
                    body.getPosition().x + 0.2f/*upper x*/,
                    body.getPosition().y - 0.5f/*upper y*/);

        }
    }

    void flagHillForRemoval(int deactivateHill) {
        for (HillSegment hillSegment : hillSegments) {
            if (hillSegment.index == deactivateHill) {
                hillSegment.destroyed = true;
            }
        }
    }

    private void removeDestroyedHills() {
        //Remove excess hill segments
        for (int i = hillSegments.size - 1; i >= 0; i--) {
            HillSegment hillSegment = hillSegments.get(i);
            if (hillSegment.destroyed) {
                if (hillSegment.lastSlice) {
                    // Only the last slice subtracts the hill width, matching the single addition
                    // in createHill.
                    terrainWidth -= hillSegment.hillWidth;
                }
                world.destroyBody(hillSegment.body);
                hillSegments.removeIndex(i);
                hillPool.free(hillSegment);
            }
        }
        //Add terrain
        while (terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = createHill(nextHillX, nextHillY);
        }
    }

    @Override
    public void draw() {
        //Clear the screen
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        //Set the zoom value
        cam.zoom = MathUtils.clamp(1 + (hero.getWorldCenter().y * worldScl - 280) / 260/*height*/, 1, 4);
        //Update & apply the camera properties to our rendering context
        cam.position.x = hero.getWorldCenter().x + 200 / worldScl;
        cam.position.y = hero.getWorldCenter().y;
        // Floors the camera at 200 px * zoom, which keeps the view's lower edge no more than 40 px
        // * zoom below y = 0.
        if (cam.position.y < 200 / worldScl * cam.zoom) {
            cam.position.y = 200 / worldScl * cam.zoom;
        }
        cam.update();
        b.setProjectionMatrix(cam.combined);
        // The sky is drawn opaque as a backdrop. It is 800 px * zoom wide from the view's left
        // edge.
        b.disableBlending();
        b.begin();
        //Draw sky
        b.draw(skyT/*image*/, cam.position.x - 400 / worldScl * cam.zoom/*x*/, 0/*y*/, 800 / worldScl * cam.zoom/*width*/, 640 / worldScl * cam.zoom/*height*/);
        // Render the game (Here we draw everything we want of our game)
        b.enableBlending();
        //Draw stars
        if (g.garage.terrain == 2) {
            for (Star star : stars) {
                star.draw();
            }
        }
        b.end();
        // The batch is ended first because the terrain mesh is drawn with its own shader. The
        // texture must be bound on unit 0 to match u_texture.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        shader.begin();
        shader.setUniformi("u_texture", 0);
        shader.setUniformMatrix("u_proj", cam.combined);
        landscapeT.bind();
        //Render terrain
        for (HillSegment hillSegment : hillSegments) {
            hillSegment.drawGrass();
        }
        shader.end();
        b.begin();
        //Draw flying and non-collected coins
        g.renderFlyingCoins();
        for (HillCoin coin : coins) {
            coin.draw();
        }
        //Draw particles
        for (Particle particle : activeParticles) {
            particle.draw();
        }
        //Draw wheel
        float wheelOffset = 5;
        float wheelW = wheelR[carID].getRegionWidth();
        float wheelH = wheelR[carID].getRegionHeight();
        // Region size is in pixels, and scaling by 1/worldScl draws it in world units.
        b.draw(wheelR[carID]/*image*/,
                hero.getPosition().x - wheelW / 2/*x*/,
                hero.getPosition().y - wheelH / 2 + wheelOffset / worldScl/*y*/,
                wheelW / 2/*originX*/,
                wheelH / 2/*originY*/,
                wheelW/*width*/,
                wheelH/*height*/,
                1 /*scaleX*/ / worldScl,
                1 /*scaleY*/ / worldScl,
                wheelRotation);
        //Draw bear skeleton animation
        bear.setSize(1 / worldScl);
        bear.setPosition(hero.getPosition().x, hero.getPosition().y - 40 / worldScl + wheelOffset / worldScl);
        bear.draw();
        b.end();
        //Draw UI
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        //Draw fuel background & bar
        b.draw(fuelBkR, 400 - a.w(fuelBkR) / 2, 10);
        // The bar width scales with fuel in 0..1.
        b.draw(fuelBarR, 279, 23.5f, a.w(fuelBarR) * fuel, a.h(fuelBarR));
        drawDefaultUI();
        drawInstructions();
        b.end();
        drawGameOver();
    }

    private void drawDebug() {
        // enable blending for transparency
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    //Calculates the centroid of any polygon
    private Vector2 findCentroid(Vector2[] vertices, int numVertices) {
        float A = 0;
        float offsetx = 0, offsety = 0;
        float f;
        // The result is written into the shared centroid field. Callers must use or copy it before
        // the next call.
        centroid.set(0, 0);
        for (int i = 0, j = 1; i < numVertices; i++, j++) {
            Vector2 p1 = vertices[i];
            Vector2 p2 = j < numVertices ? vertices[j] : vertices[0];
            //Signed area of the triangle formed with the reference point
            f = ((p1.x - offsetx) * (p2.y - offsety) - (p1.y - offsety) * (p2.x - offsetx)) * 0.5f;
            A += f;
            // Each edge forms a triangle with the origin (offsets are 0). Its centroid is (p1 + p2
            // + origin) / 3, weighted by its signed area.
            float third = f * (1f / 3);
            centroid.x += (p1.x + offsetx + p2.x) * third;
            centroid.y += third * (p1.y + offsety + p2.y);
        }
        // A is the signed area. Clockwise input makes both A and the summed moments negative, so
        // the sign cancels. E.g. square (0,0),(0,1),(1,1),(1,0) gives A = -1 and a centroid of
        // (0.5, 0.5).
        double inverseArea = 1.0 / A;
        centroid.x = (float) (centroid.x * inverseArea);
        centroid.y = (float) (centroid.y * inverseArea);
        return centroid;
    }

    @Override
    public void beginContact(Contact contact) {
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();

        //Find out if coins are being collected
        if (bodyA.getUserData() instanceof HillCoin && bodyB == hero) {
            ((HillCoin) bodyA.getUserData()).collected();
        } else if (bodyB.getUserData() instanceof HillCoin && bodyA == hero) {
            ((HillCoin) bodyB.getUserData()).collected();
        }
        // Guarded by gameOver so the crash sound plays only once. Either fixture order is checked,
        // because Box2D does not fix which fixture is A.
        if (!gameOver) {
            //Follow up if car has hit the ground
            if (bodyA.getUserData() instanceof HillSegment && contact.getFixtureB() == moyCrashFixture) {
                gameOver();
                g.playSound(a.ouchS, 0.7f);
            } else if (bodyB.getUserData() instanceof HillSegment && contact.getFixtureA() == moyCrashFixture) {
                gameOver();
                g.playSound(a.ouchS, 0.7f);
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        contact.getFixtureA().getBody();
        contact.getFixtureB().getBody();
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    /**
     * One 10 px terrain slice: a static Box2D body plus a textured mesh quad. It is pooled and
     * reused.
     */
    class HillSegment implements Pool.Poolable {

        int index;
        float posX;

        /** Whether to remove the hill from the physics world & stop rendering it */
        boolean destroyed;
        /** The physical body of the hill */
        Body body;
        /** The length of the terrain that contains this slice */
        int hillWidth;
        /** Is this slice the last in the set */
        boolean lastSlice;
        //Mesh to draw the texture
        Mesh mesh = new Mesh(true, 4, 0, new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));

        public void init(Body body, float[] vertices, int hillWidth, boolean lastSlice) {
            // Right edge of the slice in world units; used as the removal test for a hill's last
            // slice.
            this.posX = vertices[2];
            this.hillWidth = hillWidth;
            index = hillIndex;
            this.lastSlice = lastSlice;
            this.body = body;
            body.setUserData(this);
            //Create coins
            createCoins(vertices[4], vertices[5]);
            //Create the terrain's mesh
            float dirtHeight = 512 / worldScl;
            // Quad from the surface down 512 px, ordered for a triangle strip. v runs 0 at the top
            // to 1 at the bottom, and u spans the whole texture across each 10 px slice.
            float[] vert = new float[]{
                    vertices[4], vertices[5] - dirtHeight, 0, 1,
                    vertices[6], vertices[7] - dirtHeight, 1, 1,
                    vertices[4], vertices[5], 0, 0,
                    vertices[6], vertices[7], 1, 0
            };
            // Pooled segments keep their Mesh, so only the vertices are replaced on reuse.
            mesh.setVertices(vert);
        }

        @Override
        public void reset() {
            destroyed = false;
        }

        private void createCoins(float posX, float posY) {
            coinSliceCounter++;
            // Counts slices, 10 px each. The first coinless stretch is 250 slices (2500 px). Later
            // ones are random 100 to 200 slices.
            if (coinSliceCounter >= coinSliceSectionGap) {
                //Start a new coin section
                coinSliceSectionGap = MathUtils.random(100, 200);
                coinsToCreate = MathUtils.random(4, 12);
                coinSliceCounter = 0;
                coinGapCounter = 0;
            }
            //If no more coins to create, return
            if (coinsToCreate <= 0) {
                return;
            }
            // The counter is 0 when a section starts, so the first coin comes right away. After
            // that the reset to 6 gives one coin every 6 slices (60 px).
            coinGapCounter -= 1;
            //Wait for the gap between coins to pass
            if (coinGapCounter > 0) {
                return;
            }
            // Placed 35 px above the slice's top-left corner. Counters live in the outer class, so
            // a coin run can continue across hill boundaries.
            coins.add(new HillCoin(posX, posY + 35 / worldScl));
            coinGapCounter = 6;
            coinsToCreate -= 1;
        }

        public void drawGrass() {
            mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
        }
    }

    class HillCoin {
        /** The current iteration of the spinning coin */
        int coinFrame;
        /** The x position this coin spawns at */
        float posX;
        /** The y position this coin spawns at */
        float posY;
        /** Whether this coin is still in play */
        boolean active = true;
        /** The time since the last animation frame change */
        float coinTime;
        /** This body object represents the coin */
        Body body;

        HillCoin(float x, float y) {
            posX = x;
            posY = y;
            //Define Body
            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.StaticBody;
            //Create a body
            body = world.createBody(def);
            //Physical coin shape
            CircleShape shape = new CircleShape();
            // The body stays at the origin and the circle is offset to the coin's world position
            // instead.
            shape.setPosition(new Vector2(x, y));
            shape.setRadius(15 / worldScl);
            //Create a fixture definition to apply our shape to
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            // Sensor: contacts are still reported to beginContact, but the hero passes through
            // without a collision response.
            fixtureDef.isSensor = true;
            //Create a body with the just-defined shape
            body.createFixture(fixtureDef);
            //Set the body's user data into an object of this class
            body.setUserData(this);
            //Destroy the coin's shape
            shape.dispose();
        }

        void update() {
            //If coin has exited the view
            if (posX < cam.position.x - 1000 / worldScl * cam.zoom) {
                active = false;
            }
            //Increase time
            coinTime += delta;
            //When to update the frame
            if (coinTime >= 0.04f) {
                coinTime = 0;
                coinFrame += 1;
                // 20 frames at 0.04 s each make one spin every 0.8 s. Frame indices stay within
                // 0..19.
                if (coinFrame > 19) {
                    coinFrame = 0;
                }
            }
        }

        void draw() {
            m.drawTexture(a.coinR[coinFrame]/*image*/,
                    posX/*x*/,
                    posY/*y*/,
                    false/*xFlip*/,
                    false/*yFlip*/,
                    1 / worldScl/*sx*/,
                    0/*rotation*/);
        }

        public void collected() {
            //Add coins
            g.addCoins(2);
            g.playSound(a.coinS);
            //Increase fuel
            changeFuel(0.035f);
            //Create flying coins
            for (int i = 0; i < 3; i++) {
                g.coinArray.add(new Coin(g, posX, posY, 0.8f / worldScl, true/*fromGame*/));
            }
            // The body is not destroyed here. This can run inside beginContact during world.step,
            // when the world is locked. The coin loop in update destroys it after the step.
            active = false;
        }
    }

    /** A star entity */
    class Star {
        /** This star's coordinates */
        float x = MathUtils.random(800f), y = MathUtils.random(680f),
        size = MathUtils.random(0.15f, 0.5f);
        /** This star's type */
        int type = MathUtils.random(1);
        /** The rotation amount of this star */
        float rotation = MathUtils.random(360f);

        void draw() {
            // x is offset from the camera so stars keep their screen position horizontally; y is
            // fixed in the world.
            m.drawTexture(starR[type]/*image*/,
                    cam.position.x + (x - 400) / worldScl,
                    y / worldScl,
                    false/*xFlip*/,
                    false/*yFlip*/,
                    size / worldScl/*xy scale*/,
                    rotation);
        }
    }

    /** A particle that spawns below the hero while it moves on the ground */
    class Particle implements Pool.Poolable {

        int type;
        float x;
        float y;
        float alpha;
        float scale;
        float velX, velY;

        /**
         * The type is picked once, so a pooled particle keeps its texture when reused.
         */
        Particle () {
            type = MathUtils.random(0, 3);
        }

        void init() {
            // Starting above 1 keeps the particle fully opaque for 0.25 s (drawn clamped to 1). At
            // 2 per second it is gone after 0.75 s.
            alpha = 1.5f;
            x = hero.getPosition().x;
            y = hero.getPosition().y - 0.57f;
            float velLin = hero.getLinearVelocity().x;
            // E.g. at 6 units/s the scale is 0.6..1 * 0.6 * 0.4, i.e. about 0.14 to 0.24.
            scale = MathUtils.random(0.6f, 1) * Math.min(velLin * 0.1f, 1) * 0.4f;
            //Calculate upwards velocity
            velY = MathUtils.random(0.5f, 1.6f) * velLin;
            velY = MathUtils.clamp(velY, 6, 16);
            // Negative, so particles drift backwards, left of the moving hero.
            velX = Math.min(velLin * -1, 20) * MathUtils.random(0.1f, 0.35f);
        }

        void update() {
            //Apply gravity
            velY -= delta * 30;
            y += delta * velY;
            x += delta * velX * scale;
            //Alpha
            alpha -= delta * 2;
            if (alpha < 0) {
                alpha = 0;
            }
        }

        void draw() {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            float regionW = particleR[type].getRegionWidth();
            float regionH = particleR[type].getRegionHeight();
            b.draw(particleR[type]/*image*/, x - regionW / 2/*x*/, y - regionH / 2/*y*/,
                    regionW / 2/*centerX*/, regionH / 2/*centerY*/,
                    regionW, regionH, (1 / worldScl) * scale, (1 / worldScl) * scale, 0/*rotation*/);
            b.setColor(Color.WHITE);
        }

        @Override
        public void reset() {

        }
    }
}
