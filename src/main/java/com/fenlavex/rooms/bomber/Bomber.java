/*
 * Runs a four-player bomb game on a 9x9 tile grid, offline against three bots or online through a
 * network communicator, behind a menu for choosing mode and character. Each frame, update() first
 * polls asset loading, then handles menu input, then applies network actions queued by
 * onMessageReceived, advances the death and countdown timers, reads touch input, and updates
 * blocks, power-ups, bombs and players. draw() rebuilds a depth-sorted entity list from those same
 * arrays. Online, the client whose player index equals hostIndex generates the random board in
 * reset() and records its changes in createdBlocks and removedCrates, then replays them to each
 * peer that reports RESET_COMPLETED. The entity classes receive this object in their constructors,
 * so they share tileBlocked, blocks, bombs and powerups with it.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.multiplayer.BomberEncoding;
import com.fenlavex.utils.multiplayer.Multi;

import java.util.Comparator;

public class Bomber extends AppHandler {

    TextureRegion backgroundR;
    TextureRegion[] powerupR = new TextureRegion[6];
    TextureRegion[] crateR = new TextureRegion[2];
    TextureRegion arrowR;
    TextureRegion[] blockR = new TextureRegion[3];
    TextureRegion bombR;
    TextureRegion fireR;
    TextureRegion[] explosionR = new TextureRegion[7];
    TextureRegion[] poisonR = new TextureRegion[3];
    TextureRegion shieldR;
    TextureRegion speedBoostR;
    TextureRegion tombstoneR;
    TextureRegion wallFrontR;
    TextureRegion cloudR;
    TextureRegion joystickR;
    TextureRegion joystickBkR;
    TextureRegion charHighlightR;
    TextureRegion ghostFrontR;
    TextureRegion ghostSideR;
    TextureRegion ghostBackR;

    SkeletonData charBackD;
    SkeletonData charSideD;
    SkeletonData charFrontD;

    Sound crateExplosionS;
    Sound deathS;
    Sound explosion1S;
    Sound explosion2S;
    Sound explosionS;
    Sound placeBombS;
    Sound powerupS;
    Sound curseS;
    Sound victoryS;

    TextureRegion menuR;
    TextureRegion disconnectR;
    TextureRegion globeR;
    TextureRegion magnifyGlassR;
    TextureRegion leaveGameR;

    SpineObject[] menuChar = new SpineObject[4];

    static final boolean DEBUG = false;
    static final boolean PORTRAIT = false;
    static final int MUSIC = 21;
    static final int
            WIDTH = 800, HEIGHT = 480;

    static final float TICKRATE = 10;
    protected static final String folder = "rooms/bomber";

    static final int DEFAULT_BOMB_LIMIT = 1;
    static final int DEFAULT_HOST_INDEX = 0;

    /**
     * Flat list of x,y pairs, read two at a time by reservedTile. The twelve tiles are the three
     * at each corner of the 9-column by 8-row crate area, and resetBlocks never puts a crate on
     * them.
     */
    static final int[] RESERVED_TILES = {
            0, 0,
            1, 0,
            0, 1,
            0, 6,
            0, 7,
            1, 7,
            7, 0,
            8, 0,
            8, 1,
            8, 6,
            8, 7,
            7, 7,
    };

    /**
     * Copy of the last frame time, kept so that helpers called without an argument, such as
     * updatePlayerDeath and draw, can use it.
     */
    float delta;
    /**
     * Countdown in seconds. When it drops to zero or below, updatePlayerDeath decides whether the
     * round restarts. assignNewHost sets it positive.
     */
    float playerDeathT;
    float placeBombCD;
    /**
     * Seconds left before play begins. While it is above zero, update skips all gameplay and
     * onMessageReceived ignores POSITION, BOMB and SET_PLAYER_SPEED.
     */
    float startCountdown;

    boolean[][] tileBlocked = new boolean[9][9]; //places that bomb cannot be placed at
    public static final float VICTORY_SCREEN_DURATION = 4;

    /**
     * Frames left before the next position broadcast. Each gameplay update decrements it, and
     * broadcastPlayerLocation refills it.
     */
    int broadcastLocF = 0;
    /**
     * Bomb budget of the local player: dropBomb refuses to place a bomb once bombsActive reaches
     * bombLimit. reset restores both values.
     */
    int bombLimit = DEFAULT_BOMB_LIMIT;
    int bombsActive;
    /**
     * Counts ON_PEER_CONNECTED messages until the count reaches pvp.playersPingedBack().
     * onDisconnected zeroes it.
     */
    int peersConnected;
    int victoryCoinCount;

    int playerSkin = 0;

    int searchStringDots;
    /**
     * Player index of the client that owns board generation and the reset decision. assignNewHost
     * moves it when the host leaves.
     */
    int hostIndex = DEFAULT_HOST_INDEX;

    float walkAngle;

    float victoryCoinT;
    float searchStringT;
    float magDeg;

    /**
     * Set once the victory condition in checkForVictory fires. While it is set, gameplay is frozen
     * and only victory coins are paid until reset clears it.
     */
    boolean matchEnded;
    /**
     * multiplayer is set by the first network message of any type except PLAYER_LEFT.
     * onDisconnected clears it, and sendReliableMessage and sendUnreliableMsg do nothing while it
     * is false.
     */
    public boolean multiplayer;
    /**
     * True while waiting for an online match, with only the local player active. enableMultiplayer
     * and onDisconnected clear it.
     */
    public boolean multiplayerSearch;
    boolean isTouched;
    boolean justTouched;

    float x, y;
    boolean menu;

    /**
     * Touch zones use the 800x480 virtual coordinates. The joystick accepts touches anywhere in
     * the 280-pixel square at the bottom left, and its knob rests at (100,100). The fire button is
     * the circle of radius 75 around (700,100).
     */
    Rectangle joystickBounds = new Rectangle(0, 0, 280, 280);
    Circle fireBounds = new Circle(700, 100, 75);

    Vector2 joystick = new Vector2(100, 100);
    Vector2 joystickCenter = new Vector2(joystick.x, joystick.y);

    Circle exitCirc = new Circle(770, 450, 40);
    Circle disconnectCirc = new Circle(680, 450, 40);
    Circle onlineBounds = new Circle(515, 267, 65);
    Circle offlineBounds = new Circle(285, 267, 65);
    /**
     * Hit boxes of the four character previews in the menu. The instance block below fills them
     * in, and draw also uses them to place the previews.
     */
    Rectangle[] characterRect = new Rectangle[4];

    String victoryMessage = "Someone won!";

    Array<Entity> entities = new Array<Entity>();
    Array<Block> blocks = new Array<Block>();
    Array<Player> players = new Array<Player>();
    Array<Bomb> bombs = new Array<Bomb>();
    Array<PowerUp> powerups = new Array<PowerUp>();
    Array<MQueue> multiplayerQueue = new Array<MQueue>();
    Array<Bot> bots = new Array<Bot>();

    Array<Tile> createdBlocks = new Array<>();
    Array<Tile> removedCrates = new Array<>();

    Array<Tile> cratePowerUp = new Array<>();

    /**
     * When the reset transition finishes, this calls reset(), so every path that starts
     * resetTransition ends in a freshly built round.
     */
    TransitionListener resetListener = new TransitionListener() {
        @Override
        public void transitionDone(int index) {
            reset();
        }
    };

    {
        // Four menu slots, 109.578 pixels apart starting at x=194. For example, slot 1 starts at
        // 303.578 and slot 3 at 522.734.
        for (int i = 0; i < characterRect.length; i++)
            characterRect[i] = new Rectangle(194 + i * 109.578f, 65, 82, 89);
    }

    /**
     * Converts a tile index to the centre of its 50-pixel cell. Tile 0 maps to x=200 and y=40;
     * tile 8 maps to x=600 and y=440.
     */
    float getX(int tile) { return tile * 50 + 175 + 25; }
    float getY(int tile) { return tile * 50 + 15 + 25; }

    PvPCommunicator pvp;

    CoinManager coinManager;

    AssetManager manager;

    ShapeRenderer debug;
    Sort sorter;

    Player player;
    Transition resetTransition;

    /**
     * Creates four players with indices 0 to 3 and attaches a bot to each of players 1 to 3.
     * Player 0 becomes the local player, and a first board is built. The saved character choice is
     * read afterwards from the same key that saveData writes.
     */
    public Bomber(Game game) {
        super(game);

        pvp = m.pvp;

        coinManager = new CoinManager(game);
        manager = new AssetManager();

        debug = new ShapeRenderer();
        sorter = new Sort();

        resetTransition = new Transition(game, resetListener);

        landscape = !PORTRAIT;

        for (int i = 0; i < 4; i++)
            players.add(new Player(this, i));
        for (int i = 1; i < 4; i++)
            bots.add(new Bot(this, players.get(i)));

        player = players.get(0);
        player.active = true;
        reset();

        playerSkin = prefs.getInteger("bomber_playerSkin", 0);
    }

    public void saveData() {
        prefs.putInteger("bomber_playerSkin", playerSkin);
    }

    /**
     * Sorts by comparableY, largest first, so entities higher on screen are drawn earlier and
     * lower ones overlap them. For example, comparableY values 100 and 40 give 40-100=-60, so the
     * entity at 100 comes first. The single Sort instance is reused every frame.
     */
    void arrangeDrawOrder() {
        sorter.sort(entities, new Comparator<Entity>() {
            @Override
            public int compare(Entity entity1, Entity entity2) {
                return (int) (entity2.comparableY - entity1.comparableY);
            }
        });
    }

    /**
     * Builds the base layout. Row 8 gets nine solid blocks (type 0). Every non-reserved tile in
     * rows 0 to 7 gets a crate (type 1): 72-12=60 crates, 69 blocks in total. The host then varies
     * this layout with createBlocks and removeRandomCrates.
     */
    private void resetBlocks() {
        blocks.clear();
        cratePowerUp.clear();

        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++) {
                //Clear out the blocks to their base form
                if (y == 8) {
                    blocks.add(new Block(this, x, y, 0));
                } else if (!reservedTile(x, y)) {
                    blocks.add(new Block(this, x, y, 1));
                }
            }
    }

    /**
     * Linear scan over the pairs, stepping by 2 so that i always points at an x value and i+1 at
     * its y.
     */
    private boolean reservedTile(int tileX, int tileY) {
        for (int i = 0; i < RESERVED_TILES.length; i += 2)
            if (RESERVED_TILES[i] == tileX && RESERVED_TILES[i + 1] == tileY)
                return true;
        return false;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;

        x = m.xLand;
        y = m.yLand;

        // While assets load, nothing else runs, not even the exit button or menu input.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // The exit button is checked first. The disconnect/return button only exists outside the
        // menu.
        if (justTouched) {
            if (exitCirc.contains(x, y)) {
                leave();
            } else if (!menu && disconnectCirc.contains(x, y)) {
                g.playSound(a.menuButton1S);
                disconnectFromCurrentGame();
            }
        }

        // g.backInputT is a shared debounce: the key only acts while it is below zero, and setting
        // it to 0.5 blocks repeats until it drops below zero again.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            if (!menu) disconnectFromCurrentGame();
            else
                leave();
        }

        // In the menu, only menu input is handled. Timers, queued messages and entities stay
        // frozen.
        if (menu) {
            updateMenu();
            return;
        }

        coinManager.update(delta);

        resetTransition.update(delta);

        // Queued network actions run before the death timer and gameplay, so a remote bomb, reset
        // or crate change takes effect in the same frame.
        executeQueuedMultiplayerActions();
        updatePlayerDeath();

        // After the match ends, gameplay stops and 5 coins are paid every 0.4 seconds while
        // victoryCoinCount lasts. Starting from 10, that is 50 coins over 4 seconds.
        if (matchEnded) {
            if (victoryCoinCount > 0) {
                victoryCoinT += delta;
                if (victoryCoinT >= 0.4f) {
                    victoryCoinCount--;
                    victoryCoinT = 0;
                    addCoins(5, player.pos.x, player.pos.y);
                }
            }
            return;
        } else if (startCountdown > 0) {
            // The countdown is held while the reset transition plays, so the full 3 seconds start
            // only after the transition.
            if (!resetTransition.active())
                startCountdown -= delta;
            return;
        }

        updateBots();

        // Both timers tick only during live play, never during the countdown or after the match
        // ends.
        broadcastLocF--;
        placeBombCD -= delta;

        handlePlayerInput();

        // Walks backwards because removeCrate removes from blocks, and the indices still to be
        // visited must stay valid. A destroyed block first drops its powerupToDrop, then leaves
        // the board.
        for (int i = blocks.size - 1; i >= 0; i--) {
            Block b = blocks.get(i);
            if (b.destroyed) {
                spawnPowerup(b.tileX, b.tileY, b.powerupToDrop);
                removeCrate(b.tileX, b.tileY);
            }
        }
        for (int i = powerups.size - 1; i >= 0; i--) {
            PowerUp powerup = powerups.get(i);
            powerup.update(delta);
            // A collected power-up is removed locally and broadcast, so peers remove the power-up
            // on the same tile through REMOVE_POWERUP.
            if (powerup.collected) {
                powerups.removeIndex(i);
                sendReliableMessage(Multi.REMOVE_POWERUP, powerup.tileX, powerup.tileY);
            }
        }
        for (int i = bombs.size - 1; i >= 0; i--) {
            Bomb bomb = bombs.get(i);
            bomb.update(delta);
            if (!bomb.active)
                bombs.removeIndex(i);
        }

        // During a search the local player is alone. Whenever no crate is left, the board is
        // rebuilt through the reset transition.
        if (multiplayerSearch && cratesActive() == 0) {
            //restart a game
            resetTransition.start();
        }

        // Only active slots update. Disconnected or unused players stay frozen and are not drawn
        // either.
        for (Player player : players)
            if (player.active)
                player.update(delta);
    }

    /**
     * Runs the reset decision once, when the timer crosses zero. Offline, the round restarts if
     * the local player is dead or at most one player is alive. Online, it acts only when fewer
     * than two players are alive: the host broadcasts RESET_TRANSITION and starts its own, while
     * any other client sends REQUEST_RESET, which the host turns into that same broadcast.
     */
    private void updatePlayerDeath() {
        if (playerDeathT > 0) {
            playerDeathT -= delta;
            if (playerDeathT <= 0) {
                if (!multiplayer) {
                    if (player.dead || getPlayersAlive() < 2)
                        resetTransition.start();
                } else {
                    // Reset if one player left or if you're not host
                    if (getPlayersAlive() < 2) {
                        if (player.index == hostIndex) {
                            sendReliableMessage(Multi.RESET_TRANSITION);
                            resetTransition.start();
                        } else
                            sendReliableMessage(Multi.REQUEST_RESET);
                    }
                }
            }
        }
    }

    /**
     * Bots steer their players only in offline play. Online, remote players move through POSITION
     * messages instead.
     */
    private void updateBots() {
        if (!multiplayer && !multiplayerSearch)
            for (Bot bot : bots)
                bot.update(delta);
    }

    /**
     * Counts crates only (type 1). Solid blocks (type 0) are excluded, so the count reaches zero
     * once every crate has been removed.
     */
    int cratesActive() {
        int amt = 0;
        for (int i = 0; i < blocks.size; i++)
            if (blocks.get(i).type == 1) // crate
                amt++;
        return amt;
    }

    /**
     * setMenuActive cancels any running reset transition, so a reset cannot fire over the menu.
     */
    public void disconnectFromCurrentGame() {
        pvp.disconnect();
        setMenuActive();
    }

    private void setMenuActive() {
        //Remove any transitions that have gone on
        resetTransition.reset();
        menu = true;
    }

    /**
     * The online button works only when no mode is running. If the communicator is not connected,
     * the first tap connects and a later tap starts the search. Tapping a different character
     * selects it as playerSkin.
     */
    private void updateMenu() {
        if (justTouched) {
            if (!multiplayer && !multiplayerSearch && onlineBounds.contains(x, y)) {
                if (pvp.isConnected()) {
                    g.playSound(a.menuButtonS);
                    pvp.searchForQuickGame(3, 2);
                    onStartedMultiplayerSearch();
                } else
                    pvp.connect();
            }
            if (offlineBounds.contains(x, y)) {
                g.playSound(a.menuButtonS);
                onStartOfflineGame();
            }

            for (int i = 0; i < 4; i++)
                if (characterRect[i].contains(x, y) && playerSkin != i) {
                    g.playSound(a.menuButton1S);
                    playerSkin = i;
                    return;
                }
        }
    }

    /**
     * Search mode: only the first player is active. reset runs with multiplayerSearch true, which
     * sets startCountdown to 0, so play starts at once. Bots stay idle because updateBots requires
     * multiplayerSearch to be false.
     */
    private void onStartedMultiplayerSearch() {
        menu = false;
        multiplayerSearch = true;
        hostIndex = DEFAULT_HOST_INDEX;

        player = players.first();
        player.setSkin(playerSkin);
        reset();
        player.active = true;

        for (Player player : players) {
            if (player != this.player)
                player.active = false;
        }
    }

    /**
     * Offline, all four slots play, and each bot takes its own slot number as its skin, except
     * that the bot whose slot equals the chosen skin gets skin 0. For example, playerSkin 2 gives
     * skins 2, 1, 0, 3 for slots 0 to 3, so no skin is used twice.
     */
    private void onStartOfflineGame() {
        hostIndex = DEFAULT_HOST_INDEX;

        player = players.first();
        player.setSkin(playerSkin);
        player.arrowT = 5;
        reset();

        //Make all players active
        for (int i = 0; i < 4; i++) {
            Player player = players.get(i);
            player.active = true;

            if (i > 0) {
                int skin = i == playerSkin ? 0 : i;
                player.setBotName(skin);
                player.setSkin(skin);
            }
        }
        menu = false;
    }

    /**
     * Applies the actions that onMessageReceived queued, in arrival order, then empties the queue.
     * A RESET or RESET_TRANSITION clears the queue when it arrives, so actions queued before it
     * are dropped. The queue only holds REQUEST_RESET on the host, which answers by broadcasting
     * RESET_TRANSITION.
     */
    private void executeQueuedMultiplayerActions() {
        for (MQueue q : multiplayerQueue) {
            if (q.type == Multi.REMOVE_CRATE)
                removeCrate(q.data[0], q.data[1]);
            else if (q.type == Multi.REMOVE_POWERUP)
                removePowerup(q.data[0], q.data[1]);
            else if (q.type == Multi.BOMB)
                addBomb(q.data[0], q.data[1], q.data[2], q.data[3]);
            else if (q.type == Multi.RESET)
                reset();
            else if (q.type == Multi.RESET_TRANSITION)
                resetTransition.start();
            else if (q.type == Multi.REQUEST_RESET) { //bring the match back to a restart
                sendReliableMessage(Multi.RESET_TRANSITION);
                resetTransition.start();
            } else if (q.type == Multi.CREATE_BLOCK)
                convertCrateToBlock(q.data[0], q.data[1]);
        }
        multiplayerQueue.clear();
    }

    /**
     * The knob snaps back to centre every frame and only moves while a pointer is held in the
     * joystick zone. A dead player returns early except in a live online match, where the joystick
     * still moves it but bombs need a living player.
     */
    private void handlePlayerInput() {
        joystick.x = joystickCenter.x;
        joystick.y = joystickCenter.y;
        if (player.dead && (!multiplayer || multiplayerSearch))
            return;

        boolean walking = false;

        // Checks up to five pointers and maps raw screen pixels to the 800x480 space, flipping y.
        // For example, on a 1600x960 screen a touch at (200,760) maps to (100,100).
        for (int touchIndex = 0; touchIndex < 5; touchIndex++) {
            float screenX = Gdx.input.getX(touchIndex) * WIDTH / Gdx.graphics.getWidth();
            float screenY = (Gdx.graphics.getHeight() - Gdx.input.getY(touchIndex)) * HEIGHT / Gdx.graphics.getHeight();
            if (Gdx.input.isTouched(touchIndex)) {
                if (joystickBounds.contains(screenX, screenY)) {
                    joystick.x = screenX;
                    joystick.y = screenY;

                    walkAngle = Tools.getAngle(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y);
                    // The knob is limited to 30 pixels from centre, kept along the same angle. A
                    // touch 60 pixels straight right of centre draws the knob at (130,100).
                    if (Vector2.dst(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y) > 30) {
                        joystick.x = joystickCenter.x + MathUtils.cosDeg(walkAngle) * 30;
                        joystick.y = joystickCenter.y + MathUtils.sinDeg(walkAngle) * 30;
                    }

                    player.moveInDirection(walkAngle);
                    walking = true;
                }
                // Gdx.input.justTouched() is true for any new touch this frame, so a bomb drops
                // when some touch began this frame and this pointer is inside the fire circle.
                if (!player.dead && Gdx.input.justTouched() && fireBounds.contains(screenX, screenY))
                    dropBomb();
            }
        }
        // With no pointer in the joystick zone, the local player switches to the idle animation.
        if (!walking) {
            player.charActive.setAnimation("idle", true);
        }
    }

    /**
     * Only active slots that are not dead count, so disconnected players never keep a match going.
     */
    private int getPlayersAlive() {
        int alive = 0;
        for (int i = 0; i < 4; i++) {
            Player player = players.get(i);
            if (!player.dead && player.active)
                alive++;
        }
        return alive;
    }

    /**
     * A block whose powerupToDrop is EMPTY leaves no power-up.
     */
    private void spawnPowerup(int tileX, int tileY, int type) {
        if (type == PowerUp.EMPTY) return;
        powerups.add(new PowerUp(this, tileX, tileY, type));
    }

    /**
     * Does nothing offline, so gameplay code can call it unconditionally. The int array is encoded
     * by BomberEncoding, and the first element is the message type.
     */
    public void sendReliableMessage(int... data) {
        if (!multiplayer) return;
        pvp.sendReliable(BomberEncoding.encodeMessage(data));
    }

    public void sendUnreliableMsg(int... data) {
        if (!multiplayer) return;
        pvp.sendUnreliable(BomberEncoding.encodeMessage(data));
    }

    /**
     * A bomb is refused when the budget is used up, when the tile is blocked, or while
     * constipatedT is positive. It is placed locally and broadcast with the same four values that
     * peers pass to addBomb.
     */
    private void dropBomb() {
        int tileX = player.tileX;
        int tileY = player.tileY;

        if (bombsActive < bombLimit && !tileBlocked[tileX][tileY] && !(player.constipatedT > 0)) {
            bombsActive++;
            g.playSound(placeBombS);
            addBomb(tileX, tileY, player.index, player.bombPower);
            sendReliableMessage(Multi.BOMB, tileX, tileY, player.index, player.bombPower);
        }
    }

    /**
     * Adjusts only the bot counter for that player index. The local player's bombsActive is
     * separate, and an index with no bot (player 0) changes nothing.
     */
    void reduceBombsActive(int playerIndex) {
        for (Bot bot : bots)
            if (bot.p.index == playerIndex) {
                bot.bombsActive--;
            }
    }

    void addBomb(int tileX, int tileY, int index, int power) {
        bombs.add(new Bomb(this, tileX, tileY, index, power));
    }

    /**
     * Starts asset loading, builds a round and shows the menu. Gameplay and drawing wait until
     * updateAssets clears loadingAssets.
     */
    @Override
    public void load() {
        g.m.setOrientation(PORTRAIT);
        communicator.showBanners(false);

        g.app = this;
        loadAssets();
        reset();
        setMenuActive();
    }

    /**
     * Each path queued here must match a manager.get call in updateAssets. Setting loadingAssets
     * makes update only poll the loader.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/char_back/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/char_side/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/char_front/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/crateExplosion.mp3", Sound.class);
        manager.load(folder + "/curse.mp3", Sound.class);
        manager.load(folder + "/death.mp3", Sound.class);
        manager.load(folder + "/explosion.mp3", Sound.class);
        manager.load(folder + "/placeBomb.mp3", Sound.class);
        manager.load(folder + "/powerup.mp3", Sound.class);
        manager.load(folder + "/explosion1.mp3", Sound.class);
        manager.load(folder + "/explosion2.mp3", Sound.class);
        manager.load(folder + "/victory.mp3", Sound.class);
    }

    /**
     * manager.update() loads in steps and returns true once every queued asset is ready. Until
     * then, only the progress value is refreshed.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas itemAtlas = manager.get(folder + "/items.atlas", TextureAtlas.class);

            backgroundR = itemAtlas.findRegion("background");
            bombR = itemAtlas.findRegion("bomb");
            fireR = itemAtlas.findRegion("fire");
            joystickR = itemAtlas.findRegion("joystick");
            joystickBkR = itemAtlas.findRegion("joystickBk");
            menuR = itemAtlas.findRegion("menu");
            tombstoneR = itemAtlas.findRegion("tombstone");
            wallFrontR = itemAtlas.findRegion("wallFront");

            cloudR = itemAtlas.findRegion("cloud");

            shieldR = itemAtlas.findRegion("shield");
            speedBoostR = itemAtlas.findRegion("speedBoost");
            charHighlightR = itemAtlas.findRegion("charHighlight");

            globeR = itemAtlas.findRegion("globe");
            disconnectR = itemAtlas.findRegion("disconnect");
            magnifyGlassR = itemAtlas.findRegion("magnifyGlass");
            arrowR = itemAtlas.findRegion("arrow");
            leaveGameR = itemAtlas.findRegion("leaveGame");

            ghostFrontR = itemAtlas.findRegion("ghostFront");
            ghostSideR = itemAtlas.findRegion("ghostSide");
            ghostBackR = itemAtlas.findRegion("ghostBack");

            Tools.loadArray(itemAtlas, powerupR, "powerup");
            Tools.loadArray(itemAtlas, blockR, "block");
            Tools.loadArray(itemAtlas, crateR, "crate");
            Tools.loadArray(itemAtlas, explosionR, "exp");
            Tools.loadArray(itemAtlas, poisonR, "poison");

            TextureAtlas sideAtlas = manager.get(folder + "/char_side/skeleton.atlas", TextureAtlas.class);
            TextureAtlas backAtlas = manager.get(folder + "/char_back/skeleton.atlas", TextureAtlas.class);
            TextureAtlas frontAtlas = manager.get(folder + "/char_front/skeleton.atlas", TextureAtlas.class);

            charFrontD = a.createSkeletonData(frontAtlas, folder + "/char_front", 1);
            charSideD = a.createSkeletonData(sideAtlas, folder + "/char_side", 1);
            charBackD = a.createSkeletonData(backAtlas, folder + "/char_back", 1);

            crateExplosionS = manager.get(folder + "/crateExplosion.mp3", Sound.class);
            curseS = manager.get(folder + "/curse.mp3", Sound.class);
            deathS = manager.get(folder + "/death.mp3", Sound.class);
            explosionS = manager.get(folder + "/explosion.mp3", Sound.class);
            placeBombS = manager.get(folder + "/placeBomb.mp3", Sound.class);
            powerupS = manager.get(folder + "/powerup.mp3", Sound.class);
            explosion1S = manager.get(folder + "/explosion1.mp3", Sound.class);
            explosion2S = manager.get(folder + "/explosion2.mp3", Sound.class);
            victoryS = manager.get(folder + "/victory.mp3", Sound.class);

            // The flag is cleared before onTexturesLoaded, so the next update proceeds to normal
            // input.
            loadingAssets = false;
            onTexturesLoaded();
        }
    }

    /**
     * Must run after charFrontD and the other skeleton data exist. Each menu preview uses the
     * front skeleton with skin "character"+i, matching the slot index stored in playerSkin.
     */
    private void onTexturesLoaded() {
        for (int i = 0; i < 4; i++) {
            players.get(i).loadSpineData();
            menuChar[i] = new SpineObject(g, charFrontD, "idle");
            menuChar[i].setSkin("character" + i);
        }
    }

    /**
     * Disconnects and unloads every asset owned by this manager.
     */
    @Override
    public void dispose() {
        pvp.disconnect();
        manager.clear();
    }

    @Override
    public void leave() {
        pvp.disconnect();
        g.appTransition.start(1);
    }

    /**
     * Credits the full amount but limits the animated coins to between 5 and 10. A 25-coin kill
     * reward shows 10 coins; a 5-coin victory payment shows 5.
     */
    void addCoins(int amt, float x, float y) {
        g.playSound(a.coinS);
        g.addCoins(amt);
        coinManager.addCoins(MathUtils.clamp(amt, 5, 10), x, y, 0.8f);
    }

    @Override
    public void draw() {
        b.begin();

        // The background is drawn with blending off, so it overwrites the frame opaquely.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        // Rebuilt every frame from the live arrays, so entities added or removed this frame are
        // drawn correctly before the depth sort.
        entities.clear();
        entities.addAll(players);
        entities.addAll(bombs);
        entities.addAll(powerups);
        entities.addAll(blocks);

        arrangeDrawOrder();

        // Players are hidden in the menu and while inactive. All other entities are always drawn.
        for (Entity e : entities)
            if (e instanceof Player) {
                if (!menu) {
                    Player player = (Player) e;
                    if (player.active)
                        player.draw();
                }
            }
            else
                e.draw();

        m.drawTexture(wallFrontR, 400, -2.5f);

        coinManager.draw();

        // Controls show outside the menu during a live online match, or whenever the local player
        // is alive. The fire button additionally requires a living player.
        if (!menu && (multiplayer && !multiplayerSearch || !player.dead)) {
            //Draw controls
            m.drawTexture(joystickBkR, 100, 100);
            m.drawTexture(joystickR, joystick.x, joystick.y);
            if (!player.dead)
                m.drawTexture(fireR, 700, 100);
        }

        player.drawArrow(delta);

        if (multiplayerSearch)
            drawMultiplayerSearch();

        a.font.getData().setScale(0.45f);
        a.font.setColor(Color.WHITE);

        // The countdown is rounded up: 2.3 seconds left shows "Starting in 3".
        if (startCountdown > 0)
            a.font.draw(b, "Starting in " + MathUtils.ceil(startCountdown), 0, 270, WIDTH, Align.center, false);

        if (matchEnded) {
            a.font.draw(b, victoryMessage, 0, 270, WIDTH, Align.center, false);
            a.font.getData().setScale(0.32f);
            a.font.draw(b, "New game starting soon...", 0, 210, WIDTH, Align.center, false);
        }

        g.drawCoins(0, -58);

        // Only the selected preview advances its animation and gets the highlight. The other
        // previews stay on their current frame.
        if (menu) {
            m.drawOverlay(Colors.OVERLAY_GREEN, 0.6f);

            m.drawTexture(menuR, 400, 220);
            for (int i = 0; i < 4; i++) {
                menuChar[i].setPosition(characterRect[i].x + characterRect[i].width / 2, characterRect[i].y + 7.5f);
                if (playerSkin == i) {
                    menuChar[i].update(delta);
                    m.drawTexture(charHighlightR, characterRect[i].x + characterRect[i].width / 2 + 0.5f, characterRect[i].y + characterRect[i].height / 2);
                }
                menuChar[i].draw();
            }
        }

        // The exit button is always shown. Outside the menu, the same circle shows a return icon
        // offline and a disconnect icon online or while searching.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        if (!menu) {
            if (!multiplayer && !multiplayerSearch)
                m.drawTexture(a.button_returnR, disconnectCirc.x, disconnectCirc.y);
            else
                m.drawTexture(disconnectR, disconnectCirc.x, disconnectCirc.y);
        }

        // The batch ends before the reset transition draws.
        b.end();

        resetTransition.draw();

        if (DEBUG)
            drawDebug();
    }

    /**
     * The magnifier circles (400,415) at radius 10, its angle decreasing 150 degrees per second.
     * Every 0.55 seconds one more dot is added, cycling from 0 to 3. The text switches to
     * "Connecting" once the communicator reports four players.
     */
    private void drawMultiplayerSearch() {
        m.drawTexture(globeR, 400, 420);

        magDeg -= delta * 150;
        m.drawTexture(magnifyGlassR, 400 + MathUtils.cosDeg(magDeg) * 10, 415 + MathUtils.sinDeg(magDeg) * 10);

        a.font.getData().setScale(0.3f);
        a.font.setColor(Color.WHITE);
        searchStringT -= delta;

        if (searchStringT < 0) {
            searchStringT = 0.25f + 0.3f;
            searchStringDots++;
            if (searchStringDots > 3)
                searchStringDots = 0;
        }

        String dots;
        if (pvp.playersConnected() == 4)
            dots = "Connecting";
        else
            dots = "Searching";
        for (int i = 0; i < searchStringDots; i++)
            dots = dots + ".";

        a.font.draw(b, dots, 325, 382);
    }

    /**
     * Drawn only when DEBUG is set: the player bounds and each bomb's explosion debug shapes, in
     * translucent red, over the 800x480 virtual space.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.rect(player.bounds.x, player.bounds.y, player.bounds.width, player.bounds.height);
        for (Bomb bomb : bombs)
            bomb.drawExplosionDebug();

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Tiles off the 9x9 grid are never empty. A blocked tile counts as walkable only while
     * player.godWalkT is positive and a bomb sits on it.
     */
    boolean tileEmpty(int tileX, int tileY, Player player) {
        boolean empty = false;
        if (tileX > 8 || tileY > 8 || tileX < 0 || tileY < 0) {
            return false;
        } else if (!tileBlocked[tileX][tileY] || player.godWalkT > 0 && tileIsBomb(tileX, tileY))
            empty = true;
        return empty;
    }

    boolean tileIsBomb(int tileX, int tileY) {
        for (int i = 0; i < bombs.size; i++) {
            Bomb b = bombs.get(i);
            if (b.tileX == tileX && b.tileY == tileY)
                return true;
        }
        return false;
    }

    /**
     * Messages that are empty or shorter than their type needs are dropped before any index is
     * read. Any type except PLAYER_LEFT switches this client into multiplayer mode and ends a
     * search.
     */
    public void onMessageReceived(int[] data) {
        if (data == null || data.length == 0 || data.length < minMessageLength(data[0]))
            return;
        int type = data[0];

        if (type != Multi.PLAYER_LEFT)
            enableMultiplayer();

        if (type == Multi.ON_PEER_CONNECTED) {
            peersConnected++;

            // Waits until connection notices have arrived from as many peers as the communicator
            // reports pinged back.
            if (peersConnected < pvp.playersPingedBack())
                return;

            g.playSound(a.roomConnectS, 1);
            hostIndex = DEFAULT_HOST_INDEX;
            establishPlayerIndex();

            // Only the host rebuilds the board and broadcasts RESET. Other clients rebuild when
            // that RESET reaches their queue. Every client then leaves the menu and announces its
            // skin and name.
            if (player.index == DEFAULT_HOST_INDEX) {
                sendReliableMessage(Multi.RESET);
                reset(); //the host's reset has priority.
            }

            resetTransition.reset();
            menu = false;
            player.setSkin(playerSkin);
            player.name = g.name;
            player.active = true;
            player.score = 0;
            sendReliableMessage(Multi.BOMBER_SKIN, player.index, playerSkin);

            // The name travels one char per int after the type and index. For example, "Xy"
            // becomes [BOMBER_NAME, index, 88, 121].
            String name = g.name.replaceAll("[^\\x00-\\x7F]", ""); //remove non ASCII characters
            int[] message = new int[name.length() + 2];
            message[0] = Multi.BOMBER_NAME;
            message[1] = player.index;
            for (int i = 2; i < message.length; i++)
                message[i] = name.charAt(i - 2);
            sendReliableMessage(message);
        } else if (type == Multi.RESET_TRANSITION) {
            multiplayerQueue.clear();
            multiplayerQueue.add(new MQueue(Multi.RESET_TRANSITION));
        } else if (type == Multi.BOMBER_NAME) { //Set name of other player
            // Rebuilds the name from the ints after the index and zeroes the score of every remote
            // player. The sender's slot becomes active here, since establishPlayerIndex
            // deactivated all other slots.
            String name = "";
            for (int i = 2; i < data.length; i++)
                name += (char) data[i];
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player != this.player) {
                    player.score = 0;
                    if (player.index == data[1]) {
                        player.name = name;
                        player.active = true;
                    }
                }
            }
        } else if (type == Multi.BOMBER_SKIN) {
            // The skin index is checked against the four preview skins before any player is
            // changed.
            if (data[2] < 0 || data[2] >= menuChar.length) return;
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player.index == data[1]) {
                    player.setSkin(data[2]);
                }
            }
        } else if (type == Multi.POSITION) {
            // Position, bomb and speed updates are ignored during the countdown and after the
            // match ends.
            if (startCountdown > 0 || matchEnded) return;
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player.index == data[1])
                    player.setTargetPosition(data[2], data[3]);
            }
        } else if (type == Multi.BOMB) {
            if (startCountdown > 0 || matchEnded) return;
            // The bomb tile is range-checked before queueing, so addBomb never receives an
            // off-grid tile from the network.
            if (!validTile(data[1], data[2])) return;
            multiplayerQueue.add(new MQueue(Multi.BOMB, data[1], data[2], data[3], data[4]));
        } else if (type == Multi.RESET) {
            multiplayerQueue.clear();
            multiplayerQueue.add(new MQueue(Multi.RESET));
        } else if (type == Multi.REMOVE_CRATE && data[1] == player.index) { //only listen once
            multiplayerQueue.add(new MQueue(Multi.REMOVE_CRATE, data[2], data[3]));
        } else if (type == Multi.CREATE_BLOCK && data[1] == player.index) {
            multiplayerQueue.add(new MQueue(Multi.CREATE_BLOCK, data[2], data[3]));
        } else if (type == Multi.SET_CRATE_POWERUP && data[1] == player.index) { //MULTIPLAYER powerup creation
            // The power-up is applied directly, not queued, and only if a crate still stands on
            // that tile.
            Block b = getCrate(data[2], data[3]);
            if (b != null) {
                b.powerupToDrop = data[4];
            }
        } else if (type == Multi.REMOVE_POWERUP)
            multiplayerQueue.add(new MQueue(Multi.REMOVE_POWERUP, data[1], data[2]));
        else if (type == Multi.RESET_COMPLETED && player.index == hostIndex) {
            int index = data[1];

            // Send the board layout to the requesting player
            for (int i = 0; i < removedCrates.size; i++) {
                Tile tile = removedCrates.get(i);
                sendReliableMessage(Multi.REMOVE_CRATE, index, tile.tileX, tile.tileY);
            }

            for (int i = 0; i < createdBlocks.size; i++) {
                Tile tile = createdBlocks.get(i);
                sendReliableMessage(Multi.CREATE_BLOCK, index, tile.tileX, tile.tileY);
            }

            for (int i = 0; i < cratePowerUp.size; i++) {
                Tile tile = cratePowerUp.get(i);
                sendReliableMessage(Multi.SET_CRATE_POWERUP, index, tile.tileX, tile.tileY, tile.powerup);
            }

        } else if (type == Multi.SET_PLAYER_SPEED) {
            if (startCountdown > 0 || matchEnded) return;
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player.index == data[1])
                    player.speed = data[2];
            }
        } else if (type == Multi.PLAYER_DEAD) {
            if (matchEnded) return;
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player.index == data[1]) {
                    player.died();
                    break;
                }
            }
            if (player.index == data[2]) {
                addCoins(25, player.pos.x, player.pos.y);
            }
            checkForVictory();
        } else if (type == Multi.PLAYER_LEFT) { // Player has disconnected
            int index = data[1];
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player.index == index) {
                    player.active = false;
                    if (player.index == hostIndex)
                        assignNewHost();
                }
            }
            checkForVictory();
        } else if (type == Multi.REQUEST_RESET && player.index == hostIndex) {
            multiplayerQueue.add(new MQueue(Multi.REQUEST_RESET));
        } else if (type == Multi.SHOW_POWERUP) { //power up received
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player.index == data[1])
                    player.setVisualBuff(data[2], true);
            }
        } else if (type == Multi.HIDE_POWERUP) {
            for (int i = 0; i < 4; i++) {
                Player player = players.get(i);
                if (player.index == data[1])
                    player.setVisualBuff(data[2], false);
            }
        }
    }

    private void enableMultiplayer() {
        multiplayer = true;
        multiplayerSearch = false;
    }

    /**
     * Minimum lengths include the type at index 0. BOMB needs type, x, y, owner and power, which
     * is 5. Unlisted types need only the type.
     */
    private static int minMessageLength(int type) {
        switch (type) {
            case Multi.BOMB: case Multi.SET_CRATE_POWERUP: return 5;
            case Multi.POSITION: case Multi.REMOVE_CRATE: case Multi.CREATE_BLOCK: return 4;
            case Multi.BOMBER_SKIN: case Multi.REMOVE_POWERUP: case Multi.SET_PLAYER_SPEED: case Multi.PLAYER_DEAD: case Multi.SHOW_POWERUP: case Multi.HIDE_POWERUP: return 3;
            case Multi.BOMBER_NAME: case Multi.PLAYER_LEFT: case Multi.RESET_COMPLETED: return 2;
            default: return 1;
        }
    }

    private boolean validTile(int tileX, int tileY) {
        return tileX >= 0 && tileX < tileBlocked.length && tileY >= 0 && tileY < tileBlocked[tileX].length;
    }

    /**
     * The local player becomes the slot matching the communicator's index. Every other slot is
     * deactivated until its BOMBER_NAME arrives.
     */
    private void establishPlayerIndex() {
        for (int i = 0; i < 4; i++) {
            Player player = players.get(i);
            if (player.index == pvp.getPlayerIndex())
                this.player = player;
            else
                player.active = false;
        }
    }

    /**
     * Returns to the menu and clears both mode flags. Clearing the arrow timer removes the local
     * player's pointer.
     */
    public void onDisconnected() {
        peersConnected = 0;
        multiplayer = false;
        multiplayerSearch = false;
        setMenuActive();
        player.arrowT = 0;
    }

    /**
     * The first active slot becomes host. If that is the local player, the death timer is set to 2
     * seconds after a finished match or 4 seconds during one, and updatePlayerDeath restarts the
     * round when it expires. With no active slot, hostIndex is unchanged.
     */
    private void assignNewHost() {
        for (int i = 0; i < 4; i++)
            if (players.get(i).active) {
                hostIndex = i;

                if (player.index == hostIndex)
                    playerDeathT = matchEnded ? 2 : 4; // Set a timer to reset the game
                return;
            }
    }

    void checkForVictory() {
        // Fires once per round: at most one player alive and the match not yet ended. A living
        // local player wins and receives 10 coin payments in update.
        if (getPlayersAlive() < 2 && !matchEnded) {
            matchEnded = true;

            g.playSound(victoryS);
            if (!player.dead) {
                victoryMessage = "You won!";
                victoryCoinCount = 10;
                victoryCoinT = 0;
            } else {
                victoryMessage = getLastPlayerName() + " has won!";
            }
        }
    }

    /**
     * Returns the first active, living player's name, falling back to "Player " plus its index
     * when the name is null or empty, and "unknown" when nobody is alive.
     */
    String getLastPlayerName() {
        for (int i = 0; i < 4; i++) {
            Player p = players.get(i);
            if (p.active && !p.dead) {
                if (p.name != null && p.name.length() > 0)
                    return p.name;
                else
                    return "Player " + p.index;
            }
        }
        return "unknown";
    }

    /**
     * Removes every power-up on the tile, walking backwards so that removeIndex skips none.
     */
    private void removePowerup(int tileX, int tileY) {
        for (int i = powerups.size - 1; i >= 0; i--)
            if (powerups.get(i).tileX == tileX && powerups.get(i).tileY == tileY)
                powerups.removeIndex(i);
    }

    private void reset() {
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++) {
                tileBlocked[x][y] = false;
            }
        for (int i = 0; i < 4; i++)
            players.get(i).reset();
        for (Bot b : bots) {
            b.reset();
        }
        victoryCoinCount = 0;
        coinManager.clear();

        matchEnded = false;
        multiplayerQueue.clear();
        joystick.set(joystickCenter.x, joystickCenter.y);
        // Offline and online rounds start after 3 seconds. A search round starts immediately.
        startCountdown = multiplayerSearch ? 0 : 3;
        playerDeathT = 0;
        bombsActive = 0;
        if (multiplayer)
            player.arrowT = 5;

        powerups.clear();
        bombs.clear();
        resetBlocks();

        bombLimit = DEFAULT_BOMB_LIMIT;

        // Offline, the local player is index 0 and hostIndex is 0, so it always generates the
        // board. Online, non-hosts keep the base layout and ask the host for its changes.
        if (player.index == hostIndex) {
            createBlocks();
            removeRandomCrates();
        } else {
            sendReliableMessage(Multi.RESET_COMPLETED, player.index);
        }
    }

    /**
     * Turns 8 to 16 crates inside x 1 to 7 and y 1 to 6 into solid blocks. Picks that hit a
     * reserved tile or an already solid block are retried, and each success is recorded for
     * replay.
     */
    private void createBlocks() {
        createdBlocks.clear();
        int blocksToCreate = MathUtils.random(8, 16);
        while (blocksToCreate > 0) {
            int x = MathUtils.random(1, 7);
            int y = MathUtils.random(1, 6);
            if (!reservedTile(x, y)) {
                if (convertCrateToBlock(x, y)) {
                    createdBlocks.add(new Tile(x, y));
                    blocksToCreate--;
                }
            }
        }
    }

    /**
     * Removes 5 to 10 crates chosen from random block indices, retrying whenever a pick lands on a
     * solid block. It runs after createBlocks, so converted tiles are never removed. Each removal
     * is recorded for replay.
     */
    private void removeRandomCrates() {
        removedCrates.clear();
        int crates = MathUtils.random(5, 10);
        while (crates > 0) {
            Block b = blocks.get(MathUtils.random(blocks.size - 1));
            if (b.type == 1) {
                removedCrates.add(new Tile(b.tileX, b.tileY));
                removeCrate(b.tileX, b.tileY);
                crates--;
            }
        }
    }

    //Returns true if a crate was found at the tile
    private boolean convertCrateToBlock(int tileX, int tileY) {
        // getCrate matches only crates, so a tile that is already solid or empty returns false and
        // is not counted twice.
        Block b = getCrate(tileX, tileY);
        if (b != null) {
            b.type = 0; // Convert crate to a solid block
            return true;
        }
        return false;
    }

    /**
     * Removes every block on the tile, crate or solid, and marks the tile as free for bombs.
     */
    void removeCrate(int tileX, int tileY) {
        for (int i = blocks.size - 1; i >= 0; i--) {
            Block b = blocks.get(i);
            if (b.tileX == tileX && b.tileY == tileY) {
                tileBlocked[tileX][tileY] = false;
                blocks.removeIndex(i);
            }
        }
    }

    public void broadcastPlayerLocation(int playerIndex) {
        if (broadcastLocF > 0)
            return;
        // At 60 frames per second this waits ceil(60/10)=6 frames, giving about 10 broadcasts per
        // second. Positions are truncated to ints and sent unreliably.
        broadcastLocF = MathUtils.ceil(Gdx.graphics.getFramesPerSecond() / TICKRATE);
        sendUnreliableMsg(Multi.POSITION, playerIndex, (int) player.pos.x, (int) player.pos.y);
    }

    /**
     * Returns the crate on the tile, or null if there is none. Solid blocks on that tile are
     * skipped.
     */
    public Block getCrate(int tileX, int tileY) {
        for (int i = 0; i < blocks.size; i++) {
            Block b = blocks.get(i);
            if (b.type == 1 && b.tileX == tileX && b.tileY == tileY)
                return b;
        }
        return null;
    }
}
