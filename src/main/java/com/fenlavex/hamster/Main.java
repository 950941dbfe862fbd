/*
 * Runs the libGDX lifecycle for the game and routes each frame to either asset loading or the game
 * proper. create() builds the preferences, a sprite batch projected onto a 480x800 area, the
 * assets, the tween manager, the Game and an asset transition whose listener calls onAssetsLoaded.
 * render() clamps the frame time and maps touches into portrait and landscape coordinates. It
 * stays on LOADING until the assets are done, then runs the GDPR check and starts the transition,
 * which switches the screen to GAME. Music fading and restarting, pausing and saving share the
 * fields of Game g, and pause/resume do nothing game-specific until initializationDone is set.
 */
package com.fenlavex.hamster;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.Downloader;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.TweenableAccessor;

/** The main class for the game. Contains core logic and utilities.*/

public class Main extends ApplicationAdapter {
    /**
     * PRINT_STUFF gates every log call made through out(); with it false, out() prints nothing.
     */
    public static final boolean PRINT_STUFF = false, MUSIC_ENABLED = true;
    public static final boolean BOTTOM_STATS = false,
    FULL_STATS = false,
    SKIP_STUFF = false,
    TEST_ROOM = false,
    TEST_STATS = false,
    DEBUG_PVP = false,
    DEBUG_INTRO = false,
    TEST_LEVELUP = false,
    TEST_POOP = false,
    TEST_ADS = false;
    public static final int TEST_LVL = 1,
    TOTAL_PVP_PLAYERS = 4,
    TEST_COINS = 999999;

    public static final float DEFAULT_MUSIC_VOLUME = 0.4f;

    public static final boolean SHOW_BANNERS = true,
            SHOW_INTERSTITIALS = true;

    /**
     * LOADING is 0, the default value of screen, so a new instance starts on the loading branch of
     * render().
     */
    static final int LOADING = 0, GAME = 2;

    /** Currently active screen assigned to one of the two constants above.*/
    int screen;

    /** Counts up while no music is playing; the next song starts once it
     * exceeds MUSIC_INTERMISSION.*/
    public float musicIntermissionT = MUSIC_INTERMISSION;

    public float adsInitialCd = 60;

    public float adsCd = 120;

    /** The music volume to always go back to */
    public float MUSIC_VOLUME = DEFAULT_MUSIC_VOLUME;

    /** The cooldown before the next song in queue plays, in seconds */
    public final static float MUSIC_INTERMISSION = 3;

    public Communicator communicator;
    public PvPCommunicator pvp;
    ShapeRenderer adRenderer;

    public Game g;

    public Assets a;
    public boolean portrait = true;
    public SpriteBatch b;
    /**
     * These are recomputed at the top of every render(): x,y are the touch point in 480x800
     * portrait space and xLand,yLand in 800x480 landscape space; delta is the clamped frame time.
     */
    public float xLand, yLand, x, y, delta;

    /**
     * Decremented by delta every frame and not clamped at zero, so it keeps falling below zero
     * between resets.
     */
    float inputDelay;

    /**
     * The touch flags are sampled once per frame in render(); introduction stays true until the
     * "introductionCompleted" preference exists, and while it is true the game's ad timer does not
     * count down.
     */
    public boolean justTouched, isTouched, showingGDPR, introduction;

    /** Seconds elapsed since the last pause. Once above 10 seconds, a resize
     * in portrait shows an interstitial.*/
    float timeSinceResume;

    /**
     * Set only by onAssetsLoaded; pause() and the game-specific part of resume() return early
     * until then.
     */
    public boolean initializationDone;

    public TweenManager tweenManager;

    public Transition assetTransition;

    public Preferences prefs;
    public Downloader downloader;

    public Music.OnCompletionListener onMusicCompletedListener
            = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            // The intermission restarts only outside an app or when the app loader is not in an
            // app; otherwise the counter keeps its value, and if it is already above
            // MUSIC_INTERMISSION, playMusic() restarts the song on the next frame while music is
            // on.
            if (g.app == null || !g.appLoader.inApp)
                musicIntermissionT = 0f;
            // With no app open and no app transition running, the assets are asked to pick the
            // next main song (passing -1).
            if (g.app == null && !g.appTransition.active())
                a.setMainMusic(-1, false);
        }
    };

    TransitionListener assetTransListener = new TransitionListener() {
        @Override
        public void transitionDone(int status) {
            // The transition status is ignored; any completion switches to the game screen.
            onAssetsLoaded();
        }
    };

    /** @param com the platform communicator*/
    public Main(Communicator com) {
        communicator = com;
    }

    public void setPvPCom(PvPCommunicator pvp) {
        this.pvp = pvp;
    }


    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
        prefs = Gdx.app.getPreferences("cat");
        // Only the presence of the key matters, not its stored value.
        introduction = !prefs.contains("introductionCompleted");
        b = new SpriteBatch();
        // This projection matches the 480x800 coordinates that render() computes for x and y.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        a = new Assets(this);
        Language.setLanguage(communicator.getLanguage());
        setOrientation(true);

        Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
        tweenManager = new TweenManager();

        adRenderer = new ShapeRenderer();

        // Game must exist before the Transition, which takes it as an argument.
        g = new Game(this);
        assetTransition = new Transition(g);
        assetTransition.setListener(assetTransListener);
        downloader = new Downloader(this);

        performFirstLaunchActions();

        // pvp must already have been supplied through setPvPCom, since it is used here without a
        // check.
        if (prefs.contains("autoSignIn"))
            pvp.signInSilently();

        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
    }

    /** Executes actions to be performed at first launch only*/
    private void performFirstLaunchActions() {
        if (!prefs.contains("performFirstLaunchActions")) {
            // Request permissions on API 23+
            if (communicator.getAPI() >= 23)
                communicator.requestPermissions();
            else
                pvp.connect();

            // The stored value is false, but only the key's presence is tested, so this block runs
            // once per install.
            prefs.putBoolean("performFirstLaunchActions", false);
            prefs.flush();
        }
    }


    @Override
    public void render() {
        // A long stall is capped so the logic never jumps far: a 0.5 s frame advances by only 0.04
        // s.
        delta = Math.min(0.04f, Gdx.graphics.getDeltaTime());
        // Example: on a 1080-pixel-wide screen, a touch at pixel 540 maps to x = 540 * 480 / 1080
        // = 240.
        x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
        // Input Y grows downward while drawing Y grows upward, so it is flipped: on a
        // 1920-pixel-high screen, getY() = 0 gives y = 800.
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
        xLand = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
        yLand = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();

        justTouched = Gdx.input.justTouched();isTouched = Gdx.input.isTouched();
        // While the GDPR dialog is open, the asset transition is frozen, so the game screen only
        // appears once yes() or no() clears showingGDPR.
        if (!showingGDPR)
            assetTransition.update(delta);

        tweenManager.update(delta);
        inputDelay -= delta;
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        playMusic();

        switch (screen) {
            case LOADING:
                a.update();
                // The started() check makes the GDPR prompt and the transition start happen only
                // once, even though a.done stays true.
                if (a.done && !assetTransition.started()) {
                    checkGDPR();
                    assetTransition.start(0);
                }
                break;
            case GAME:
                downloader.update();
                pvp.update(delta);
                g.update(delta);
                g.draw();
                g.appTransition.draw();
                // While an app loads its assets asynchronously, a progress indicator is drawn over
                // it in its own orientation.
                if (g.app != null && g.app.loadingAssets)
                    Tools.drawLoadingAsyncProgress(this, g.app.loadingProgress, g.app.landscape);
                drawTestAds();
                if (!introduction)
                    g.adTimer -= delta;
                g.autoSaveTimer -= delta;
                g.backInputT -= delta;
                timeSinceResume += delta;
            break;
        }
        // Drawn after either branch so the fade covers everything rendered this frame.
        assetTransition.draw();
    }

    private void checkGDPR() {
        if (!prefs.contains("shownGDPR")) {
            showingGDPR = true;
            communicator.showGDPR(new ConfirmInterface() {
                @Override
                public void yes() { // GDPR accepted
                    showingGDPR = false;
                    prefs.putBoolean("shownGDPR", true);
                    prefs.flush();
                }
                @Override
                public void no() { // asked again on the next start
                    showingGDPR = false;
                }
            });
        }
    }

    void drawTestAds() {
    }

    /**
     * Fades the current song toward MUSIC_VOLUME and starts or pauses it to match g.musicOn.
     */
    private void playMusic() {
        if (a.music == null) return;
        // First: fade in/fade out music when starting/stopping
        if (g.musicOn) {
            if (a.music.getVolume() < MUSIC_VOLUME) {
                // The volume moves delta / 4 per frame, about 0.25 per second, so a fade from 0 to
                // the default 0.4 takes about 1.6 s.
                a.music.setVolume(MathUtils.clamp(a.music.getVolume() + delta / 4f, 0, 1));
                // Snapping back prevents overshooting the target on the last step.
                if (a.music.getVolume() > MUSIC_VOLUME)
                    a.music.setVolume(MUSIC_VOLUME);
            } else if (a.music.getVolume() > MUSIC_VOLUME) {
                a.music.setVolume(MathUtils.clamp(a.music.getVolume() - delta / 4f, 0, 1));
                if (a.music.getVolume() < MUSIC_VOLUME)
                    a.music.setVolume(MUSIC_VOLUME);
            }
        }

        // Second: play/pause music according to selected screens/settings
        boolean playing = a.music.isPlaying();
        if (g.musicOn && !playing) {
            musicIntermissionT += delta;
            // The counter is not reset here; onMusicCompletedListener resets it when a song ends.
            if (musicIntermissionT > MUSIC_INTERMISSION) {
                a.music.play();
                // Starting at volume 0 lets the fade-in branch above raise it gradually on later
                // frames.
                a.music.setVolume(0);
            }
        } else if (!g.musicOn && playing) a.music.pause();
    }

    public void setOrientation(boolean port) {
        portrait = port;
        communicator.setOrientation(portrait);
    }

    public void drawTexture(TextureRegion pic, float x, float y) {
        drawTexture(pic, x, y, false, false, 1, 0);
    }

    public void drawTexture(TextureRegion pic, float x, float y, float scale) {
        drawTexture(pic, x, y, false, false, scale, 0);
    }

    public void drawTexture(TextureRegion pic, float x, float y, float scale, float rot) {
        drawTexture(pic, x, y, false, false, scale, rot);
    }

    public void drawTexture(TextureRegion pic, float x, float y, boolean flippedX, boolean flippedY, float scale, float rot) {
        // Draws pic centred on (x, y) with its origin at its centre, so scaling and rotation
        // happen around the centre and a negative scale mirrors it in place; a 100x50 region at
        // (240, 400) gets its corner at (190, 375).
        b.draw(pic, x - a.w(pic) / 2f, y - a.h(pic) / 2f,
        a.w(pic) / 2f,  a.h(pic) / 2f,
        a.w(pic), a.h(pic),
        (flippedX ? -1 : 1) * scale, scale * (flippedY ? -1 : 1), rot);
    }

    /**
     * Same centring as above, but with independent X and Y scales and no flip flags.
     */
    public void drawTexture(TextureRegion pic, float x, float y, float scaleX, float scaleY, float rot) {
        b.draw(pic, x - a.w(pic) / 2f, y - a.h(pic) / 2f,
        a.w(pic) / 2f,  a.h(pic) / 2f,
        a.w(pic), a.h(pic),
        scaleX, scaleY, rot);
    }

    public void out(String str) {
        if (PRINT_STUFF) Gdx.app.log("Main.java", str);
    }

    /**
     * Loading assets are freed before the switch to GAME, and Game.postConstruct runs only after
     * the communicator has been told the ad-removal state.
     */
    void onAssetsLoaded() {
        a.disposeLoading();
        screen = GAME;
        setOrientation(true);
        initializationDone = true;
        communicator.postConstruct(g.removedAds);
        g.postConstruct();
    }

    @Override
    public void resume() {
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        communicator.cancelNotification();
        // Before assets finish, the game's components are not ready to be resumed.
        if (!initializationDone) return;
        g.closet.onResume();
        g.paint.onResume();
        pvp.onResume();
    }

    @Override
    public void resize(int width, int height) {
        // Ensure proper screen scaling
        Tools.setScaling(portrait);
        if (g != null) {
            // Because pause() zeroes timeSinceResume, a resize right after returning to the app
            // never triggers an interstitial; only resizes more than 10 s later do.
            if (portrait && timeSinceResume > 10) g.showInterstitial();
        }
    }

    public void drawOverlay(Color color, float alpha) {
        b.setColor(color.r, color.g, color.b, alpha);
        // A tinted white region is stretched over the whole 480x800 or 800x480 area, and the
        // colour is reset afterward so later draws are not tinted.
        b.draw(a.whiteR, 0, 0, portrait ? 480 : 800, portrait ? 800 : 480);
        b.setColor(Color.WHITE);
    }

    @Override
    public void pause() {
        if (!initializationDone) return;
        out("Pause");
        timeSinceResume = 0;
        communicator.sendAnalyticsData("Pet", "Level", Integer.toString(g.stats.level));
        // Paint is paused only when it is the active app; the other components are always paused.
        if (g.app == g.paint) g.paint.onPause();
        g.roomShop.onPause();
        g.closet.onPause();
        g.outdoor.onPause();
        g.aquarium.onPause();
        g.restaurant.shop.onPause();
        if (a.music != null) a.music.pause();
        pvp.onPause();

        // The game is saved before the preferences are flushed, so anything the save writes into
        // prefs is persisted too.
        g.save(true);
        prefs.flush();
        g.stats.setNotification();
    }

    @Override
    public void dispose() {
        a.dispose();
        b.dispose();
        adRenderer.dispose();
    }

    /** Stores that sign-in should happen automatically on future app launches.*/
    public void enableAutoSignIn() {
        if (prefs == null) return;
        // The flag is not flushed here; it reaches storage with the next prefs.flush(), such as
        // the one in pause().
        if (!prefs.contains("autoSignIn")) prefs.putBoolean("autoSignIn", true);
    }
}
