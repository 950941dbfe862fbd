/*
 * A vertical mini-game in which the pet rolls side to side, hops in place, or double-jumps up to
 * the next bridge while avoiding cars on the bridges. Each frame, update first polls asset
 * loading. Once loading finishes it moves the player, applies gravity in moveVertically, scrolls
 * every bridge, coin and the player down by the distance still owed, recycles bridges that drop
 * off screen, and reads the two jump buttons. Bridges take their Y from the shared nextBridgeY and
 * their index from bridgesCreated, and currentBridgeIndex finds the landing target through
 * getBridge. A car hit calls gameOver, which starts a transition whose listener calls reset.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class RopeJump extends AppHandler{
    
    final static String folder = "ropeJump";
    final static int MUSIC = 18;
    /**
     * GRAVITY is applied per sixtieth of a second, so velocity drops by 25*60 = 1500 units per
     * second; BRIDGE_DST is the vertical spacing between bridges.
     */
    final static float CAM_MOVEMENT = 340f, SPEED = 250f, GRAVITY = 25f, BRIDGE_DST = 200f,
            BRIDGE_PLAYER_OFFSET = 26f; //offset from bridge's base
    final static int WIDTH = 480, HEIGHT = 800;

    boolean gameOver, instructions, isTouched, justTouched;
    float instrAlpha;
    float x, y, delta;
    /**
     * bridgesCreated counts every Bridge built and is also the index handed to the next one, so
     * indexes keep rising as bridges are recycled.
     */
    int currentBridgeIndex, bridgesCreated = 0;
    /**
     * distanceToMoveEverything is the scroll still owed in world units; each ascend adds one
     * BRIDGE_DST.
     */
    float velocityY, distanceToMoveEverything;
    boolean jumping, ascending, onBridge;
    boolean movingRight;

    /**
     * The Bridge constructor advances this by BRIDGE_DST, and scrolling lowers it along with
     * everything else, so new bridges stay evenly spaced above the top one.
     */
    float nextBridgeY; //used to add more bridges
    Bridge currentBridge;

    TextureRegion backgroundR, instructionsR, bridgeR, carWheelR, btnJumpR, btnAscendR;
    TextureRegion[] carR = new TextureRegion[4];
    Sound impactS;

    Vector2 playerPos = new Vector2();
    Circle playerBounds = new Circle(0, 0, 27);
    float gap = BRIDGE_DST;
    /**
     * The jump button sits half a gap right of centre (x 340) and the ascend button half a gap
     * left (x 140), both at y 65 with radius 70.
     */
    Circle jumpCirc = new Circle(240+gap/2, 65, 70), ascendCirc = new Circle(240-gap/2, 65, 70), 
            playCirc = new Circle(WIDTH/2+72, 245, 60),
            closeCirc = new Circle(WIDTH/2-72, 245, 60), 
            exitCirc = new Circle(443, 660, 34);

    Array<Bridge> bridges = new Array<Bridge>();

    AssetManager manager;
    OrthographicCamera cam = new OrthographicCamera();
    ShapeRenderer debug;
    CoinManager coinManager;
    
    Transition transition;

    public RopeJump(Game g){
        super(g);

        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        manager = new AssetManager();

        coinManager = new CoinManager(g);
        
        transition = new Transition(g);
        transition.setSpeed(.7f);
        transition.setBlackoutDuration(.6f);
        transition.setListener(listener);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        
        if(loadingAssets){
            updateAssets();
            return;
        }
        
        // The run waits for the restart's fade to clear: a crash while it runs could not start
        // the transition again and would never restart.
        if(!instructions && !gameOver && !transition.active()){
            // The player bounces between x 30 and 450; at 250 units per second one crossing takes
            // about 1.7 s.
            playerPos.x += SPEED * delta * (movingRight ? 1 : -1);
            if(playerPos.x >= 450) movingRight = false;
            else if(playerPos.x <= 30) movingRight = true;

            if(onBridge){
                // Started once, not every frame, so the idle plays on.
                if(!g.pet.spine.isAnimationActive("roller_idle")) g.pet.spine.setAnimation("roller_idle", true);
                // Pinning to posY keeps the player on the bridge while it sways.
                playerPos.y = currentBridge.posY+BRIDGE_PLAYER_OFFSET;
            }
            
            coinManager.update(delta);

            moveVertically();

            if(distanceToMoveEverything > 0){
                // Scroll speed scales with the distance left: 200 left gives 340 units/s and 100
                // left gives 170. The 5% floor (17 units/s) lets the last few units still finish.
                float camSpeed = CAM_MOVEMENT*delta*Math.max(.05f, (distanceToMoveEverything / 200));
                for(Bridge b : bridges) {
                    b.posY -= camSpeed;
                    // origY moves too, so a sway in progress keeps oscillating around the scrolled
                    // base.
                    b.origY -= camSpeed;
                }
                nextBridgeY -= camSpeed;
                playerPos.y -= camSpeed;
                distanceToMoveEverything -= camSpeed;
                coinManager.move(0, -camSpeed);
                // The last step can overshoot past zero, so it is clamped to stop scrolling
                // cleanly.
                if(distanceToMoveEverything < 0) distanceToMoveEverything = 0;
            }

            // Iterating backwards lets bridges be removed mid-loop. Each removed bridge is
            // replaced by a new one on top, so the list keeps the five that reset builds.
            for(int i = bridges.size-1; i >= 0; i--) {
                Bridge b = bridges.get(i);
                b.update();

                if(b.posY < -200) {
                    bridges.removeIndex(i);
                    bridges.add(new Bridge(bridgesCreated));
                }
            }

            if(justTouched){
                if(jumpCirc.contains(x, y)) jump();
                else if(ascendCirc.contains(x, y)) ascend();
            }

            // The collision circle is centred 23 units above the player's feet.
            playerBounds.setPosition(playerPos.x, playerPos.y+23);
        }
        
        transition.update(delta);

        if(justTouched){
            // Exit is ignored while instructions are up; their own play and close circles handle
            // taps then.
            if(exitCirc.contains(x, y) && !instructions) leave();
   
        }
        
        updateInstructions();
    }
    
    void moveVertically(){
        // While standing, the player's Y is held by update, so no gravity applies.
        if(onBridge) return;
        
        // Velocity is capped at -700 falling. A jump at 550 peaks about 550²/3000 ≈ 101 units up.
        // An ascend at 850 peaks about 241 units, which clears the 200-unit gap to the next
        // bridge.
        if(velocityY > -700) velocityY -= delta*60*GRAVITY;
        playerPos.y += delta*velocityY;
        // Landing is checked only while falling, so rising through the target bridge does not snap
        // onto it. The target is currentBridge, which ascend has already moved to the next one.
        if(velocityY < 0 && playerPos.y < currentBridge.posY + BRIDGE_PLAYER_OFFSET) {
            playerPos.y = currentBridge.posY+BRIDGE_PLAYER_OFFSET;
            g.pet.setRotation(0);
            // Landing after an ascend pays 3 coins and sways the bridge twice as hard as a plain
            // hop.
            if(ascending){
                currentBridge.sway(20);
                g.addCoins(3);
                g.playSound(a.coinS);
                g.playSound(impactS, .7f);
                coinManager.addCoins(3, playerPos.x, playerPos.y);
            }
            else{
                currentBridge.sway(10);
                g.playSound(impactS, .3f);
            }
            jumping = false;
            ascending = false;
            onBridge = true;
        }
    }

    void jump(){
        // Both jumps are refused while airborne, so the player cannot chain them mid-air.
        if(jumping || ascending) return;

        // A plain hop keeps currentBridge, so the player lands back on the same bridge.
        onBridge = false;
        velocityY = 550;
        g.pet.spine.setAnimation("roller_jump_single", false);
        jumping = true;
        g.playSound(a.jumpS[MathUtils.random(2)]);
    }

    void ascend(){
        if(jumping || ascending) return;

        // The target is switched before take-off, and 200 units of scroll are queued so the new
        // bridge drifts down to where the old one stood.
        distanceToMoveEverything += BRIDGE_DST;
        currentBridgeIndex++;
        currentBridge = getBridge(currentBridgeIndex);
        velocityY = 850;
        g.pet.spine.setAnimation("roller_jump_double", false);
        onBridge = false;
        ascending = true;
        g.playSound(a.jumpS[MathUtils.random(2)]);
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        
        // The background is drawn opaque, with blending off, then blending is restored for
        // everything on top.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        
        for(Bridge bridge : bridges) bridge.draw();

        g.pet.moveEyes(!movingRight ? 180 : 0, 4.4f);
        g.pet.setSize(.3f);
        float delta = this.delta;
        // A local copy of delta speeds up the jump animations without changing the frame time used
        // elsewhere.
        if(g.pet.spine.isAnimationActive("roller_jump_single")) delta *= 1.5f;
        else if(g.pet.spine.isAnimationActive("roller_jump_double")) delta *= 1.9f;
        g.pet.draw(playerPos.x, playerPos.y, delta);

        coinManager.draw();

        // The jump buttons fade in as the instructions fade out.
        m.drawTexture(btnAscendR, ascendCirc.x, ascendCirc.y, 1-instrAlpha, 0);
        m.drawTexture(btnJumpR, jumpCirc.x, jumpCirc.y, 1-instrAlpha, 0);
        
        drawDefaultUI();
        drawInstructions();

        b.end();
        
        drawGameOver();
    }

    //Draw debug rects
    private void drawDebug(){
        // Blending is enabled so the 0.6 alpha from setDebugColor shows the sprites beneath.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.circle(playerBounds.x, playerBounds.y, playerBounds.radius);
        setDebugColor(Color.BLUE);
        for(Bridge bridge : bridges){
            Car c = bridge.car;
            if(c != null)
                debug.rect(c.bounds.x, c.bounds.y, c.bounds.width, c.bounds.height);
        }
        

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color){
        debug.setColor(color.r, color.g, color.b, .6f);
    }

    void updateInstructions(){
        if(instructions && instrAlpha < 1){
            // Alpha changes at 2 per second, so a full fade takes half a second.
            instrAlpha += delta*2;
            if(instrAlpha > 1) instrAlpha = 1;
        }
        
        if(!instructions && instrAlpha > 0){
            instrAlpha -= delta*2;
            if(instrAlpha < 0) instrAlpha = 0;
        }

        // Taps count only once the panel is nearly opaque (alpha ≥ 0.95), so a fading panel cannot
        // be pressed.
        if(justTouched && instrAlpha >= .95f){
            if(playCirc.contains(x, y)) instructions = false;
            else if(closeCirc.contains(x, y)) leave();
        }
    }

    @Override
    public void leave(){
        g.appTransition.start(1);
    }

    //Game functions --------------------------------------------------------//

    void reset(){
        gameOver = false;
        // The five starting bridges land at Y 180, 380, 580, 780 and 980 with indexes 0 to 4. The
        // player starts on bridge 0 at y 206.
        nextBridgeY = BRIDGE_DST-20;
        bridgesCreated = 0;
        distanceToMoveEverything = 0;
        bridges.clear();
        for(int i = 0; i < 5; i++){
            bridges.add(new Bridge(bridgesCreated)); //create first Bridges
        }
        currentBridgeIndex = 0;
        currentBridge = getBridge(currentBridgeIndex);
        playerPos.set(WIDTH/2, currentBridge.posY + BRIDGE_PLAYER_OFFSET);
        onBridge = true;
        ascending = false;
        jumping = false;
        
        coinManager.clear();
    }

    Bridge getBridge(int index){
        // This is a linear search by index; it returns null when no bridge in the list has that
        // index.
        for(int i = 0; i < bridges.size; i++){
            Bridge bridge = bridges.get(i);
            if(bridge.index == index) return bridge;
        }
        return null;
    }

    @Override
    public void load(){
        g.app = this;
        g.m.setOrientation(true);
        // Instructions start fully shown, so play waits for the play button.
        instrAlpha = 1;
        instructions = true;
        
        loadAssets();
    }
    
    private void loadAssets(){
        // While this flag is set, update only polls the manager and returns.
        loadingAssets = true;
        
        Tools.setupLoadingScreen(g.pet);
        
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/impact.mp3", Sound.class);
    }
    
    private void updateAssets(){
        loadingProgress = manager.getProgress();
        // AssetManager.update returns true once every queued asset has finished loading; only then
        // are the regions and sound fetched.
        if(manager.update()){
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            impactS = manager.get("games/" + folder + "/impact.mp3", Sound.class);
            
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            carWheelR = atlas.findRegion("carWheel");
            bridgeR = atlas.findRegion("bridge");
            btnAscendR = atlas.findRegion("btnAscend");
            btnJumpR = atlas.findRegion("btnJump");

            Tools.loadArray(atlas, carR, "car");

            loadingAssets = false;
            onAssetsLoaded();
        }
    }
    
    private void onAssetsLoaded(){
        //Pet items
        Skeleton skel = g.pet.spine.getSkel();
        // The roller shoes are attached for this game; dispose clears both slots again.
        skel.findSlot("Shoe_Left").setAttachment(skel.getAttachment("Shoe_Left", "roller"));
        skel.findSlot("Shoe_Right").setAttachment(skel.getAttachment("Shoe_Right", "roller"));
        
        // The first layout is built here, so update's game branch runs only after assets exist.
        reset();
    }

    private void gameOver() {
        // Setting gameOver freezes update's game branch. The transition's listener later calls
        // reset, which clears it.
        gameOver = true;
        
        transition.start(0);
        g.pet.setAnimation("food_refuse", false);
        g.playSound(a.ouchS);
    }

    @Override
    public void dispose() {
        manager.clear();
        
        //Pet items
        Skeleton skel = g.pet.spine.getSkel();
        skel.findSlot("Shoe_Left").setAttachment(null);
        skel.findSlot("Shoe_Right").setAttachment(null);
    }

    class Bridge {
        float posY, origY;
        float swayDeg, swayAmplitude;
        boolean swaying;
        Car car;
        int index;

        /**
         * A bridge takes its Y from nextBridgeY. Indexes 0 and 1 never get a car, indexes 2 to 5
         * get one 60% of the time, and later ones 80%.
         */
        Bridge(int index) {
            this.index = index;
            posY =  nextBridgeY;
            origY = posY;
            nextBridgeY += BRIDGE_DST;
            boolean createCar = false;
            if(index > 1){
                if(index < 6) createCar = MathUtils.randomBoolean(.6f); //lower chance of car at start
                else createCar = MathUtils.randomBoolean(.8f); //higher chance of car after initial easy start
            }
            if(createCar){
                car = new Car(this);
            }
            bridgesCreated++;
        }

        void update() {
            if(car != null){
                car.update();
            }
            
            if(swaying) {
                // Sway advances 720 degrees per second, so one cycle takes 0.5 s. With amplitude
                // 20 the bridge dips 20 at 90° and rises 10 at 270°, because the second half uses
                // half the amplitude.
                swayDeg += delta * 60 * 12;
                if(swayDeg > 360){
                    swaying = false;
                    // Clamping to 360 leaves sin at zero, so posY settles exactly back on origY.
                    swayDeg = 360;
                }
                posY = origY + MathUtils.sinDeg(swayDeg) * -(swayDeg > 180 ? swayAmplitude / 2 : swayAmplitude);
            }
        }

        void draw() {
            m.drawTexture(bridgeR, WIDTH/2, posY);
            if(car != null) car.draw();
        }

        public void sway(float amplitude) {
            // A new sway is ignored until the current one ends, so repeated landings do not
            // restart it.
            if(swaying) return;
            swayDeg = 0;
            swayAmplitude = amplitude;
            swaying = true;
        }
    }

    class Car {
        final static float SPEED = 200f, EDGE_PADDING = 40;
        float posX, vel, wheelRot;
        float speedMult;
        boolean movingRight;
        Rectangle bounds = new Rectangle(0, 0, 60, 40);
        Bridge bridge;
        int type;

        Car(Bridge bridge) {
            this.bridge = bridge;
            type = MathUtils.random(carR.length-1);
            speedMult = MathUtils.random(.45f, 1);
            // The start position lies between x 40 and 440, inside the turning points used in
            // update.
            posX = MathUtils.random(EDGE_PADDING, WIDTH-EDGE_PADDING);
            updateBounds();
        }

        void updateBounds(){
            bounds.x = posX - bounds.width/2;
            bounds.y = bridge.posY + 20;
        }

        void update() {
            // Within 90 units of either side the car slows in proportion to its distance from the
            // edge. At x 45, dstMult is 45/90 = 0.5; at x 435 it is (90-45)/90 = 0.5. The 0.1
            // floor keeps it moving.
            float dstMult = 1;
            //Car slows down near extreme edges
            if(posX < WIDTH*.1875f)
                dstMult = Math.max(.1f, posX / (WIDTH*.1875f)); //90/480
            else if(posX > WIDTH*.8125f)
                dstMult = Math.max(.1f, (WIDTH*.1875f-(posX-WIDTH*.8125f)) / (WIDTH*.1875f)); //90/480
            
            vel = delta*SPEED*(movingRight ? 1 : -1)*speedMult*dstMult;
            posX += vel;
            updateBounds();
            // The wheels turn at twice the distance moved, opposite in sign to the velocity.
            wheelRot -= vel*2;
            if(posX >= WIDTH-EDGE_PADDING) movingRight = false;
            else if(posX <= EDGE_PADDING) movingRight = true;
            
            // Each car tests its own box against the player circle every frame, so any contact
            // ends the run.
            if(Intersector.overlaps(playerBounds, bounds)){
                gameOver();
            }
        }

        void draw() {
            m.drawTexture(carR[type], posX, 22+(bridge.posY+30), vel < 0, false, .7f, 0);
            m.drawTexture(carWheelR, posX-25, bridge.posY+30, .8f, wheelRot);
            m.drawTexture(carWheelR, posX+25, bridge.posY+30, .8f, wheelRot);
        }
    }

    //Default required methods ////////////////////////////////////////////////
    
    TransitionListener listener = new TransitionListener(){
        @Override
        public void transitionDone(int state){
            // Every transition end rebuilds the level, which is also what clears gameOver.
            reset();
        }
    };

    void drawDefaultUI(){
        // The exit button fades in as the instructions fade out.
        float alpha = 1-instrAlpha;
        
        b.setColor(1f, 1f, 1f, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        
        b.setColor(1f, 1f, 1f, 1f);

        g.drawCoins(-2, 165);
    }
    
    void drawInstructions(){
        // Drawing is skipped once fully hidden; otherwise the panel scales as well as fades with
        // instrAlpha.
        if(instrAlpha == 0) return;
        
        b.setColor(1f, 1f, 1f, instrAlpha);
        b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, 
            a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR),
            instrAlpha, instrAlpha, 0);
        b.setColor(1f, 1f, 1f, 1f);
    }
    
    private void drawGameOver(){
        // This runs after the main batch has ended, so the Game Over text opens its own batch and
        // is drawn above the transition.
        transition.draw();
        
        if(gameOver){
            b.begin();
            a.font.setColor(1f, 1f, 1f, 1f);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
    }
    
}
