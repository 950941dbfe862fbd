package com.fenlavex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Vertical jumper in a 480x800 world. The pet bounces on platforms and is steered by holding the
 * left or right half of the screen; once it rises above SCROLL_Y the world scrolls down by vDelta
 * instead. Height raises difficulty, which decides the platforms, items and monsters generated
 * above the screen. Falling below the screen ends the run, which restarts in place.
 */
public class Jump extends AppHandler {
	static final String folder = "games/jump";
	static final int WIDTH = 480, HEIGHT = 800;
	/** The jukebox switches between these music ids; the first plays when the game opens. */
	static final int[] SONGS = {3, 8, 10};
	static final String[] MONSTERS = {"ball", "gingerman", "snowman", "tree", "cannon", "catapult"};

	/**
	 * Gravity in px/s², so a bounce of JUMP rises 270 px and a spring's 1500 about 750. Rows are
	 * at most 230 apart, so the next row is always in reach.
	 */
	static final float GRAVITY = 1500, JUMP = 900, H_ACC = 1800, H_MAX = 360, SCROLL_Y = 450, START_Y = 100,
			PLATFORM_W = 92, PET_SIZE = 0.25f, PET_W = 40, PET_H = 45, DIFFICULTY_STEP = 2500, BK_H = 1024;
	/** Parallax: how far the background, the side items and the foreground move per px of scroll. */
	static final float BK_SPD = 0.2f, SIDE_SPD = 0.4f, FG_SPD = 0.6f;

	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	SkeletonRenderer renderer = new SkeletonRenderer();
	Transition transition;
	Foreground foreground;

	TextureRegion instructionsR, platformSpikesR, springR, springTopR, rocketR, jukeboxR, snowR, starR;
	TextureRegion[] platformR = new TextureRegion[3], platformWeakR = new TextureRegion[3],
			platformBrokenR = new TextureRegion[3], bouncyR = new TextureRegion[3], sideItemR = new TextureRegion[4],
			bkItemR = new TextureRegion[2], backgroundR = new TextureRegion[4];
	Sound jelly_jumpS, spring_jumpS, rocketS, rocket_finishS, hit_enemyS, jumpS, breakS;

	SkeletonData ballData, gingermanData, snowmanData, treeData, cannonData, catapultData;
	AnimationStateData ballAnimData, gingerAnimData, snowmanAnimData, treeAnimData, cannonAnimData, catapultAnimData;
	ParticleEffectPool cannonEffectPool, catapultEffectPool;

	Array<Platform> platformArray = new Array<Platform>();
	Array<Item> itemArray = new Array<Item>();
	Array<Coin> coinArray = new Array<Coin>();
	Array<Monster> monsterArray = new Array<Monster>();
	Array<Particle> particleArray = new Array<Particle>();

	/** The rocket the pet rides, or null. */
	Item rocket;
	/** Background phases of the lower and the upper of the two stacked background tiles. */
	int bkLow, bkHigh, difficulty, song;
	/** moyIdle: the pet stands on the start platform and the run has not begun. */
	boolean instructions, gameOver, dead, moyIdle;
	float vSpeed, hSpeed, vDelta, petX, petY, petRot, backgroundY, height, nextPlatformY, jukeboxCD, instrAlpha;
	Rectangle petBounds = new Rectangle();
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 660, 35);

	/** The game-over transition restarts the run at its blackout. */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};

	public Jump(Game game) {
		super(game);
		landscape = false;
		cam.setToOrtho(false, WIDTH, HEIGHT);
		foreground = new Foreground(this);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	// ############################### LOADING ###############################
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/background.png", Texture.class);
		for (String name : MONSTERS)
			manager.load(folder + "/monsters/" + name + "/skeleton.atlas", TextureAtlas.class);
		for (String name : new String[] {"jelly_jump", "spring_jump", "rocket", "rocket_finish", "hit_enemy", "jump", "break"})
			manager.load(folder + "/sounds/" + name + ".mp3", Sound.class);
		for (int id : SONGS)
			manager.load("music/music" + id + ".mp3", Music.class);
		ParticleEffectLoader.ParticleEffectParameter effectParam = new ParticleEffectLoader.ParticleEffectParameter();
		effectParam.imagesDir = Gdx.files.internal(folder + "/data");
		manager.load(folder + "/data/cannonEffect", ParticleEffect.class, effectParam);
		manager.load(folder + "/data/catapultEffect", ParticleEffect.class, effectParam);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			song = 0;
			a.setMusic(manager.get("music/music" + SONGS[song] + ".mp3", Music.class));

			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			platformSpikesR = atlas.findRegion("platformSpikes");
			springR = atlas.findRegion("spring");
			springTopR = atlas.findRegion("springTop");
			rocketR = atlas.findRegion("rocket");
			jukeboxR = atlas.findRegion("jukebox");
			snowR = atlas.findRegion("snow");
			starR = atlas.findRegion("star");
			Tools.loadArray(atlas, platformR, "platform");
			Tools.loadArray(atlas, platformWeakR, "platformWeak");
			Tools.loadArray(atlas, platformBrokenR, "platformBroken");
			Tools.loadArray(atlas, bouncyR, "bouncy");
			Tools.loadArray(atlas, sideItemR, "sideItem");
			Tools.loadArray(atlas, bkItemR, "bkItem");
			// The background phases stand side by side in one texture.
			Texture background = manager.get(folder + "/background.png", Texture.class);
			for (int i = 0; i < backgroundR.length; i++)
				backgroundR[i] = new TextureRegion(background, i * WIDTH, 0, WIDTH, (int) BK_H);

			jelly_jumpS = sound("jelly_jump");
			spring_jumpS = sound("spring_jump");
			rocketS = sound("rocket");
			rocket_finishS = sound("rocket_finish");
			hit_enemyS = sound("hit_enemy");
			jumpS = sound("jump");
			breakS = sound("break");

			ballData = skeleton(0);
			gingermanData = skeleton(1);
			snowmanData = skeleton(2);
			treeData = skeleton(3);
			cannonData = skeleton(4);
			catapultData = skeleton(5);
			ballAnimData = new AnimationStateData(ballData);
			gingerAnimData = new AnimationStateData(gingermanData);
			snowmanAnimData = new AnimationStateData(snowmanData);
			treeAnimData = new AnimationStateData(treeData);
			cannonAnimData = new AnimationStateData(cannonData);
			catapultAnimData = new AnimationStateData(catapultData);

			cannonEffectPool = new ParticleEffectPool(manager.get(folder + "/data/cannonEffect", ParticleEffect.class), 4, 20);
			catapultEffectPool = new ParticleEffectPool(manager.get(folder + "/data/catapultEffect", ParticleEffect.class), 4, 20);

			reset();
			loadingAssets = false;
		}
	}

	Sound sound(String name) {
		return manager.get(folder + "/sounds/" + name + ".mp3", Sound.class);
	}

	SkeletonData skeleton(int monster) {
		String path = folder + "/monsters/" + MONSTERS[monster];
		return a.createSkeletonData(manager.get(path + "/skeleton.atlas", TextureAtlas.class), path, 1);
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void dispose() {
		clearWorld();
		manager.clear();
	}

	// ############################### RUN ###############################
	/** A new run: the pet idles on a bare start platform with the first rows generated above it. */
	void reset() {
		gameOver = dead = false;
		moyIdle = true;
		clearWorld();
		rocket = null;
		vSpeed = hSpeed = vDelta = height = backgroundY = petRot = 0;
		difficulty = bkLow = 0;
		bkHigh = 1;
		jukeboxCD = 10;
		petX = WIDTH / 2f;
		petY = START_Y;
		foreground.reset();
		platformArray.add(new Platform(this, petX - PLATFORM_W / 2, START_Y - 20, Platform.MAIN));
		itemArray.clear();
		coinArray.clear();
		nextPlatformY = START_Y - 20 + rowGap();
		generate();
		g.pet.setRotation(0);
		g.pet.setIdle();
	}

	/** Empties the world, returning pooled effects and disposing the effects items and monsters loaded. */
	void clearWorld() {
		for (Item item : itemArray)
			if (item.flame != null) item.flame.dispose();
		for (Monster monster : monsterArray)
			disposeFlames(monster);
		for (Particle particle : particleArray)
			particle.destroy();
		platformArray.clear();
		itemArray.clear();
		coinArray.clear();
		monsterArray.clear();
		particleArray.clear();
	}

	void disposeFlames(Monster monster) {
		if (monster.flame != null) monster.flame.dispose();
		if (monster.flame2 != null) monster.flame2.dispose();
	}

	void start() {
		moyIdle = false;
		jump(JUMP);
		g.playSound(jumpS);
	}

	void jump(float speed) {
		vSpeed = speed;
		g.pet.setAnimation("jump", 4, false);
		g.pet.queueIdle();
	}

	/** The pet rides item until deactivateRocket. */
	void activateRocket(Item item) {
		rocket = item;
		vSpeed = hSpeed = 0;
	}

	/** Lets go of the burnt-out rocket with a bounce's speed. */
	void deactivateRocket() {
		rocket = null;
		jump(JUMP);
	}

	/** The jukebox: another of SONGS, stopping (not disposing) the one playing, as the manager owns them. */
	void newSong() {
		song = (song + MathUtils.random(1, SONGS.length - 1)) % SONGS.length;
		a.setMusic(manager.get("music/music" + SONGS[song] + ".mp3", Music.class), false);
	}

	void die() {
		if (dead) return;
		dead = true;
		g.playSound(hit_enemyS);
		if (vSpeed > 0) vSpeed = 0;
	}

	void gameOver() {
		if (gameOver) return;
		gameOver = true;
		transition.start(0);
	}

	// ############################### GENERATION ###############################
	/** Adds rows until the next would start more than 100 px above the screen. */
	void generate() {
		while (nextPlatformY < HEIGHT + 100)
			spawnRow();
	}

	/**
	 * One row: a platform of rowType (a MONSTER platform gets its monster), and 40% of the time a
	 * RANDOM platform half a gap higher, which may be broken, weak, spiked or moving.
	 */
	void spawnRow() {
		float x = MathUtils.random(WIDTH - PLATFORM_W), y = nextPlatformY, gap = rowGap();
		int type = rowType(MathUtils.random());
		platformArray.add(new Platform(this, x, y, type));
		if (type == Platform.MONSTER)
			addMonster(x, y, monsterType());
		if (MathUtils.randomBoolean(0.4f))
			platformArray.add(new Platform(this, MathUtils.random(WIDTH - PLATFORM_W), y + gap / 2, Platform.RANDOM));
		nextPlatformY += gap;
	}

	/** A monster on the platform at x, y, posed at once so a ball's circle (read from its pose) starts in place. */
	void addMonster(float x, float y, int type) {
		Monster monster = new Monster(this, x, y, type);
		monster.skel.updateWorldTransform();
		monsterArray.add(monster);
	}

	/** Only MAIN at difficulty 0; then rockets (4%) and elevators (10%); monsters (16%) from 2. */
	int rowType(float r) {
		if (difficulty < 1) return Platform.MAIN;
		if (r < 0.04f) return Platform.ROCKET;
		if (r < 0.14f) return Platform.ELEVATOR;
		if (difficulty > 1 && r < 0.3f) return Platform.MONSTER;
		return Platform.MAIN;
	}

	/** 110 px at difficulty 0, 15 more per level, at most 230. */
	float rowGap() {
		return Math.min(110 + difficulty * 15, 230);
	}

	/** Difficulty 2 gives only BALL; each level above adds the next kind, up to CATAPULT at 7. */
	int monsterType() {
		return MathUtils.random(MathUtils.clamp(difficulty - 2, 0, Monster.CATAPULT));
	}

	/** Moves the world down by dy as the pet climbs; height sets difficulty. */
	void scroll(float dy) {
		height += dy;
		difficulty = (int) (height / DIFFICULTY_STEP);
		nextPlatformY -= dy;
		for (Platform p : platformArray) {
			p.collBounds.y -= dy;
			p.startingPosY -= dy;
			p.targetPosY -= dy;
		}
		for (Item item : itemArray)
			item.bounds.y -= dy;
		for (Coin coin : coinArray)
			coin.bounds.y -= dy;
		for (Monster monster : monsterArray) {
			monster.bounds.y -= dy;
			monster.skel.setY(monster.skel.getY() - dy);
		}
		for (Particle particle : particleArray)
			particle.bounds.y -= dy;
		// Two background tiles are stacked; once the lower has scrolled away the upper becomes the
		// lower and the next phase goes on top (the last phase repeats).
		backgroundY -= dy * BK_SPD;
		if (backgroundY <= -BK_H) {
			backgroundY += BK_H;
			bkLow = bkHigh;
			if (bkHigh < backgroundR.length - 1) bkHigh++;
		}
	}

	// ############################### UPDATE ###############################
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);
		vDelta = 0;

		if (justTouched && !instructions && exitCirc.contains(x, y)) leave();
		updateInstructions();
		if (instructions || gameOver) return;
		if (moyIdle) {
			// A restarted run begins once the transition has cleared.
			if (!transition.active()) start();
			return;
		}

		jukeboxCD -= delta;
		for (Platform p : platformArray)
			p.update(delta);
		for (Item item : itemArray)
			item.update(delta);
		for (Coin coin : coinArray)
			coin.update(delta);
		for (Monster monster : monsterArray)
			monster.update(delta);
		for (Particle particle : particleArray)
			particle.update(delta);

		updatePet();
		foreground.update(delta);
		removeOffscreen();
		generate();
	}

	void updatePet() {
		float prevY = petY;
		if (rocket != null) {
			petX = rocket.bounds.x + 20;
			petY = rocket.bounds.y + 40;
			prevY = petY;
		} else {
			if (!dead) steer();
			vSpeed -= GRAVITY * delta;
			petY += vSpeed * delta;
		}
		if (dead) {
			petRot += 400 * delta;
			g.pet.setRotation(petRot);
		}

		if (petY > SCROLL_Y) {
			vDelta = petY - SCROLL_Y;
			prevY -= vDelta;
			petY = SCROLL_Y;
			scroll(vDelta);
		}
		petBounds.set(petX - PET_W / 2, petY, PET_W, PET_H);

		if (!dead) collide(prevY);
		if (petY < -PET_H - 20) gameOver();
	}

	/** Holding the left half of the screen accelerates left, the right half right; off the edges it wraps. */
	void steer() {
		if (isTouched && !exitCirc.contains(x, y)) {
			hSpeed += (x < WIDTH / 2f ? -H_ACC : H_ACC) * delta;
			hSpeed = MathUtils.clamp(hSpeed, -H_MAX, H_MAX);
			g.pet.moveEyes(hSpeed < 0 ? 180 : 0, 4);
		} else {
			hSpeed -= Math.signum(hSpeed) * Math.min(Math.abs(hSpeed), H_ACC * delta);
			g.pet.moveEyesRandomly(delta);
		}
		petX += hSpeed * delta;
		if (petX < -PET_W / 2) petX += WIDTH + PET_W;
		else if (petX > WIDTH + PET_W / 2) petX -= WIDTH + PET_W;
	}

	/**
	 * prevY is the feet's height last frame, in this frame's scroll. Items come first so a spring
	 * wins over the platform under it; platforms and stomps need the feet to come down from above
	 * their top; a rocket rider knocks monsters and shots away.
	 */
	void collide(float prevY) {
		if (rocket == null) {
			for (Item item : itemArray) {
				if (item.active && petBounds.overlaps(item.bounds)) item.activate();
				if (rocket != null) break;
			}
		}

		if (rocket == null && vSpeed < 0) {
			for (Platform p : platformArray) {
				float top = p.collBounds.y + p.collBounds.height;
				if (p.falling || prevY < top || petY > top || petBounds.x > p.collBounds.x + p.collBounds.width
						|| petBounds.x + PET_W < p.collBounds.x)
					continue;
				if (p.broken) {
					p.startFalling();
					g.playSound(breakS);
					continue;
				}
				if (p.spikes) {
					die();
					return;
				}
				petY = top;
				jump(JUMP);
				g.playSound(jumpS);
				if (p.weak) {
					p.startFalling();
					g.playSound(breakS);
				}
				break;
			}
		}

		for (int i = coinArray.size - 1; i >= 0; i--) {
			Coin coin = coinArray.get(i);
			if (!Intersector.overlaps(coin.bounds, petBounds)) continue;
			int value = coin.golden ? 5 : 1;
			g.addCoins(value);
			g.playSound(a.coinS);
			for (int j = 0; j < value; j++)
				g.coinArray.add(new com.fenlavex.utils.Coin(g, coin.bounds.x, coin.bounds.y, 1, true));
			coinArray.removeIndex(i);
		}

		for (int i = monsterArray.size - 1; i >= 0; i--) {
			Monster monster = monsterArray.get(i);
			if (!Intersector.overlaps(monster.bounds, petBounds)) continue;
			if (rocket == null && (vSpeed >= 0 || prevY < monster.bounds.y)) {
				die();
				return;
			}
			g.playSound(hit_enemyS);
			disposeFlames(monster);
			monsterArray.removeIndex(i);
			if (rocket == null) jump(JUMP);
		}

		for (Particle particle : particleArray) {
			if (!particle.active || !Intersector.overlaps(particle.bounds, petBounds)) continue;
			particle.hit();
			if (rocket != null) continue;
			if (vSpeed < 0 && prevY >= particle.bounds.y) jump(JUMP);
			else {
				die();
				return;
			}
		}
	}

	void removeOffscreen() {
		for (int i = platformArray.size - 1; i >= 0; i--) {
			Platform p = platformArray.get(i);
			// Gone once its top leaves the screen, so no hidden platform below it can catch the pet.
			if (p.collBounds.y + p.collBounds.height < 0 || p.alpha <= 0) platformArray.removeIndex(i);
		}
		for (int i = itemArray.size - 1; i >= 0; i--) {
			Item item = itemArray.get(i);
			if (item != rocket && (item.bounds.y < -150 || item.bounds.x > WIDTH + 100)) {
				if (item.flame != null) item.flame.dispose();
				itemArray.removeIndex(i);
			}
		}
		for (int i = coinArray.size - 1; i >= 0; i--)
			if (coinArray.get(i).bounds.y < -50) coinArray.removeIndex(i);
		for (int i = monsterArray.size - 1; i >= 0; i--) {
			Monster monster = monsterArray.get(i);
			if (monster.bounds.y < -100) {
				disposeFlames(monster);
				monsterArray.removeIndex(i);
			}
		}
		for (int i = particleArray.size - 1; i >= 0; i--) {
			Particle particle = particleArray.get(i);
			if (particle.bounds.y < -50 || particle.bounds.x < -60 || particle.bounds.x > WIDTH + 60) {
				particle.destroy();
				particleArray.removeIndex(i);
			}
		}
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		// The buttons react only once the panel is almost fully shown.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	// ############################### DRAWING ###############################
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR[bkLow], 0, backgroundY);
		b.draw(backgroundR[bkHigh], 0, backgroundY + BK_H);
		b.enableBlending();
		foreground.drawStars();
		foreground.drawSideItem();
		foreground.draw();

		for (Platform p : platformArray)
			p.draw();
		for (Item item : itemArray)
			item.draw();
		for (Coin coin : coinArray) {
			// Golden coins are worth 5 and tinted.
			if (coin.golden) b.setColor(1, 0.8f, 0.2f, 1);
			coin.draw();
			b.setColor(1, 1, 1, 1);
		}
		for (Monster monster : monsterArray)
			monster.draw();
		for (Particle particle : particleArray)
			particle.draw();

		g.pet.setSize(PET_SIZE);
		g.pet.draw(petX, petY, delta);
		foreground.drawSnow();
		g.renderFlyingCoins();

		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
