/*
 * Loads and holds the game's textures, atlas regions, Spine skeleton data, sounds and music, and
 * drives a loading screen while they stream in. The constructor builds the loading animation and
 * progress bar directly, then queues everything else on an AssetManager. update() is meant to run
 * each frame: it draws the loading screen and advances the manager. When the manager reports
 * completion, update runs createTextures once, which copies the queued assets into public fields
 * and chains into createSounds and createPetSounds. Until done becomes true those fields are null.
 * Music, the rate prompt, room extras and menu window textures are created and disposed on demand
 * outside the manager, with int codes choosing what to load or free.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.hamster.Main;
import com.fenlavex.hamster.Menu;
import com.fenlavex.utils.shop.Prices;

public class Assets {
    /**
     * Codes for loadWindowTexture: IAP and SETTINGS choose which window texture to build, and
     * UNLOAD frees it; UNLOAD has the same value, -1, as DISPOSE below.
     */
    public static final int IAP = 1;
    public static final int UNLOAD = -1;
    public static final int SETTINGS = 0;

    public TextureRegion scoreR;
    public TextureRegion fridgeShelfR;
    public TextureRegion glassBkR;
    public TextureRegion moveRightR;
    public TextureRegion moveLeftR;
    public TextureRegion moveUpR;
    public TextureRegion moveDownR;
    public TextureRegion menuWindowR;
    public TextureRegion spongeR;
    public TextureRegion expEndR;
    /**
     * Filled by loadArray from regions pastry0 to pastry9. It is declared before foodR, so the
     * array already exists when the foodR initializer runs.
     */
    public TextureRegion pastryR[] = new TextureRegion[10];
    public Texture fontT;
    public BitmapFont font;
    public TextureRegion fridgePriceR;
    public TextureRegion settingsOffR;
    public TextureRegion settingsOnR;
    public TextureRegion menuCloseR;
    public TextureRegion menuOpenR;
    public TextureRegion whiteR;
    public Texture whiteT;
    public Texture blackT;
    public TextureRegion blackR;
    public TextureRegion starR;
    public TextureRegion lvlBkR;
    /**
     * Four textures, stats/statFront0.png to statFront3.png. The constructor's queue loop and
     * createTextures both iterate over this length, so resizing the array changes which files are
     * requested.
     */
    public Texture statT[] = new Texture[4];
    public TextureRegion coinR[] = new TextureRegion[20];
    public TextureRegion statsBkR[] = new TextureRegion[4];
    public TextureRegion coinBkR;
    public TextureRegion appCategoriesR;
    public TextureRegion appCategoriesHighlightR;
    public TextureRegion ratePromptR;
    public Texture ratePromptT;

    public TextureRegion miniGameProgressBarR;
    public TextureRegion miniGameProgressR;

    public Texture loadingBarT;
    TextureAtlas loadingA;
    public TextureRegion loading_gearR;
    public TextureRegion loading_shadowR;
    public TextureRegion loading_barR;
    public TextureRegion loading_bkR;
    public TextureRegion arrowLeftR;
    public TextureRegion arrowRightR;
    public TextureRegion emptySlotR;
    public TextureRegion newR;
    public TextureRegion showerR;
    public TextureRegion waterDropR;
    public TextureRegion flyR[] = new TextureRegion[2];
    public TextureRegion pvpConnectR;
    public TextureRegion pvpQuickmatchR;
    public TextureRegion pvpLeaderboardsR;
    public Texture fridgeT;
    public TextureRegion fridgeR;
    /**
     * Its length follows Prices.FOOD.length, so the atlas needs one region food0, food1 and so on
     * per entry. findRegion returns null for a missing name, so an absent region leaves a null
     * slot.
     */
    public TextureRegion fridgeFoodR[] = new TextureRegion[Prices.FOOD.length];
    public TextureRegion menuButtonR[] = new TextureRegion[5];
    /**
     * Sized as the total of four Menu order arrays and filled from gameIcon0 upward as one
     * contiguous range.
     */
    public TextureRegion gameIconR[] = new TextureRegion[Menu.actionOrder.length + Menu.arcadeOrder.length + Menu.puzzleOrder.length +
    Menu.vehicleOrder.length];
    public Texture bedT;
    public TextureRegion bedR;


    public TextureRegion petShadowR;

    public TextureRegion wallBkR;
    public TextureRegion wallFrontR;
    public TextureRegion statsParticleR;

    public TextureRegion gameRecordR;
    public TextureRegion button_restartR;
    public TextureRegion bubbleR;
    public TextureRegion cloudR;
    public TextureRegion poopR;
    public TextureRegion bucketR;
    public TextureRegion button_returnR;
    public TextureRegion button_menuR;
    public TextureRegion plateR;
    public SkeletonData moyD;
    public SkeletonData tutorialD;
    public SkeletonData gameRewardD;
    public SkeletonData giftD;
    public SkeletonData micD;
    public SkeletonData dreamD;
    public SkeletonData randomEventD;
    public TextureRegion expBarR;
    public TextureRegion expBkR;
    public TextureRegion shopPurchaseBkR;
    public TextureRegion shopVideoBkR;
    public TextureRegion breadcrumbR;
    public TextureRegion shopCoinR;
    public TextureRegion button_shopR;
    public TextureRegion shopEquippedR;
    public TextureRegion shopUnequippedR;
    public TextureRegion shopLockedR;
    public TextureRegion shopLockR;
    public TextureRegion bedroomShopR[] = new TextureRegion[7];
    public TextureRegion bathroomShopR[] = new TextureRegion[5];
    public TextureRegion kitchenShopR[] = new TextureRegion[6];
    public TextureRegion gymShopR[] = new TextureRegion[6];
    /**
     * Holds the same array objects as the per-room fields, not copies, in the order kitchen,
     * bathroom, bedroom, gym. Because loadArray fills those arrays in place, the loaded regions
     * appear here after createTextures without rebuilding this table.
     */
    public TextureRegion mainRoomShopR[][] = new TextureRegion[][] {kitchenShopR, bathroomShopR, bedroomShopR, gymShopR};
    /**
     * Row 0 is fridgeFoodR and row 1 is pastryR, shared by reference in the same way as
     * mainRoomShopR.
     */
    public TextureRegion foodR[][] = new TextureRegion[][] {fridgeFoodR, pastryR};
    public TextureRegion glassR;
    public TextureRegion brushR;
    public TextureRegion brushBubbleR;
    public TextureRegion brushIdleR;
    /**
     * Sized as the recreation and casual order lengths combined, and filled from regions room0
     * upward.
     */
    public TextureRegion roomIconR[] = new TextureRegion[Menu.recreationOrder.length + Menu.casualOrder.length];

    public Sound eatS;
    public Sound coinS;
    public Sound timberFallS;
    public Sound changeRoomS;
    /**
     * Becomes true once update has seen the manager finish and createTextures has run; until then
     * every field assigned there is still null.
     */
    public boolean done;
    public Sound ouchS;
    public Sound soap_bubblesS;
    public Sound rimS;
    public Sound basketball_netS;
    public Sound[] basketS = new Sound[3];
    public Sound[] throwS = new Sound[3];
    public Sound[] boingS = new Sound[4];
    public Sound stickers_normalS;
    public Sound roomConnectS;
    public Sound slideS;
    public Sound fridgeCloseS;
    public Sound fridgeOpenS;
    public Sound knockOnGlassS;
    public Sound levelUpS;
    public Sound lightSwitchS;
    public Sound menuButtonS;
    public Sound menuButton1S;
    public Sound openGiftS;
    public Sound purchaseS;
    public Sound showerS;
    public Sound washingMachineS;
    public Sound swoshS;
    public Sound washerCompleteS;
    public Sound glad_food_refuseS;
    public Sound glad_poked0S;
    public Sound glad_poked1S;
    public Sound glad_poked2S;
    public Sound glad_poked3S;
    public Sound glad_poked4S;
    public Sound glad_special0S;
    public Sound glad_special1_1S;
    public Sound glad_special2S;
    public Sound glad_special3S;
    public Sound glad_special4S;
    public Sound glad_special5S;
    public Sound neutral_food_refuseS;
    public Sound neutral_poked0S;
    public Sound neutral_poked2S;
    public Sound neutral_poked3S;
    public Sound neutral_special0S;
    public Sound sad_food_refuseS;
    public Sound sad_poked0S;
    public Sound sad_poked1S;
    public Sound sad_poked2S;
    public Sound sad_special0S;
    public Sound sad_special3S;
    public Sound sad_special4S;
    public Sound sleep_idleS;
    public Sound blingS;
    public Sound intro_part2S;
    public Sound glad_special1S;
    public Sound lvlup_long0S;
    public Sound lvlup_long1S;
    public Sound sad_poked4S;
    public Sound sad_special5S;
    public Sound thudS;
    public Sound treadmillS;
    public Sound brush_teethS;
    public Sound blowS;
    public Sound fartS;
    public Sound peeS;
    /**
     * These lengths drive the loops in both loadPetSounds and createPetSounds, so the two methods
     * request and retrieve the same file set.
     */
    public Sound[] evolutionS = new Sound[5];
    public Sound[] jumpS = new Sound[3];
    public Sound[] levelupS = new Sound[4];

    float[] stripeX = new float[10];

    public Music mainMusic;
    public Music music;
    /**
     * Track number of the last main music started. It starts at 0, which is in mainMusicIDs, so
     * the first random pick in setMainMusic never chooses track 0.
     */
    int lastMainMusicIndex = 0;
    /**
     * Track numbers open to random choice; each maps to the file music/music<id>.mp3.
     */
    int[] mainMusicIDs = new int[] {0, 15, 16};

    Main m;
    SpriteBatch b;
    /**
     * Owns every asset queued in the constructor, loadSounds and loadPetSounds; textures and music
     * created with new elsewhere in this class are not tracked by it.
     */
    AssetManager manager;

    /**
     * The main atlas. It is assigned in createTextures and read by loadArray, so loadArray only
     * works after that assignment.
     */
    TextureAtlas items;

    static final float STRIPES = 10f;

    /**
     * Codes for loadRoomExtra: BED and FRIDGE load one texture each, and DISPOSE frees both.
     */
    public static final int BED = 0;
    public static final int FRIDGE = 1;
    public static final int DISPOSE = -1;
    /**
     * Animation shown while loading. It is built from loadingA, which is created directly rather
     * than through the manager so it can be drawn before the queued assets arrive.
     */
    SpineBasic loadingSpine;

    /**
     * Takes Main's SpriteBatch for drawing the loading screen. When the constructor returns, only
     * the loading atlas, bar texture and skeleton are ready; all other assets are merely queued,
     * and manager.get on those paths would throw until update reports completion.
     */
    public Assets(Main main) {
        this.m = main;
        b = main.b;
        //init
        manager = new AssetManager();

        // Created synchronously with new, so they are usable on the very first update call.
        loadingA = new TextureAtlas("loading/skeleton.atlas");
        loadingBarT = new Texture("extra/loadingBar.png");

        // Uses createSkeletonData with the atlas passed in, because getSkeletonData would look the
        // atlas up in the manager, where loading/skeleton.atlas is never queued.
        SkeletonData data = createSkeletonData(loadingA,"loading", 1);

        loadingSpine = new SpineBasic(data);
        loadingSpine.setPosition(244, 300);
        loadingSpine.setAnimation("title_idle", true);

        //load
        manager.load("font.png",Texture.class);
        // These load calls only queue paths; the files are read during later manager.update calls.
        // Each queued path must match the path passed to manager.get in createTextures.
        manager.load("extra/white.png",Texture.class);
        manager.load("extra/black.png",Texture.class);
        // With statT of length 4, this queues statFront0.png to statFront3.png.
        for(int i = 0;  i < statT.length; ++i) manager.load("stats/statFront"+i+".png",Texture.class);
        manager.load("items.atlas",TextureAtlas.class);
        // Only the Spine atlases are queued. The matching skeleton.json files are read straight
        // from internal files in getSkeletonData once the atlas is available.
        manager.load("pet/skeleton.atlas", TextureAtlas.class);
        manager.load("game_reward/skeleton.atlas", TextureAtlas.class);
        manager.load("tutorial/skeleton.atlas", TextureAtlas.class);
        manager.load("gift/skeleton.atlas", TextureAtlas.class);
        manager.load("mic/skeleton.atlas", TextureAtlas.class);
        manager.load("dream/skeleton.atlas", TextureAtlas.class);
        manager.load("event/skeleton.atlas", TextureAtlas.class);
        // Sound effects are queued after the textures and atlases, in the same manager queue.
        loadSounds();
    }

    /**
     * Queues the shared sound effects. Each path here has a matching manager.get in createSounds,
     * so adding a sound means editing both methods with the identical string.
     */
    private void loadSounds() {
        manager.load("sounds4/rim.mp3",Sound.class);

        manager.load("sounds4/basketball_net.mp3",Sound.class);
        // For example, basketS has length 3, so this queues basket0.mp3 to basket2.mp3; throw and
        // boing follow the same pattern.
        for(int i = 0; i < basketS.length; ++i) {
            manager.load("sounds4/basket"+i+".mp3",Sound.class);
        }
        for(int i = 0; i < throwS.length; ++i) {
            manager.load("sounds4/throw"+i+".mp3",Sound.class);
        }
        for (int i = 0; i < boingS.length; i++) {
            manager.load("sounds4/boing" + i + ".mp3", Sound.class);
        }
        manager.load("sounds3/ouch.mp3",Sound.class);
        manager.load("sounds2/timberFall.mp3",Sound.class);
        manager.load("sounds2/changeRoom.mp3",Sound.class);
        manager.load("sounds1/coin.mp3",Sound.class);
        manager.load("sounds/roomConnect.mp3",Sound.class);
        manager.load("sounds/eat.mp3",Sound.class);
        manager.load("sounds/soap_bubbles.mp3",Sound.class);
        manager.load("sounds/stickers_normal.mp3",Sound.class);
        manager.load("sounds/slide.mp3",Sound.class);

        manager.load("sounds5/fridgeClose.mp3",Sound.class);
        manager.load("sounds5/fridgeOpen.mp3",Sound.class);
        manager.load("sounds5/knockOnGlass.mp3",Sound.class);
        manager.load("sounds5/levelUp.mp3",Sound.class);
        manager.load("sounds5/lightSwitch.mp3",Sound.class);
        manager.load("sounds5/menuButton.mp3",Sound.class);
        manager.load("sounds5/menuButton1.mp3",Sound.class);
        manager.load("sounds5/openGift.mp3",Sound.class);
        manager.load("sounds5/purchase.mp3",Sound.class);
        manager.load("sounds5/shower.mp3",Sound.class);
        manager.load("sounds5/washingMachine.mp3",Sound.class);
        manager.load("sounds5/swosh.mp3",Sound.class);
        manager.load("sounds5/washerComplete.mp3",Sound.class);

        loadPetSounds();
    }

    /**
     * Queues the pet's voice and action sounds. It pairs path for path with createPetSounds, which
     * retrieves them after loading.
     */
    private void loadPetSounds() {
        //pet sounds
        manager.load("pet_sounds/glad_food_refuse.mp3",Sound.class);
        manager.load("pet_sounds/glad_poked0.mp3",Sound.class);
        manager.load("pet_sounds/glad_poked1.mp3",Sound.class);
        manager.load("pet_sounds/glad_poked2.mp3",Sound.class);
        manager.load("pet_sounds/glad_poked3.mp3",Sound.class);
        manager.load("pet_sounds/glad_poked4.mp3",Sound.class);
        manager.load("pet_sounds/glad_special0.mp3",Sound.class);
        manager.load("pet_sounds/glad_special1_1.mp3",Sound.class);
        manager.load("pet_sounds/glad_special2.mp3",Sound.class);
        manager.load("pet_sounds/glad_special3.mp3",Sound.class);
        manager.load("pet_sounds/glad_special4.mp3",Sound.class);
        manager.load("pet_sounds/glad_special5.mp3",Sound.class);
        manager.load("pet_sounds/neutral_food_refuse.mp3",Sound.class);
        manager.load("pet_sounds/neutral_poked0.mp3",Sound.class);
        manager.load("pet_sounds/neutral_poked2.mp3",Sound.class);
        manager.load("pet_sounds/neutral_poked3.mp3",Sound.class);
        manager.load("pet_sounds/neutral_special0.mp3",Sound.class);
        manager.load("pet_sounds/sad_food_refuse.mp3",Sound.class);
        manager.load("pet_sounds/sad_poked0.mp3",Sound.class);
        manager.load("pet_sounds/sad_poked1.mp3",Sound.class);
        manager.load("pet_sounds/sad_poked2.mp3",Sound.class);
        manager.load("pet_sounds/sad_special0.mp3",Sound.class);
        manager.load("pet_sounds/sad_special3.mp3",Sound.class);
        manager.load("pet_sounds/sad_special4.mp3",Sound.class);
        manager.load("pet_sounds/sleep_idle.mp3",Sound.class);
        manager.load("pet_sounds/bling.mp3",Sound.class);
        manager.load("pet_sounds/intro_part2.mp3",Sound.class);
        manager.load("pet_sounds/glad_special1.mp3",Sound.class);
        manager.load("pet_sounds/lvlup_long0.mp3",Sound.class);
        manager.load("pet_sounds/lvlup_long1.mp3",Sound.class);
        manager.load("pet_sounds/sad_poked4.mp3",Sound.class);
        manager.load("pet_sounds/sad_special5.mp3",Sound.class);
        manager.load("pet_sounds/thud.mp3",Sound.class);
        manager.load("pet_sounds/treadmill.mp3",Sound.class);
        manager.load("pet_sounds/brush_teeth.mp3",Sound.class);
        manager.load("pet_sounds/blow.mp3",Sound.class);
        manager.load("pet_sounds/fart.mp3",Sound.class);
        manager.load("pet_sounds/pee.mp3",Sound.class);

        for (int i = 0; i < evolutionS.length; i++) {
            manager.load("pet_sounds/evolution" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < jumpS.length; i++) {
            manager.load("pet_sounds/jump" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < levelupS.length; i++) {
            // levelupS comes from files named lvlup0 to lvlup3, not levelup, and is separate from
            // the lvlup_long files above.
            manager.load("pet_sounds/lvlup" + i + ".mp3", Sound.class);
        }
    }

    /**
     * Meant to be called every frame while loading. It draws first, then advances the animation by
     * the frame delta, then gives the manager a time slice. manager.update keeps returning true
     * after completion, so the done check stops createTextures from running again on later frames.
     */
    public void update() {
        drawLoading();
        loadingSpine.update(Gdx.graphics.getDeltaTime());
        if(manager.update() && !done) {
            createTextures();
            done = true;
        }
    }

    /**
     * Opens and closes its own batch pass, so it must not be called between another begin and end
     * on the same batch.
     */
    void drawLoading() {
        b.begin();


        loadingSpine.draw(b);
        // The bar is cropped rather than scaled: the source width is the texture width times
        // progress, truncated to int. With a 400-pixel-wide bar and progress 0.5, the left 200
        // pixels are drawn at (65, 137.2).
        b.draw(loadingBarT, 65, 137.2f, 0,0,(int) (loadingBarT.getWidth()*manager.getProgress()), loadingBarT.getHeight());
        b.end();
    }

    /**
     * Runs once, after the manager finishes; each manager.get here would throw if its asset had
     * not been queued and loaded. It ends by calling createSounds, which in turn calls
     * createPetSounds.
     */
    void createTextures() {
        //init
        fontT = manager.get("font.png", Texture.class);
        fontT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The font page is the top-left 512 by 512 area of font.png. The glyph layout comes from
        // font.fnt, read directly from internal files rather than through the manager.
        TextureRegion fontR = new TextureRegion(fontT, 512, 512);
        font = new BitmapFont(Gdx.files.internal("font.fnt"),fontR, false);
        // Markup lets drawn strings carry color tags in square brackets.
        font.getData().markupEnabled = true;

        whiteT = manager.get("extra/white.png", Texture.class);
        // whiteR and blackR each cover the top-left 2 by 2 pixels of their texture.
        whiteR = new TextureRegion(whiteT, 2, 2);
        blackT = manager.get("extra/black.png", Texture.class);
        blackR = new TextureRegion(blackT, 2, 2);
        for(int i = 0; i < statT.length; ++i) {
            statT[i] = manager.get("stats/statFront"+i+".png", Texture.class);
        }

        // findRegion returns null for a name the atlas lacks, so a misspelled region leaves its
        // field null without failing here.
        items = manager.get("items.atlas", TextureAtlas.class);
        button_shopR = items.findRegion("button_shop");
        moveRightR = items.findRegion("moveRight");
        moveLeftR = items.findRegion("moveLeft");
        moveUpR = items.findRegion("moveUp");
        moveDownR = items.findRegion("moveDown");
        bubbleR = items.findRegion("bubble");
        starR = items.findRegion("star");
        emptySlotR = items.findRegion("emptySlot");
        newR = items.findRegion("new");
        arrowLeftR = items.findRegion("arrowLeft");
        arrowRightR = items.findRegion("arrowRight");
        showerR = items.findRegion("shower");
        waterDropR = items.findRegion("waterDrop");
        pvpConnectR = items.findRegion("pvpConnect");
        pvpQuickmatchR = items.findRegion("pvpQuickmatch");
        pvpLeaderboardsR = items.findRegion("pvpLeaderboards");
        wallBkR = items.findRegion("wallBk");
        wallFrontR = items.findRegion("wallFront");
        statsParticleR = items.findRegion("statsParticle");
        gameRecordR = items.findRegion("gameRecord");
        button_restartR = items.findRegion("button_restart");
        cloudR = items.findRegion("cloud");
        poopR = items.findRegion("poop");
        bucketR = items.findRegion("bucket");
        button_returnR = items.findRegion("button_return");
        button_menuR = items.findRegion("button_menu");
        plateR = items.findRegion("plate");
        loading_gearR = items.findRegion("loading_gear");
        loading_shadowR = items.findRegion("loading_shadow");
        loading_barR = items.findRegion("loading_bar");
        loading_bkR = items.findRegion("loading_bk");
        expEndR = items.findRegion("expEnd");
        spongeR = items.findRegion("sponge");
        menuCloseR = items.findRegion("menuClose");
        menuOpenR = items.findRegion("menuOpen");
        expBarR = items.findRegion("expBar");
        expBkR = items.findRegion("expBk");
        coinBkR = items.findRegion("coinBk");
        shopPurchaseBkR = items.findRegion("shopPurchaseBk");
        shopVideoBkR = items.findRegion("shopVideoBk");
        breadcrumbR = items.findRegion("breadcrumb");
        shopCoinR = items.findRegion("shopCoin");
        shopEquippedR = items.findRegion("shopEquipped");
        shopUnequippedR = items.findRegion("shopUnequipped");
        shopLockedR = items.findRegion("shopLocked");
        shopLockR = items.findRegion("shopLock");
        glassR = items.findRegion("glass");
        glassBkR = items.findRegion("glassBk");
        brushR = items.findRegion("brush");
        brushBubbleR = items.findRegion("brushBubble");
        brushIdleR = items.findRegion("brushIdle");
        miniGameProgressR = items.findRegion("miniGameProgress");
        miniGameProgressBarR = items.findRegion("miniGameProgressBar");
        appCategoriesR = items.findRegion("appCategories");
        appCategoriesHighlightR = items.findRegion("appCategoriesHighlight");
        lvlBkR = items.findRegion("lvlBk");
        scoreR = items.findRegion("score");
        fridgeShelfR = items.findRegion("fridgeShelf");
        fridgePriceR = items.findRegion("fridgePrice");
        settingsOffR = items.findRegion("settingsOff");
        settingsOnR = items.findRegion("settingsOn");
        button_exitR = items.findRegion("button_exit");

        // Each call fills the array in place from regions named prefix0, prefix1 and so on up to
        // the array length; for example, coinR gets coin0 to coin19.
        loadArray(statsBkR, "statBk");
        loadArray(coinR, "coin");
        loadArray(flyR, "fly");
        loadArray(menuButtonR, "menuButton");
        loadArray(gameIconR, "gameIcon");
        loadArray(bedroomShopR, "bedroomShop");
        loadArray(bathroomShopR, "bathroomShop");
        loadArray(kitchenShopR, "kitchenShop");
        loadArray(gymShopR, "gymShop");
        loadArray(fridgeFoodR, "food");
        loadArray(roomIconR, "room");
        loadArray(pastryR, "pastry");

        // Every skeleton here uses scale 1, so attachment sizes match the atlas pixels.
        moyD = getSkeletonData("pet", 1);
        tutorialD = getSkeletonData("tutorial", 1);
        gameRewardD = getSkeletonData("game_reward", 1);
        giftD = getSkeletonData("gift", 1);
        micD = getSkeletonData("mic", 1);
        dreamD = getSkeletonData("dream", 1);
        randomEventD = getSkeletonData("event", 1);

        // The shadow region lives in the pet skeleton atlas, not in items.atlas, so it is looked
        // up there.
        TextureAtlas moyA = manager.get("pet/skeleton.atlas", TextureAtlas.class);
        petShadowR = moyA.findRegion("body/shadow");

        createSounds();
    }

    /**
     * Retrieves each sound queued in loadSounds, using the identical path for each one.
     */
    private void createSounds() {
        eatS = manager.get("sounds/eat.mp3", Sound.class);
        soap_bubblesS = manager.get("sounds/soap_bubbles.mp3", Sound.class);
        coinS = manager.get("sounds1/coin.mp3", Sound.class);
        timberFallS = manager.get("sounds2/timberFall.mp3", Sound.class);
        changeRoomS = manager.get("sounds2/changeRoom.mp3", Sound.class);
        ouchS = manager.get("sounds3/ouch.mp3", Sound.class);
        rimS = manager.get("sounds4/rim.mp3", Sound.class);
        basketball_netS = manager.get("sounds4/basketball_net.mp3", Sound.class);
        for (int i = 0; i < basketS.length; i++) {
            basketS[i] = manager.get("sounds4/basket" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < throwS.length; i++) {
            throwS[i] = manager.get("sounds4/throw" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < boingS.length; i++) {
            boingS[i] = manager.get("sounds4/boing" + i + ".mp3", Sound.class);
        }
        stickers_normalS = manager.get("sounds/stickers_normal.mp3", Sound.class);
        roomConnectS = manager.get("sounds/roomConnect.mp3", Sound.class);
        slideS = manager.get("sounds/slide.mp3", Sound.class);
        fridgeCloseS = manager.get("sounds5/fridgeClose.mp3", Sound.class);
        fridgeOpenS = manager.get("sounds5/fridgeOpen.mp3", Sound.class);
        knockOnGlassS = manager.get("sounds5/knockOnGlass.mp3", Sound.class);
        levelUpS = manager.get("sounds5/levelUp.mp3", Sound.class);
        lightSwitchS = manager.get("sounds5/lightSwitch.mp3", Sound.class);
        menuButtonS = manager.get("sounds5/menuButton.mp3", Sound.class);
        menuButton1S = manager.get("sounds5/menuButton1.mp3", Sound.class);
        openGiftS = manager.get("sounds5/openGift.mp3", Sound.class);
        purchaseS = manager.get("sounds5/purchase.mp3", Sound.class);
        showerS = manager.get("sounds5/shower.mp3", Sound.class);
        washingMachineS = manager.get("sounds5/washingMachine.mp3", Sound.class);
        swoshS = manager.get("sounds5/swosh.mp3", Sound.class);
        washerCompleteS = manager.get("sounds5/washerComplete.mp3", Sound.class);

        createPetSounds();
    }

    /**
     * Retrieves each sound queued in loadPetSounds; the array loops rebuild the same numbered
     * names used when queuing.
     */
    private void createPetSounds() {
        glad_food_refuseS = manager.get("pet_sounds/glad_food_refuse.mp3", Sound.class);
        glad_poked0S = manager.get("pet_sounds/glad_poked0.mp3", Sound.class);
        glad_poked1S = manager.get("pet_sounds/glad_poked1.mp3", Sound.class);
        glad_poked2S = manager.get("pet_sounds/glad_poked2.mp3", Sound.class);
        glad_poked3S = manager.get("pet_sounds/glad_poked3.mp3", Sound.class);
        glad_poked4S = manager.get("pet_sounds/glad_poked4.mp3", Sound.class);
        glad_special0S = manager.get("pet_sounds/glad_special0.mp3", Sound.class);
        glad_special1_1S = manager.get("pet_sounds/glad_special1_1.mp3", Sound.class);
        glad_special2S = manager.get("pet_sounds/glad_special2.mp3", Sound.class);
        glad_special3S = manager.get("pet_sounds/glad_special3.mp3", Sound.class);
        glad_special4S = manager.get("pet_sounds/glad_special4.mp3", Sound.class);
        glad_special5S = manager.get("pet_sounds/glad_special5.mp3", Sound.class);
        neutral_food_refuseS = manager.get("pet_sounds/neutral_food_refuse.mp3", Sound.class);
        neutral_poked0S = manager.get("pet_sounds/neutral_poked0.mp3", Sound.class);
        neutral_poked2S = manager.get("pet_sounds/neutral_poked2.mp3", Sound.class);
        neutral_poked3S = manager.get("pet_sounds/neutral_poked3.mp3", Sound.class);
        neutral_special0S = manager.get("pet_sounds/neutral_special0.mp3", Sound.class);
        sad_food_refuseS = manager.get("pet_sounds/sad_food_refuse.mp3", Sound.class);
        sad_poked0S = manager.get("pet_sounds/sad_poked0.mp3", Sound.class);
        sad_poked1S = manager.get("pet_sounds/sad_poked1.mp3", Sound.class);
        sad_poked2S = manager.get("pet_sounds/sad_poked2.mp3", Sound.class);
        sad_special0S = manager.get("pet_sounds/sad_special0.mp3", Sound.class);
        sad_special3S = manager.get("pet_sounds/sad_special3.mp3", Sound.class);
        sad_special4S = manager.get("pet_sounds/sad_special4.mp3", Sound.class);
        sleep_idleS = manager.get("pet_sounds/sleep_idle.mp3", Sound.class);
        blingS = manager.get("pet_sounds/bling.mp3", Sound.class);
        intro_part2S = manager.get("pet_sounds/intro_part2.mp3", Sound.class);
        glad_special1S = manager.get("pet_sounds/glad_special1.mp3", Sound.class);
        lvlup_long0S = manager.get("pet_sounds/lvlup_long0.mp3", Sound.class);
        lvlup_long1S = manager.get("pet_sounds/lvlup_long1.mp3", Sound.class);
        sad_poked4S = manager.get("pet_sounds/sad_poked4.mp3", Sound.class);
        sad_special5S = manager.get("pet_sounds/sad_special5.mp3", Sound.class);
        thudS = manager.get("pet_sounds/thud.mp3", Sound.class);
        treadmillS = manager.get("pet_sounds/treadmill.mp3", Sound.class);
        brush_teethS = manager.get("pet_sounds/brush_teeth.mp3", Sound.class);
        blowS = manager.get("pet_sounds/blow.mp3", Sound.class);
        fartS = manager.get("pet_sounds/fart.mp3", Sound.class);
        peeS = manager.get("pet_sounds/pee.mp3", Sound.class);
        for (int i = 0; i < evolutionS.length; i++) {
            evolutionS[i] = manager.get("pet_sounds/evolution" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < jumpS.length; i++) {
            jumpS[i] = manager.get("pet_sounds/jump" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < levelupS.length; i++) {
            levelupS[i] = manager.get("pet_sounds/lvlup" + i + ".mp3", Sound.class);
        }
    }

    /**
     * Reads folderName/skeleton.json against the atlas the manager loaded from
     * folderName/skeleton.atlas, so that atlas must already be loaded. Scale multiplies bone
     * positions and attachment sizes.
     */
    SkeletonData getSkeletonData(String folderName, float scale) {
        TextureAtlas atlas = manager.get(folderName+"/skeleton.atlas", TextureAtlas.class);
        SkeletonJson dataLoader = new SkeletonJson(atlas);
        dataLoader.setScale(scale);
        return dataLoader.readSkeletonData(Gdx.files.internal(folderName+"/skeleton.json"));
    }

    /**
     * Same as getSkeletonData, but takes the atlas from the caller instead of the manager. This
     * lets the constructor build the loading skeleton before any queued asset is available.
     */
    public SkeletonData createSkeletonData(TextureAtlas atlas, String name, float scale) {
        SkeletonJson dataLoader = new SkeletonJson(atlas);
        dataLoader.setScale(scale);
        return dataLoader.readSkeletonData(Gdx.files.internal(name+"/skeleton.json"));
    }

    public void setMusic(Music track) {
        if(track == music) {
            // Passing the current track only rewinds it; it is not stopped, restarted or given a
            // new listener.
            music.setPosition(0);
        }
        else {
            // Disposes both mainMusic and music before switching to the new track.
            disposeCurrentMusic();
            music = track;
            // Completion is reported to Main's listener. The new track starts at volume 0, so it
            // stays silent until something raises its volume.
            music.setOnCompletionListener(m.onMusicCompletedListener);
            music.setVolume(0);
            music.play();
        }
    }

    /**
     * Like setMusic(Music), but the caller decides whether the outgoing track is disposed or only
     * stopped.
     */
    public void setMusic(Music track, boolean dispose) {
        if(track == music) {
            music.setPosition(0);
        }
        else {
            if(dispose) disposeCurrentMusic();
            else {
                // With dispose false, the old track is only stopped, so the same object can be
                // passed back in later and played again.
                music.stop();
            }
            music = track;
            music.setOnCompletionListener(m.onMusicCompletedListener);
            music.setVolume(0);
            music.play();
        }
    }

    /**
     * Disposes the current music and opens a main track from music/music<index>.mp3, or picks a
     * random one for index -1 or below. With play false the track is prepared but left unstarted.
     */
    public void setMainMusic(int index, boolean play) {
        disposeCurrentMusic();
        //get index
        int randomIndex = mainMusicIDs[MathUtils.random(mainMusicIDs.length-1)];
        //if -1, become a new random
        if(index <= -1) {
            // Redraws until the pick differs from the last track; for example, after track 15 the
            // result is 0 or 16.
            index = randomIndex;
            while(index == lastMainMusicIndex) {
                index = mainMusicIDs[MathUtils.random(mainMusicIDs.length-1)];
            }
        }
        // A non-negative index is used exactly as given. Any exception in this block is caught and
        // ignored, and the statements after the one that threw are skipped.
        try {
            mainMusic = Gdx.audio.newMusic(Gdx.files.internal("music/music"+index+".mp3"));
            // Recorded only after the file opened, so a failed open leaves the last index
            // unchanged.
            lastMainMusicIndex = index;
            music = mainMusic;
            music.setOnCompletionListener(m.onMusicCompletedListener);
            music.setVolume(0);
            // Whether or not it plays, the track has volume 0 and carries Main's completion
            // listener.
            if(play) music.play();
        } catch (Exception e) { }
    }

    /**
     * Called before either music field is reassigned, so a replaced track's native audio resources
     * are released.
     */
    void disposeCurrentMusic() {
        if(mainMusic != null) mainMusic.dispose();
        if(music != null) music.dispose();
    }

    /**
     * Depends on items, so it works only after createTextures has assigned the atlas.
     */
    void loadArray(TextureRegion[] array, String path) {
        for(int i = 0; i < array.length; ++i) {
            array[i] = items.findRegion(path+i);
        }
    }

    /**
     * w and h return a region's pixel size as a float for layout arithmetic.
     */
    public float w(TextureRegion region) {
        return region.getRegionWidth();
    }

    public float h(TextureRegion region) {
        return region.getRegionHeight();
    }

    /**
     * AssetManager.dispose frees every asset it loaded, which covers the fields filled in
     * createTextures and the sound methods. The loading textures, music, rate prompt, room extras
     * and window textures are made with new and are not included.
     */
    public void dispose() {
        //dispose
        manager.dispose();
    }

    /**
     * Frees the loading atlas and bar texture. update and drawLoading draw with them, so neither
     * may be called afterwards.
     */
    public void disposeLoading() {
        loadingA.dispose();
        loadingBarT.dispose();
    }

    /**
     * With true, builds the rate prompt texture and a region spanning all of it; with false,
     * disposes that texture. Calls are meant to come in pairs.
     */
    public void loadRatePrompt(boolean create) {
        if(!create) {
            ratePromptT.dispose();
        }
        else {
            ratePromptT = new Texture("extra/rate_prompt.png");
            ratePromptR = new TextureRegion(ratePromptT);
        }
    }

    /**
     * Loads one large room texture on demand with linear filtering, outside the manager. DISPOSE
     * frees whichever of the bed and fridge textures has been created; other index values do
     * nothing.
     */
    public void loadRoomExtra(int index) {
        switch (index) {
            case BED:
                bedT = new Texture(Gdx.files.internal("extra/bed.png"));
                bedT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                bedR = new TextureRegion(bedT);
                break;
            case FRIDGE:
                fridgeT = new Texture(Gdx.files.internal("extra/fridge.png"));
                fridgeT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                fridgeR = new TextureRegion(fridgeT);
                break;
            // The fields keep pointing at the disposed textures, so bedR and fridgeR must not be
            // drawn until the matching case runs again.
            case DISPOSE:
                if(fridgeT != null) fridgeT.dispose();
                if(bedT != null) bedT.dispose();
                break;
        }
    }

    //used for IAP and settings
    public Texture menuWindowT;
    public Texture glareT;
    public TextureRegion button_exitR;
    public TextureRegion glareR;
    /**
     * SETTINGS or IAP builds the menu window texture, and IAP also builds the glare; after the
     * switch the window gets linear filtering and a full-texture menuWindowR. UNLOAD disposes the
     * window texture and the glare if one was created.
     */
    public void loadWindowTexture(int index) {
        switch (index) {
            case UNLOAD:
                menuWindowT.dispose();
                if(glareT != null) glareT.dispose();
                break;
            case SETTINGS:
                menuWindowT = new Texture("extra/settings.png");
                break;
            case IAP:
                menuWindowT = new Texture("extra/inapp.png");
                glareT = new Texture("extra/glare.png");
                glareT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                glareR = new TextureRegion(glareT);
                break;
        }
        // Skipped for UNLOAD, whose texture was just disposed.
        if(index != UNLOAD) {
            menuWindowT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            menuWindowR = new TextureRegion(menuWindowT);
        }
    }
}
