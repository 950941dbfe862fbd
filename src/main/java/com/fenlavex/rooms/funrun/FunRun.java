/*
 * Runs a side-scrolling race on a Tiled map picked at random, either alone or against networked
 * opponents shown as reusable dummies. load() queues assets, and each update() polls the
 * AssetManager until they are ready; onAssetsLoaded() then builds the first map. After that,
 * update() handles exit, restart, the PvP button, the start countdown, input, the player, dummies
 * and map objects, then moves the camera. Network traffic arrives through onMessageReceived(): the
 * host (index 0) picks the map, and each peer reports when its map has loaded. Once the loaded
 * count reaches the connected-player count, a five-second countdown re-enables movement.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.rooms.funrun.objects.Chest;
import com.fenlavex.rooms.funrun.objects.Goal;
import com.fenlavex.rooms.funrun.objects.Powerup;
import com.fenlavex.rooms.funrun.objects.Respawn;
import com.fenlavex.rooms.funrun.objects.Spawn;
import com.fenlavex.rooms.funrun.objects.Spring;
import com.fenlavex.rooms.funrun.objects.Trap;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.multiplayer.FunRunEncoding;
import com.fenlavex.utils.multiplayer.Multi;

public class FunRun extends AppHandler {

    public static final float JUMP_VEL = 500, RUN_SPEED = 260, BOOST_SPEED = 320;

    /**
     * Indices into powerupR, which draw() reads through player.currentPowerup, so they must stay
     * within 0..3.
     */
    public static final int WELLINGTON = 0, BANANA = 1, SPEED = 2, DUCK = 3;
    /**
     * Map files are numbered 0..MAPS_MADE-1, so MathUtils.random(MAPS_MADE - 1) can return any of
     * them and incoming map numbers are range-checked against this bound.
     */
    static final int MAPS_MADE = 8;
    /**
     * Builds the path "music/music28.mp3", which loadAssets and updateAssets must both spell the
     * same way for manager.get to find the asset.
     */
    static final int MUSIC = 28;
    static final float PET_SCALE = 0.3f;
    protected static final String folder = "funrun";

    public TextureRegion pvpDisconnectR, pvpConnectR, pvpRandomR, pvpFriendR, shieldR, globeR, magnifyGlassR, backgroundR, powerupButtonR, spikesR, flagR, flagPoleR,
            springR, springTopR, goalR, prizeSignR, powerupPickupR, chestClosedR, chestOpenBackR, chestOpenFrontR;
    /**
     * Filled in updateAssets by Tools.loadArray from atlas regions that share a name prefix.
     */
    public TextureRegion[] powerupR = new TextureRegion[4];
    public TextureRegion[] stunnedR = new TextureRegion[3];
    public TextureRegion[] crashR = new TextureRegion[5];
    public Sound hitS, springS, jumpS, victoryS, itemHitS, respawnS, speedS, wellingtonS, duckS;
    /**
     * justTouched and isTouched are copied from g.m at the start of every update so that helpers
     * see one consistent touch state per frame.
     */
    public boolean justTouched, isTouched, multiplayer, multiplayerSearch, countdownStarted;
    public TiledMap map;
    public TiledMapTileLayer backgroundLayer, groundLayer, foregroundLayer;
    public Player player;
    public Array<Dummy> dummies = new Array<Dummy>();
    public Array<BaseObject> objects = new Array<BaseObject>();
    /**
     * startCountdown is set to 5 when every player has loaded and counts down until it drops below
     * -2. Above 1 it shows "Ready", in (0,1] "Set", and at or below 0 "GO", which stays up for two
     * more seconds. startCountdownSize is the font scale of that text.
     */
    float startCountdown, startCountdownSize;
    String countdownStr;
    Transition transition;
    OrthographicCamera cam;
    CamHandler camHandler;
    public TiledHelper th;
    float magDeg;
    OrthogonalTiledMapRenderer mapRenderer;
    Goal goal;
    AssetManager manager = new AssetManager();
    ShapeRenderer debug;
    /**
     * peersConnected counts ON_PEER_CONNECTED messages. playersDoneLoadingMap counts this client's
     * own load plus each FUNRUN_LOADED_MAP message. Both go back to 0 only in onDisconnected.
     */
    int peersConnected, playersDoneLoadingMap;
    /**
     * -1 means no map change is pending. The message handler only records the number, and update()
     * performs the actual load.
     */
    int mapToLoad = -1;
    /**
     * Circle centres are in the fixed 800x480 screen space, matching both the touch coordinates
     * g.m.xLand/yLand and the HUD projection used in draw().
     */
    Circle exitCirc = new Circle(750, 440, 40);
    Circle pvpCirc = new Circle(660, 440, 35);
    public int searchStringDots;
    float searchStringT;
    float restartT;
    Color countdownClr = new Color();
    /**
     * Per-frame copies of the touch position and delta that the private update and draw helpers
     * read instead of taking parameters.
     */
    float x, y, delta;
    PvPCommunicator pvp;
    Input input;
    MapLayer objectLayer;

    public FunRun(Game game) {
        super(game);

        transition = new Transition(game);
        // When the restart transition finishes, a fresh random map is loaded and any PvP session
        // is dropped, so each restart returns to a single-player race.
        transition.setListener(new TransitionListener() {
            @Override
            public void transitionDone(int value) {
                loadNewGame();
            }
        });

        landscape = true;
        cam = new OrthographicCamera();
        // The world camera starts at an 800x480 viewport, the same size the HUD projection uses.
        cam.setToOrtho(false, 800, 480);
        camHandler = new CamHandler(cam, true);
        th = new TiledHelper();
        debug = new ShapeRenderer();

        pvp = m.pvp;

        player = new Player(game, this, th);
        // Four dummies are created once and reused across maps and sessions; their active flag
        // decides whether update() and draw() touch them.
        for (int i = 0; i < 4; i++) {
            dummies.add(new Dummy(game, this));
        }

        input = new Input(game, this);
    }

    void loadNewGame() {
        loadTiledMap(MathUtils.random(MAPS_MADE - 1));
        pvp.disconnect();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        // While assets load, nothing else runs, because the texture regions and sounds used below
        // are still null.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // && binds tighter than ||, so this fires on a tap inside the exit circle, or on the Back
        // key once the shared g.backInputT cooldown is below 0. The cooldown is then set to 0.5 s
        // so that one press does not trigger twice.
        if (justTouched && exitCirc.contains(x, y) || Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            leave();
            g.backInputT = 0.5f;
            return;
        }

        updateRestart();
        updatePvPButtons();
        updateStart();

        input.update(x, y, delta);
        player.update(delta);
        transition.update(delta);

        // A pending map load runs after the player update and before objects are iterated, so the
        // loop below already walks the rebuilt object list.
        if (mapToLoad > -1) loadTiledMap(mapToLoad);

        for (Dummy dummy : dummies)
            if (dummy.active) dummy.update(delta);

        // Iterating backwards lets removeIndex drop inactive objects without skipping the element
        // that shifts into the freed slot.
        for (int i = objects.size - 1; i >= 0; i--) {
            BaseObject object = objects.get(i);
            object.update(delta);
            if (!object.active) objects.removeIndex(i);
        }

        updateCameraTarget(false);
    }

    /**
     * Counts down only while positive, so the transition starts exactly once, on the frame
     * restartT crosses zero.
     */
    private void updateRestart() {
        if (restartT > 0) {
            restartT -= delta;
            if (restartT <= 0) {
                transition.start();
            }
        }
    }

    /**
     * The button toggles. During a match or a search it disconnects; when connected but idle it
     * starts a quick-game search; otherwise it connects first, so a second tap is needed to
     * search.
     */
    private void updatePvPButtons() {
        if (justTouched && pvpCirc.contains(x, y)) {
            g.playSound(a.menuButton1S);
            if (multiplayer || multiplayerSearch) {
                pvp.disconnect();
            } else {
                if (pvp.isConnected()) {
                    pvp.searchForQuickGame(3, 3);
                    multiplayerSearch = true;
                } else pvp.connect();
            }
        }
    }

    /**
     * Runs until startCountdown passes -2. Movement is re-enabled on the first frame it reaches 0;
     * after the multiplayer start at 5 that is five seconds later.
     */
    private void updateStart() {
        if (startCountdown > -2) {
            startCountdown -= delta;
            if (startCountdown <= 0 && player.movementDisabled)
                player.enableMovement();
        }
    }

    @Override
    public void load() {
        // Hides banners, switches to landscape and registers this room as the active app before
        // the assets start loading.
        communicator.showBanners(false);
        g.m.setOrientation(false);
        g.app = this;
        player.pet = g.pet;

        loadAssets();
    }

    /**
     * The manager only queues files here; loading advances one step per frame through
     * updateAssets.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/hit.mp3", Sound.class);
        manager.load(folder + "/spring.mp3", Sound.class);
        manager.load(folder + "/jump.mp3", Sound.class);
        manager.load(folder + "/victory.mp3", Sound.class);
        manager.load(folder + "/itemHit.mp3", Sound.class);
        manager.load(folder + "/respawn.mp3", Sound.class);
        manager.load(folder + "/speed.mp3", Sound.class);
        manager.load(folder + "/wellington.mp3", Sound.class);
        manager.load(folder + "/duck.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true once every queued asset is loaded; until then only
        // loadingProgress is reported for the loading screen.
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            player.loadParticles();
            for (int i = 0; i < dummies.size; i++)
                dummies.get(i).loadParticles();

            pvpDisconnectR = atlas.findRegion("pvpDisconnect");
            pvpConnectR = atlas.findRegion("pvpConnect");
            pvpRandomR = atlas.findRegion("pvpRandom");
            pvpFriendR = atlas.findRegion("pvpFriend");
            shieldR = atlas.findRegion("shield");
            globeR = atlas.findRegion("globe");
            magnifyGlassR = atlas.findRegion("magnifyGlass");
            backgroundR = atlas.findRegion("background");
            powerupPickupR = atlas.findRegion("powerupPickup");
            powerupButtonR = atlas.findRegion("powerupButton");
            spikesR = atlas.findRegion("spikes");
            springR = atlas.findRegion("spring");
            springTopR = atlas.findRegion("springTop");
            flagR = atlas.findRegion("flag");
            flagPoleR = atlas.findRegion("flagPole");
            prizeSignR = atlas.findRegion("prizeSign");
            chestClosedR = atlas.findRegion("chestClosed");
            chestOpenBackR = atlas.findRegion("chestOpenBack");
            chestOpenFrontR = atlas.findRegion("chestOpenFront");
            goalR = atlas.findRegion("goal");

            hitS = manager.get(folder + "/hit.mp3", Sound.class);
            springS = manager.get(folder + "/spring.mp3", Sound.class);
            jumpS = manager.get(folder + "/jump.mp3", Sound.class);
            victoryS = manager.get(folder + "/victory.mp3", Sound.class);
            itemHitS = manager.get(folder + "/itemHit.mp3", Sound.class);
            respawnS = manager.get(folder + "/respawn.mp3", Sound.class);
            speedS = manager.get(folder + "/speed.mp3", Sound.class);
            wellingtonS = manager.get(folder + "/wellington.mp3", Sound.class);
            duckS = manager.get(folder + "/duck.mp3", Sound.class);

            Tools.loadArray(atlas, powerupR, "powerup");
            Tools.loadArray(atlas, crashR, "crash");
            Tools.loadArray(atlas, stunnedR, "stunned");

            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    void onAssetsLoaded() {
        g.pet.setAnimation("idle0", true);
        g.pet.setSize(0.6f);
        loadTiledMap(MathUtils.random(MAPS_MADE - 1));

        // -1 marks both touch pointers as free before input is enabled on the new room.
        input.leftPointer = input.rightPointer = -1;
        input.enable();
        input.postConstruct();
    }

    public void loadTiledMap(int mapNumber) {
        // Ground and objects layers must exist because they are dereferenced below. Background and
        // foreground may be absent, since drawLayer skips null layers.
        if (map != null) map.dispose();

        String file = folder + "/maps/map" + mapNumber + ".tmx";
        map = new TmxMapLoader().load(file);

        // The renderer is created once and only has its map swapped afterwards.
        if (mapRenderer == null) mapRenderer = new OrthogonalTiledMapRenderer(map);
        else mapRenderer.setMap(map);

        backgroundLayer = (TiledMapTileLayer) map.getLayers().get("background");
        groundLayer = (TiledMapTileLayer) map.getLayers().get("ground");
        foregroundLayer = (TiledMapTileLayer) map.getLayers().get("foreground");
        objectLayer = map.getLayers().get("objects");

        th.setMapLayer(groundLayer);
        objects.clear();

        for (MapObject mapObject : objectLayer.getObjects()) {
            if (mapObject instanceof RectangleMapObject) {
                String name = mapObject.getName();
                MapProperties properties = mapObject.getProperties();
                int force, id;
                boolean leftSide;

                Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
                // Objects are anchored at the bottom centre of their Tiled rectangle: a rectangle
                // at x=100 with width 50 gives x=125 at the rectangle's bottom y.
                float x = rect.x + rect.width / 2;
                float y = rect.y;

                if (name.equals("spawn")) {
                    player.spawnLocation.set(x, y);
                    // Player and dummies share a 50x55 box centred on the spawn point, so x-25
                    // keeps the box centred.
                    player.bounds.set(x - 25, y, 50, 55);
                    for (int i = 0; i < dummies.size; i++) dummies.get(i).bounds.set(x - 25, y, 50, 55);
                    objects.add(new Spawn(this, x, y));
                } else if (name.equals("jump")) {
                    // A "jump" object must carry an integer "force" property; a missing value
                    // would be null and fail on unboxing to int.
                    force = properties.get("force", Integer.class);
                    objects.add(new Spring(this, x, y, force));
                } else if (name.equals("trap")) {
                    objects.add(new Trap(this, x, y));
                } else if (name.equals("respawn")) {
                    id = properties.get("id", Integer.class);
                    objects.add(new Respawn(this, x, y, id));
                } else if (name.equals("powerup")) {
                    objects.add(new Powerup(this, x, y));
                } else if (name.equals("goal")) {
                    // A "goal" object likewise needs a boolean "chestLeftSide" property.
                    leftSide = properties.get("chestLeftSide", Boolean.class);
                    goal = new Goal(this, x, y, leftSide);
                    objects.add(goal);
                } else if (name.equals("chest")) {
                    objects.add(new Chest(this, x, y));
                }
            }
        }

        updateCameraTarget(true);
        // Limits are in pixels: for example, 100 tiles of width 32 give a right limit of 3200.
        camHandler.setScreenLimits(0, groundLayer.getWidth() * groundLayer.getTileWidth(), 0, groundLayer.getHeight() * groundLayer.getTileHeight());

        // Clearing the request stops update() from reloading the same map on every frame.
        mapToLoad = -1;
        player.reset();
        for (int i = 0; i < dummies.size; i++)
            dummies.get(i).reset();

        // In multiplayer the player stays frozen: this client counts its own load, tells peers,
        // and waits for the countdown. Alone, the race starts immediately.
        if (multiplayer) {
            incrementPlayersDoneLoadingMap();
            sendReliableMessage(Multi.FUNRUN_LOADED_MAP);        // map loaded
        } else player.enableMovement();
    }

    private void updateCameraTarget(boolean instant) {
        // The camera aims at the player's horizontal centre and 80 units above the feet. Snapping
        // is used after a map load; gliding is used every frame otherwise.
        float x = player.bounds.x + player.bounds.width / 2;
        float y = player.bounds.y + 80;

        if (instant) camHandler.setValues(x, y, 1.3f);
        else camHandler.setTarget(x, y, 1.3f);
        camHandler.update();
    }

    @Override
    public void dispose() {
        pvp.disconnect();
        Gdx.input.setInputProcessor(null);
        map.dispose();
        manager.clear();
    }

    @Override
    public void leave() {
        pvp.disconnect();
        Gdx.input.setInputProcessor(null);
        g.appTransition.start(1);
    }

    @Override
    public void draw() {
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.disableBlending();
        b.begin();
        b.draw(backgroundR, 0, 0);
        b.end();
        b.enableBlending();

        camHandler.getCam().update();
        b.setProjectionMatrix(camHandler.getCam().combined);
        b.setColor(Color.WHITE);

        mapRenderer.setView(camHandler.getCam());
        drawLayer(backgroundLayer);
        drawLayer(groundLayer);
        drawLayer(foregroundLayer);

        b.begin();
        for (BaseObject object : objects) if (object.drawOrder == 0) object.draw();
        for (int i = 0; i < dummies.size; i++) {
            Dummy dummy = dummies.get(i);
            if (dummy.active) dummy.draw();
        }
        player.draw();
        for (BaseObject object : objects) if (object.drawOrder == 1) object.draw();
        b.end();

        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();

        drawMultiplayerUI();

        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        g.drawCoins(0, -58);
        input.draw();

        drawStartCountdown();

        // The powerup icon is drawn at 30% alpha while cyclePowerT is running and is hidden when
        // there is no powerup or the player is in the goal.
        if (player.currentPowerup >= 0 && !player.inGoal) {
            if (player.cyclePowerT > 0) b.setColor(1, 1, 1, 0.3f);
            m.drawTexture(powerupR[player.currentPowerup], input.powerupCirc.x, input.powerupCirc.y);
            b.setColor(Color.WHITE);
        }
        b.end();

        transition.draw();
    }

    /**
     * There are four states: not connected shows a pulsing connect icon; connected and searching
     * shows disconnect plus the search animation; connected and idle shows the friend icon; in a
     * match shows disconnect.
     */
    private void drawMultiplayerUI() {
        if (!multiplayer) {
            if (!pvp.isConnected())
                m.drawTexture(pvpConnectR, pvpCirc.x, pvpCirc.y, g.iconPulse + 1, 0);
            else if (multiplayerSearch) {
                m.drawTexture(pvpDisconnectR, pvpCirc.x, pvpCirc.y);
                drawMultiplayerSearch();
            } else m.drawTexture(pvpFriendR, pvpCirc.x, pvpCirc.y);
        } else m.drawTexture(pvpDisconnectR, pvpCirc.x, pvpCirc.y);
    }

    /**
     * Phases are told apart by comparing identity with the shared Color constants, so the text
     * size resets to 0 only on the first frame of a new phase. The text then grows at 1, 3 and 4
     * scale units per second, capped near 0.7, 0.7 and 0.9.
     */
    private void drawStartCountdown() {
        if (!multiplayer) return;

        if (startCountdown > -2) {
            if (startCountdown > 1) {
                if (startCountdownSize < 0.7f) startCountdownSize += delta;
                countdownClr = Color.RED;
                countdownStr = "Ready..";
            }
            if (startCountdown > 0 && startCountdown <= 1) {
                if (countdownClr == Color.RED) startCountdownSize = 0;
                if (startCountdownSize < 0.7f) startCountdownSize += delta * 3f;
                countdownClr = Color.YELLOW;
                countdownStr = "Set..";
            } else if (startCountdown <= 0) {
                if (countdownClr == Color.YELLOW) startCountdownSize = 0;
                if (startCountdownSize < 0.9f) startCountdownSize += delta * 4f;
                countdownClr = Color.GREEN;
                countdownStr = "GO !!";
            }
            if (startCountdownSize > 0) {
                a.font.setColor(countdownClr);
                a.font.getData().setScale(startCountdownSize);
                a.font.draw(b, countdownStr, 0, 270, 800, Align.center, false);
            }
            a.font.setColor(Color.WHITE);
        }
    }

    /**
     * Takes any number of layers inside one batch pass and skips null entries.
     */
    private void drawLayer(TiledMapTileLayer... layers) {
        mapRenderer.getBatch().begin();
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] != null) mapRenderer.renderTileLayer(layers[i]);
        }
        mapRenderer.getBatch().end();
    }

    private void drawMultiplayerSearch() {
        m.drawTexture(globeR, 400, 435);
        // The magnifier circles (400,430) at radius 10, turning 150 degrees per second as the
        // angle decreases.
        magDeg -= delta * 150;
        m.drawTexture(magnifyGlassR, 400 + MathUtils.cosDeg(magDeg) * 10, 430 + MathUtils.sinDeg(magDeg) * 10);
        a.font.getData().setScale(0.3f);
        a.font.setColor(Color.WHITE);
        searchStringT -= delta;
        // A dot is added every 0.55 s, cycling through 0, 1, 2 and 3 dots.
        if (searchStringT < 0) {
            searchStringT = 0.55f;
            searchStringDots++;
            if (searchStringDots > 3) searchStringDots = 0;
        }
        String text = "";
        if (pvp.playersConnected() == 4) text = "Connecting";
        else text = "Searching";
        for (int i = 0; i < searchStringDots; i++)
            text += ".";
        a.font.draw(b, text, 325, 397);
    }

    public void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(camHandler.getCam().combined);
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
        debug.begin(ShapeType.Filled);
        debug.rect(player.bounds.x, player.bounds.y, player.bounds.width, player.bounds.height);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Both senders do nothing outside multiplayer, so game code can call them unconditionally.
     */
    public void sendReliableMessage(int... msg) {
        if (!multiplayer) return;
        pvp.sendReliable(FunRunEncoding.encodeMessage(msg));
    }

    public void sendUnreliableMessage(int... msg) {
        if (!multiplayer) return;
        pvp.sendUnreliable(FunRunEncoding.encodeMessage(msg));
    }

    public void onMessageReceived(int[] msg) {
        // Any message other than PLAYER_LEFT switches this room into multiplayer mode and ends the
        // search state.
        if (msg[0] != Multi.PLAYER_LEFT) enableMultiplayer();

        if (msg[0] == Multi.ON_PEER_CONNECTED) {
            peersConnected++;
            // Setup waits until the number of connect messages reaches playersPingedBack().
            if (peersConnected < pvp.playersPingedBack()) return;

            player.disableMovement();
            player.index = pvp.getPlayerIndex();
            g.playSound(a.roomConnectS, 1);

            // The host sends its map choice and also stores it locally, so every client loads the
            // same map through update().
            if (player.index == 0) {                        // Host picks the random map number
                int rand = MathUtils.random(MAPS_MADE - 1);
                sendReliableMessage(Multi.FUNRUN_MAP_TO_LOAD, rand);
                mapToLoad = rand;
            }

            g.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
            // Hygiene is sent as a whole percentage; 0.75 becomes 75.
            sendReliableMessage(Multi.APPEARENCE, player.index, g.pet.mood,
                    (int) (g.pet.getHygiene() * 100),
                    g.pet.shirt, g.pet.glasses, g.pet.hat, g.pet.beard, g.pet.skin, g.pet.pupils);
            sendNameMessage();
        } else if (msg[0] == Multi.FUNRUN_MAP_TO_LOAD) {
            // Map numbers outside 0..MAPS_MADE-1, or missing ones, are ignored.
            if (msg.length > 1 && msg[1] >= 0 && msg[1] < MAPS_MADE) mapToLoad = msg[1];
        } else if (msg[0] == Multi.FUNRUN_LOADED_MAP) {
            incrementPlayersDoneLoadingMap();
        } else if (msg[0] == Multi.APPEARENCE) {
            // Each appearance message is answered with visibility flags and colours packed as
            // RGBA8888 ints, and the message itself goes to the matching dummy.
            sendReliableMessage(Multi.APPEARENCE_EXTRA, player.index, g.pet.shirtVisible ? 1 : 0, g.pet.glassesVisible ? 1 : 0,
                    g.pet.hatVisible ? 1 : 0, g.pet.beardVisible ? 1 : 0,
                    Color.rgba8888(g.pet.shirtColor), Color.rgba8888(g.pet.glassesColor),
                    Color.rgba8888(g.pet.hatColor), Color.rgba8888(g.pet.beardColor),
                    Color.rgba8888(g.pet.skinColor));
            messageToDummy(msg);
        } else if (msg.length > 1) {
            messageToDummy(msg);
        }
    }

    void enableMultiplayer() {
        multiplayerSearch = false;
        multiplayer = true;
    }

    private void incrementPlayersDoneLoadingMap() {
        playersDoneLoadingMap++;
        // The countdown starts once; countdownStarted blocks a restart from extra loaded-map
        // messages until onDisconnected clears it.
        if (playersDoneLoadingMap >= pvp.playersConnected() && !countdownStarted) {
            startCountdown = 5;
            startCountdownSize = 0;
            countdownStarted = true;
        }
    }

    private void sendNameMessage() {
        // Non-ASCII characters are stripped, and each remaining char is sent as its code. For
        // example "Bo" becomes [NAME, index, 66, 111], and an empty name still gives a two-element
        // message.
        String name = g.name.replaceAll("[^\\x00-\\x7F]", "");
        int[] msg = new int[name.length() + 2];
        msg[0] = Multi.NAME;
        msg[1] = player.index;
        for (int i = 2; i < msg.length; i++)
            msg[i] = name.charAt(i - 2);
        sendReliableMessage(msg);
    }

    public void onPause() {

    }

    /**
     * Clears all session counters and flags and hides every dummy. Movement is restored only if
     * this room is still the active app.
     */
    public void onDisconnected() {
        peersConnected = 0;
        playersDoneLoadingMap = 0;
        countdownStarted = false;
        multiplayerSearch = false;
        multiplayer = false;
        deActivateFriends();
        if (g.app == this) player.enableMovement();
    }

    void messageToDummy(int... msg) {
        // msg[1] holds the sender's player index, and every dummy whose index matches gets the
        // message.
        if (msg.length < 2) return;
        int index = msg[1];
        for (int i = 0; i < dummies.size; i++) {
            Dummy dummy = dummies.get(i);
            if (dummy.index == index) dummy.onPvPMessage(msg);
        }
    }

    void deActivateFriends() {
        for (int i = 0; i < dummies.size; i++)
            dummies.get(i).active = false;
    }
}
