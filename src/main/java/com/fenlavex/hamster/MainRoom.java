/*
 * Manages a four-room home screen: it keeps the chosen furniture id for each room, loads and frees
 * the matching textures, and slides between neighbouring rooms through a corridor. Gestures and
 * touches on four circular buttons call changeRoom, which loads the corridor and the target room's
 * textures and starts a three-second tween. On completion, onRoomChanged frees the old room and
 * makes the target current. While the tween runs, draw, drawInFront and drawFrontWall read the
 * same roomTween value, so both rooms and the corridor stay aligned. Furniture ids and a gift
 * timer are persisted through prefs; per-room state is delegated to the Kitchen, Bathroom, Bedroom
 * and Gym objects.
 */
package com.fenlavex.hamster;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

public class MainRoom extends BaseClass{
    
    //  Rooms
    public static final int KITCHEN = 0;
    /**
     * Room ids are in left-to-right order, so fling steps by plus or minus one and draw picks a
     * slide direction by comparing ids.
     */
    public static final int BATHROOM = 1;
    public static final int BEDROOM = 2;
    public static final int GYM = 3;
    
    /**
     * Passed as an id to setInterior to reload a texture without changing the stored choice.
     */
    static final int UNCHANGED = -1;
    
    //  Furniture Indices
    //  kitchen
    public static final int FLOOR = 0, WALL = 1, FURN0 = 2, FURN1 = 3, FURN2 = 4, FURN3 = 5;
    /**
     * Item indices are shared slots reused per room; index 0 and 1 are always floor and wall.
     */
    public static final int FRIDGE = FURN0, STOVE = FURN1, CABINETS = FURN2, FAN = FURN3;
    
    //  bathroom
    public static final int SINK = FURN0, TOILET = FURN1, WASHER = FURN2, WASHER_ON = FURN3;
    
    //  bedroom
    public static final int LEFT = FURN0, RIGHT = FURN1, SHEETS = FURN2, LAMP = FURN3;
    /**
     * Only the bedroom has slots past FURN3, which is why its arrays hold eight entries.
     */
    public static final int DECORATION = 6;
    /**
     * LAMP_ON, like WASHER_ON, is not chosen on its own; loadTexture loads it with the same id as
     * LAMP or WASHER.
     */
    public static final int LAMP_ON = 7;
    
    //  gym
    public static final int BALL = FURN0, MIRROR = FURN1, WALL_BARS = FURN2, TREADMILL = FURN3;
    
    public static final float RANDOM_EVENT_Y = 400f;
    
    //  Save prep
    static final String savePrep = "mainroom_";
    
    Texture wallT, corridorT;
    TextureRegion wallR, corridorR;
    /**
     * Counts down by delta in update only while no shop or app window pauses the room.
     */
    public float randomEventT = 50f;
    Texture[] kitchenT = new Texture[6];
    Texture[] bathroomT = new Texture[6];
    Texture[] bedroomT = new Texture[8];
    Texture[] gymT = new Texture[6];
    Texture[] corridorDecorationT = new Texture[6];
    /**
     * Indexed by room id, so the order must match KITCHEN, BATHROOM, BEDROOM, GYM.
     */
    Texture[][] interiorT = {kitchenT,bathroomT,bedroomT,gymT};    
    
    TextureRegion[] kitchenR = new TextureRegion[6];
    TextureRegion[] bathroomR = new TextureRegion[6];
    TextureRegion[] bedroomR = new TextureRegion[8];
    TextureRegion[] gymR = new TextureRegion[6];
    TextureRegion[][] interiorR = {kitchenR,bathroomR,bedroomR,gymR};
    
    static final float GIFT_CD = 43200;
    /**
     * Seconds accumulated in updateAlways and elapseTime, and saved under "mainroom_giftT".
     */
    public float giftT;
    
    public Kitchen kitchen;
    public Bathroom bathroom;
    public Bedroom bedroom;
    public Gym gym;
    
    /**
     * Number of stored choices per room. Bathroom has 5 and bedroom 7 because WASHER_ON and
     * LAMP_ON take no choice of their own, though the texture arrays have 6 and 8 slots.
     */
    public static final int[] INTERIOR_SIZE = {6,5,7,6};
    
    /**
     * Each path gets the item id and ".png" appended in loadTexture.
     */
    String[] pathKitchen = {"kitchen_floor/floor","kitchen_wall/wall","kitchen_fridge/fridge","kitchen_stove/stove","kitchen_cabinets/cabinets","kitchen_fan/fan"};    
    String[] pathBathroom = {"bathroom_floor/floor","bathroom_wall/wall","bathroom_sink/sink","bathroom_toilet/toilet","bathroom_washer/washer","bathroom_washer/washerOn"};
    String[] pathBedroom = {"bedroom_floor/floor","bedroom_wall/wall","bedroom_left/left","bedroom_right/right","bedroom_sheets/sheets","bedroom_lamp/lamp","bedroom_decoration/decoration","bedroom_lamp/lampOn"};
    String[] pathGym = {"gym_floor/floor","gym_wall/wall","gym_ball/ball","gym_mirror/mirror","gym_wall_bars/wall_bars","gym_treadmill/treadmill"};
    String[][] txtPath = {pathKitchen,pathBathroom,pathBedroom,pathGym};
    
    public static final String[] EVENT_NAMES = {"bird0", "bird1", "joy0","joy1","meep0","meep1"};
    /**
     * Minimum level at which the corridor decoration of the same index is drawn; the arrays below
     * share that index.
     */
    int[] lvlReq = {2,3,4,6,9,12};
    float[] corridorX = {95,0,139,21,371,288};
    float[] corridorY = {215,262,365,459,260,367};
    String[] corridorPath = {"table","plant_left","toy_car","paintings","plant_right","frame"};
    
    /**
     * roomWithEvent is not read or written in this class.
     */
    public int room, newRoom, roomWithEvent;
    /**
     * Id of the item in the current room before a shop preview, used by restoreOriginal and
     * isItemEquipped.
     */
    int original;
    /**
     * Chosen id for each item slot, sized by INTERIOR_SIZE.
     */
    public int[][] interior = {new int[6],new int[5],new int[7],new int[6]};
    
    public boolean changingRoom;
    
    /**
     * Goes from 0 to -1 when moving to a higher room id, or to 1 for a lower one, and is reset to
     * 0 at the end.
     */
    Tweenable roomTween = new Tweenable();
    
    /**
     * Four buttons of radius 39 on one row, 93 units apart, tested in virtual coordinates by
     * checkForRoomChange.
     */
    Circle kitchenBounds = new Circle(150,86,39);
    Circle bathroomBounds = new Circle(243,86,39);
    Circle bedroomBounds = new Circle(336,86,39);
    Circle gymBounds = new Circle(429,86,39);
    
    SpineObject hand,randomEvent;
    
    boolean handVisible;
    public boolean introduction;
    
    
    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter(){
        // Speed in virtual units per second after scaling by Tools.Sx.
        static final float FLING_THRESHOLD = 1200;
        // A window or overlay was up when the finger went down: its tap, and the one that closes it, is not the room's.
        boolean overlayAtTouchDown;
        
        @Override
        public boolean touchDown(float x, float y, int pointer, int button){
            overlayAtTouchDown = g.overlayUp();
            return false;
        }
        
        @Override
        public boolean tap(float x, float y, int count, int button){
            // Either check alone lets through a tap that opened or closed an overlay.
            if (overlayAtTouchDown || g.overlayUp()) return false;
            x /= Tools.Sx;
            y /= Tools.Sy;
            // Screen y grows downward, so it is flipped into the 800-unit-high virtual space; only
            // the gym uses the position.
            y = 800 - y;
            
            switch (room){
                case KITCHEN: kitchen.tap(); break;
                case BATHROOM: bathroom.tap(); break;
                case BEDROOM: bedroom.tap(); break;
                case GYM: gym.tap(x,y);
            }
            
            return false;
        }
        
        @Override
        public boolean fling(float velocityX, float velocityY, int button){
            if (overlayAtTouchDown || g.overlayUp()) return false;
            velocityX /= Tools.Sx;
            // A leftward swipe (negative velocity) moves to the next room. At the gym the target
            // clamps to the current room, and changeRoom ignores it.
            if (velocityX < -FLING_THRESHOLD){
                int nextRoom = room + 1;
                if (nextRoom > GYM) nextRoom = GYM;
                changeRoom(nextRoom,true);
            }
            else if (velocityX > FLING_THRESHOLD){
                int nextRoom = room - 1;
                if (nextRoom < KITCHEN) nextRoom = KITCHEN;
                changeRoom(nextRoom,true);
            }
            return false;
        }
    };
    
    GestureDetector detector;
    
    MainRoom(Game game){
        super(game);
        
        kitchen = new Kitchen(game);
        bathroom = new Bathroom(game);
        bedroom = new Bedroom(game);
        gym = new Gym(game);
        hand = new SpineObject(game,a.tutorialD,"push");
        hand.setPosition(95,455);
        randomEvent = new SpineObject(game,a.randomEventD);
        randomEvent.setPosition(240,238);
        
        detector = new GestureDetector(this.gestureAdapter);
        
        // Must run before loadTextures, since texture file names use the loaded interior ids.
        loadData();
        if (!m.introduction) {  
            loadTextures(0);
            setInputProcessor();
        }
    }
    
    public void updateAlways(float elapsed){
        // Runs even when update returns early, so these timers keep counting behind the shop or
        // menus.
        bathroom.poopT += elapsed;
        giftT += elapsed;
        bathroom.updateAlways(elapsed);
    }
    
    /**
     * Converts offline minutes to seconds for the same timers that updateAlways advances.
     */
    public void elapseTime(int mins){
        giftT += mins*60;
        bathroom.poopT += mins*60;
    }
    
    private void loadData(){
        giftT = prefs.getFloat(savePrep + "giftT");
        for (int i = 0; i < 4; i++){
            for (int j = 0; j < INTERIOR_SIZE[i]; j++){
                // Keys concatenate room and item, e.g. room 2 item 6 gives "interior26". The
                // default is the first free item when nothing is saved.
                interior[i][j] = prefs.getInteger("interior" + i + j, getInitialInterior(i,j));
            }
        }
        kitchen.loadData();
        bathroom.loadData();
    }
    
    private int getInitialInterior(int room, int item){
        // Returns the first item index whose price is 0. For prices {50,0,0} it returns 1, and 0
        // when none is free.
        int len = Prices.MAIN_ROOM[room][item].length;
        for (int i = 0; i < len; i ++){
            if (Prices.MAIN_ROOM[room][item][i] == 0) return i;
        }
        return 0;
    }
    
    public void saveData(){
        prefs.putFloat(savePrep + "giftT", giftT);
        for (int i = 0; i < 4; i++){
            for (int j = 0; j < INTERIOR_SIZE[i]; j++){
                prefs.putInteger("interior" + i + j, interior[i][j]);
            }
        }
        kitchen.saveData();
        bathroom.saveData();
    }
    
    void update(float delta){
        // Copies this frame's touch state so the room objects and checkForRoomChange read the same
        // values.
        this.delta = delta;
        x = m.x; y = m.y;
        justTouched = m.justTouched; 
        isTouched = m.isTouched;
        
        // While the shop or an app window is up, the timer, intro and room logic all freeze.
        if (g.roomShop.active) return;
        if (g.menu.appWindowTween.getValue() > 0) return;
        randomEventT -= delta;
        updateIntro();
        switch (room){
            case KITCHEN: kitchen.update(delta); break;
            case BATHROOM: bathroom.update(delta); break;
            case BEDROOM: bedroom.update(delta); break;
            case GYM: gym.update(delta);break;
        }
        // Room buttons work only when the stats bar is fully shown and not animating.
        if (g.stats.tweenActive || !g.stats.statsVisible) return;
        checkForRoomChange();
    }
    
    private void updateIntro(){
        if (!introduction) return;
        hand.update(delta);
        // The first touch after the transition ends the introduction, restores a faster transition
        // speed, and toggles coins and stats back.
        if (justTouched && !g.appTransition.active()){
            handVisible = false;
            hand.clearAnimations();
            introduction = false;
            g.appTransition.setSpeed(5);
            g.toggleCoins();
            g.stats.toggle();
        }
    }
    
    private void checkForRoomChange(){
        if (!justTouched) return;
        
        // The else chain stops at the first button hit; the circles do not overlap.
        if (kitchenBounds.contains(x,y)) changeRoom(KITCHEN,false);
        else if (bathroomBounds.contains(x,y)) changeRoom(BATHROOM,false);
        else if (bedroomBounds.contains(x,y)) changeRoom(BEDROOM,false);
        else if (gymBounds.contains(x,y)) changeRoom(GYM,false);
    }
    
    private boolean changeRoom(int newRoom, boolean silent){
        // Blocks double starts: the textures loaded below are freed only once, in onRoomChanged.
        if (room == newRoom) return false;
        if (changingRoom) return false;
        
        //Can't leave while the washer, the fridge or the toilet is in use
        if (bathroom.washerActive() || kitchen.fridgeActive() || bathroom.toilet) return false;
        if (!silent) g.playSound(a.menuButton1S);
        changingRoom = true;
        
        // Leave hooks run while room still holds the old id.
        if (room == BEDROOM){
            bedroom.onLeaveRoom();
        }
        if (room == BATHROOM) {
            bathroom.onLeaveRoom();
        }
        
        if (room == GYM) gym.onLeaveRoom();
        
        g.menu.forceCloseMenu();
        this.newRoom = newRoom;
        // The corridor and the new room are loaded before the tween so both can be drawn during
        // the slide.
        loadCorridor(true);
        loadTextures(newRoom);
        if (room == BEDROOM || room == GYM) {
            g.pet.setAnimation(MathUtils.randomBoolean() ? "jump_mouth2":"jump_mouth1",false);
            g.mainRoom.bedroom.leaving();
            g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)]);
        }
        else {
            g.pet.setAnimation("walk",true);
            g.playSound(a.changeRoomS);
        }
        // Animates the tween to -1 or 1 over 3 seconds at constant speed; only the COMPLETE event
        // finishes the change.
        Tween.to(roomTween,0,3f).target(newRoom > room ? -1 : 1).ease(TweenEquations.easeNone)
                .setCallback(new TweenCallback(){
            @Override
            public void onEvent(int i, BaseTween<?> bt){
                if (i == TweenCallback.COMPLETE) onRoomChanged();
            }
        }).start(m.tweenManager);
        // Returns true only when a transition was started.
        return true;
    }
    
    private void loadCorridor(boolean load){
        if (load){
            corridorT = new Texture("main_room/corridor/background.png");
            // Region sizes are in pixels: full 480x800 for the corridor and a 17-pixel-wide strip
            // for each wall.
            corridorR = new TextureRegion(corridorT,480,800);
            
            wallT = new Texture("main_room/corridor/walls.png");
            wallR = new TextureRegion(wallT,17,800);
            
            for (int i = 0; i < corridorDecorationT.length; i++){
                corridorDecorationT[i] = new Texture("main_room/corridor/" + corridorPath[i] + ".png");
            }
        }
        else {
            // Assumes a prior load call; changeRoom and onRoomChanged pair these calls one to one.
            corridorT.dispose(); wallT.dispose();
            for (int i = 0; i < corridorDecorationT.length; i++){
                corridorDecorationT[i].dispose();
            }
        }
    }
    
    private void onRoomChanged(){
        changingRoom = false;
        randomEvent.clearAnimations();
        
        g.pet.setShadowAlpha(1);
        // Resetting to 0 before room takes the new id puts the new room at offset 0 rather than
        // one screen away.
        roomTween.setValue(0);
        g.pet.setIdle();
        loadCorridor(false);
        // Must run before room = newRoom, or the new room's textures would be freed instead of the
        // old ones.
        disposeOld(room);
        room = newRoom;
        if (room == BEDROOM) bedroom.landed();
        else if (room == BATHROOM) bathroom.onRoomLoaded();
    }
    
    public void draw(){
        // Offset of the current room. For example, at tween value -0.5, offX = -480, the next room is
        // drawn at 480 and the corridor at 0.
        float offX = roomTween.getValue() * 960;
        switch (room){
            case KITCHEN: kitchen.draw(offX,interiorR[KITCHEN]); break;
            case BATHROOM: bathroom.draw(offX,interiorR[BATHROOM]); break;
            case BEDROOM: bedroom.draw(offX,interiorR[BEDROOM]); break;
            case GYM: gym.draw(offX,interiorR[GYM]); break;
        }
        
        if (changingRoom){
            boolean isRight = newRoom > room;
            // The target room sits one 960-wide step beyond the current one, with the 480-wide
            // corridor between them.
            float next = offX + (isRight ? 960 : -960);
            switch (newRoom){
                case KITCHEN: kitchen.draw(next,interiorR[KITCHEN]); break;
                case BATHROOM: bathroom.draw(next,interiorR[BATHROOM]); break;
                case BEDROOM: bedroom.draw(next,interiorR[BEDROOM]); break;
                case GYM: gym.draw(next,interiorR[GYM]); break;
            }
            drawCorridor(offX,isRight);
        }
        
    }
    
    private void drawCorridor(float x, boolean isRight){
        // The corridor starts right after the current room (x+480) or just before it (x-480).
        b.draw(corridorR,x + (isRight ? 480 : -480),0);
        for (int i = 0; i < corridorDecorationT.length; i++){
            // Decorations unlock by level; at level 4 the first three (needing 2, 3 and 4) are
            // shown.
            if (g.stats.level >= lvlReq[i]) 
                b.draw(corridorDecorationT[i],x + (isRight ? 480 : -480) + corridorX[i],corridorY[i]);
        }
    }
    
    public void drawFrontWall(){
        float offX = roomTween.getValue() * 960;
        if (changingRoom){
            boolean isRight = newRoom > room;
            // Walls go at both corridor edges: the left edge, and 960-17=943 so the right strip
            // ends flush with the corridor; going left this gives -480 and -17.
            b.draw(wallR,offX + (isRight ? 480 : -480),0);
            b.draw(wallR,offX + (isRight ? 943 : -17),0);
        }
    }
    
    void drawInFront(){
        float offX = roomTween.getValue() * 960f;
        switch(room){
            case KITCHEN: kitchen.drawInFront(offX); break;
            case BATHROOM: bathroom.drawInFront(offX); break;
            case BEDROOM: bedroom.drawInFront(offX,interiorR[BEDROOM]); break;
            // The gym draws only its ball region in front of the pet.
            case GYM: gym.drawInFront(offX,interiorR[GYM][BALL]); break;
        }
        if (changingRoom){
            boolean goRight = newRoom > room;
            switch (newRoom){
                case KITCHEN: kitchen.drawInFront(offX + (goRight ? 960 : -960)); break;
                case BATHROOM: bathroom.drawInFront(offX + (goRight ? 960 : -960)); break;
                case BEDROOM: bedroom.drawInFront(offX + (goRight ? 960 : -960),interiorR[BEDROOM]); break;
                case GYM: gym.drawInFront(offX + (goRight ? 960 : -960),interiorR[GYM][BALL]); break;
            }
        }
        
        // The tutorial hand is hidden while the transition is active.
        if (handVisible && !g.appTransition.active()) hand.draw();
        drawFrontWall();
    }
    
    public void disposeAll(){
        // Uses the full texture array sizes, so WASHER_ON and LAMP_ON are freed too.
        int[] size = {6,6,8,6};
        for (int i = 0; i < 4; i++){
            for (int j = 0; j < size[i]; j++){
                if (interiorT[i][j] != null) interiorT[i][j].dispose();
            }
        }
    }
    
    public void disposeOld(int room){
        int[] size = {6,6,8,6};
        // Pairs with loadRoomExtra(0) in loadTextures for the bedroom.
        if (room == BEDROOM) a.loadRoomExtra(UNCHANGED);
        for (int i = 0; i < size[room]; i++){
            if (interiorT[room][i] != null) interiorT[room][i].dispose();
        }
    }
    
    /**
     * Loops over chosen slots only; companion textures come from loadTexture.
     */
    public void loadTextures(int room){
        for (int i = 0; i < INTERIOR_SIZE[room]; i++){
            if (txtPath[room][i] != null) loadTexture(room,i);
            else break;
        }
        if (room == BEDROOM) a.loadRoomExtra(0);
    }
    
    public void loadTexture(int room, int item){
        if (interiorT[room][item] != null) interiorT[room][item].dispose();
        // File name is path plus id, e.g. kitchen fridge id 3 gives
        // "main_room/kitchen_fridge/fridge3.png". The previous texture is freed first so reloading
        // during a preview does not keep old ones allocated.
        interiorT[room][item] = new Texture("main_room/" + txtPath[room][item] + interior[room][item] + ".png");
        interiorR[room][item] = new TextureRegion(interiorT[room][item]);
        if (room == BATHROOM && item == WASHER){
            if (interiorT[room][WASHER_ON] != null) interiorT[room][WASHER_ON].dispose();
            // The companion uses the washer's id, so the on-state always matches the chosen
            // washer.
            interiorT[room][WASHER_ON] = new Texture("main_room/" + txtPath[room][WASHER_ON] + interior[room][item] + ".png");
            interiorR[room][WASHER_ON] = new TextureRegion(interiorT[room][WASHER_ON]);
        }
        else if (room == BEDROOM && item == LAMP){
            if (interiorT[room][LAMP_ON] != null) interiorT[room][LAMP_ON].dispose();
            interiorT[room][LAMP_ON] = new Texture("main_room/" + txtPath[room][LAMP_ON] + interior[room][item] + ".png");
            interiorR[room][LAMP_ON] = new TextureRegion(interiorT[room][LAMP_ON]);
        }
    }
    
    public void setInputProcessor(){
        // Skipped while an app window is open so the room's gestures do not take input from it.
        if (g.menu == null || !g.menu.appWindowOpen) Gdx.input.setInputProcessor(detector);
    }
    
    public void saveOriginalItem(int item){
       // Applies to the current room only; call before previewing other ids.
       original = interior[room][item];
    }
    
    public void restoreOriginal(int item){
        // Writes back the saved id and reloads the texture so the preview disappears.
        interior[room][item] = original;
        for (int i = 0; i < 6; i++){
            setInterior(item,UNCHANGED);
        }
    }
    
    public void setInterior(int item, int id){
        // UNCHANGED keeps the stored id but still reloads, which restoreOriginal relies on.
        if (id != UNCHANGED) interior[room][item] = id;
        loadTexture(room,item);
    }
    
    public void activate(){
        kitchen.fixFoodOrigin();
        bedroom.fixSleeping();
        setInputProcessor();
        // Reloads the current room's textures when the room becomes active.
        loadTextures(room);
    }

    public void setOriginal(int item) {
        original = interior[room][item];
        // Also aligns the shop's selection with the equipped item.
        g.roomShop.currentIndex = g.roomShop.getOrderFromItem(original);
    }
    
    public boolean isItemEquipped(int item) {
        // Compares against the id saved by saveOriginalItem or setOriginal, not the live interior
        // value.
        return original == item;
    }
    
    public void continueIntroduction(){
        introduction = true;
        // Sets the bedroom directly without a slide; the slow transition speed lasts until
        // updateIntro resets it to 5.
        room = BEDROOM;
        g.appTransition.setSpeed(0.75f);
        bedroom.continueIntroduction();
        
        g.coinTween.setValue(1);
        g.stats.tween.setValue(1);
        handVisible = true;
        g.coinsVisible = false;
        g.stats.statsVisible = false;
        
    }
}
