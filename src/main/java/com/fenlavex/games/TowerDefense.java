/*
 * Runs a tower-defense round on an 800 by 480 landscape view: enemies enter at the left, walk a
 * fixed path and cost a life when they leave past the bottom, while the player spends scrap to
 * drag towers into free spots. Towers fire pooled projectiles that damage, slow or bounce between
 * enemies. update() copies input and frame time into fields that the inner Enemy, Tower and
 * Projectile classes read, and while assets load it only polls the AssetManager. load() has to run
 * first: it resets the round, empties the pools and queues assets, which updateAssets then hands
 * out, and losing the last life starts a transition whose listener calls reset().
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
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Comparator;

public class TowerDefense extends AppHandler
{
	/**
	 * Upper threshold of the drag offset: a tower held below the finger moves above it once the
	 * finger passes y 195 (65 plus 130), and moves back below only when the finger drops under 65.
	 */
	final static float CHANGE_Y = 130;
	/**
	 * Index of the music track, loaded as "music/music6.mp3".
	 */
	final static int MUSIC = 6;
	final static String folder = "games/towerDefense";
	/**
	 * Tower types, also used as projectile types; each value indexes towerCost, towerR, the Tower
	 * stat arrays, projectileSpeed and the "projectile"+type animation names.
	 */
	final static int ARROW = 0, BOMB = 1, FROST = 2, TAR = 3, BOOMERANG = 4;
	/**
	 * Vertical gap between the finger and a tower being dragged, and also the finger height below
	 * which that tower flips under the finger.
	 */
	final static float BUILD_OFFSET = 65;
	
	CoinManager coinManager;

	/**
	 * topHalfOffset true draws the dragged tower above the finger, false below it.
	 */
	boolean instructions, gameOver, isTouched, justTouched, topHalfOffset;

	OrthographicCamera cam;
	ShapeRenderer renderer;

	AssetManager manager;

	/**
	 * spawnT counts down to the next enemy and is 0 when none is due; waveCountdownT counts down
	 * the pause before a wave and is shown while it is zero or more.
	 */
	float x, y, instrAlpha, delta, spawnT, waveCountdownT;

	/**
	 * scrap is the in-round currency for building and upgrading; wave is zero-based and indexes
	 * enemiesPerWave.
	 */
	int wave, enemiesToSpawn, enemiesSpawned, lives, scrap;

	TextureRegion backgroundR, instructionsR, shadowR, sludgeR, upgradeR, sellR;
	TextureRegion[] towerR = new TextureRegion[5];

	SkeletonData projectileD, towerD, enemyD;

	Tower towerBeingBuilt, towerBeingUpgraded;

	Sound arrowS, cannonS, explosionS, boomerangS, sludgeS, frostImpactS, frostS, upgradeS;
	Sound[] balloonS = new Sound[3];

	/**
	 * Button hit areas in the same 800 by 480 coordinates as the touch position.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 442, 34);

	/**
	 * Rectangles covering the enemy path; spotAvailable rejects any tower overlapping one.
	 */
	Rectangle[] pathBounds = new Rectangle[] {new Rectangle(0, 202, 121, 60), new Rectangle(112, 76, 53, 314), new Rectangle(164, 346, 193, 43), new Rectangle(164, 75, 200, 50), new Rectangle(301, 124, 59, 222),
		new Rectangle(359, 245, 146, 56), new Rectangle(450, 301, 55, 107), new Rectangle(505, 361, 142, 47), new Rectangle(591, 108, 56, 253), new Rectangle(447, 109, 144, 51),
		new Rectangle(447, 0, 54, 110) };
	
	/**
	 * One build button per tower type, stacked 60 units apart in the right column with indexes
	 * matching towerCost; UIBounds spans that column up to y 384 so towers cannot be dropped on
	 * it.
	 */
	Rectangle buildTower0Bounds = new Rectangle(720, 240, 80, 60), buildTower1Bounds = new Rectangle(720, 180, 80, 60), buildTower2Bounds = new Rectangle(720, 120, 80, 60), buildTower3Bounds = new Rectangle(720, 60, 80, 60), 
		buildTower4Bounds = new Rectangle(720, 0, 80, 60), UIBounds = new Rectangle(720, 0, 80, 384);

	/**
	 * Trees and the throne corner also block tower placement.
	 */
	Circle[] treeBounds = new Circle[] { new Circle(667, 36, 30), new Circle(746, 427, 30), new Circle(42, 439, 30) };

	Rectangle throneRect = new Rectangle(0, 0, 78, 102);

	Rectangle[] buildTowerBounds = new Rectangle[] { buildTower0Bounds, buildTower1Bounds, buildTower2Bounds, buildTower3Bounds, buildTower4Bounds };
	
	/**
	 * Enemies per wave for waves 0 to 20; startSpawningEnemies uses 30 for any later wave.
	 */
	int[] enemiesPerWave = new int[] {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 20, 21, 22, 23, 24, 25, 26, 27};

	Sort sorter = new Sort();

	Array<Tower> towers = new Array<Tower>();
	Array<Enemy> enemies = new Array<Enemy>();
	Array<Projectile> projectiles = new Array<Projectile>();

	/**
	 * Enemies are recycled; newObject builds a SpineObject from the current enemyD, so the pool
	 * must only grow after updateAssets has set it.
	 */
	private final Pool<Enemy> enemyPool = new Pool<Enemy>()
	{
		protected Enemy newObject()
		{
			return new Enemy();
		}
	};

	/**
	 * Projectiles are recycled the same way and depend on projectileD being set.
	 */
	private final Pool<Projectile> projectilePool = new Pool<Projectile>()
	{
		protected Projectile newObject()
		{
			return new Projectile();
		}
	};
	
	/**
	 * Build cost per tower type; a placed tower's sell value starts at half of it.
	 */
	int[] towerCost = new int[] {3, 4, 10, 15, 25};
	
	Transition transition;
	/**
	 * Runs reset() when the game-over transition finishes, which also clears gameOver.
	 */
	TransitionListener listener = new TransitionListener() 
	{
		public void transitionDone(int id)
		{
			reset();
		}
	};

	public TowerDefense(Game game)
	{
		super(game);
		coinManager = new CoinManager(game);
		
		cam = new OrthographicCamera();
		// Camera and shape renderer both map the 800 by 480 landscape area.
		cam.setToOrtho(false, 800, 480);
		renderer = new ShapeRenderer();
		renderer.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		manager = new AssetManager();
		landscape = true;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Pooled enemies and projectiles are returned before the lists are cleared so they can be
	 * reused; towers are not pooled. The first wave starts after an 8 second countdown, with 5
	 * scrap and 5 lives.
	 */
	void reset()
	{
		gameOver = false;
		towerBeingBuilt = null;
		towerBeingUpgraded = null;
		waveCountdownT = 8f;
		spawnT = 0f;
		wave = 0;
		lives = 5;
		projectilePool.freeAll(projectiles);
		enemyPool.freeAll(enemies);

		towers.clear();
		enemies.clear();
		projectiles.clear();
		scrap = 5;
	}

	public void update(float delta)
	{
		// Frame time and touch state are kept in fields because the inner classes and helpers read
		// them instead of taking parameters.
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		// While loading nothing else runs, the transition included, so skeletons and sounds are
		// not used before updateAssets sets them.
		if (loadingAssets)
		{
			updateAssets();
			return;
		}
		
		transition.update(delta);

		// While the instructions are up the round is paused; updateInstructions still runs below
		// so the panel can fade and react to its buttons.
		if (!instructions)
		{
			if (justTouched && exitCirc.contains(x, y))
				leave();

			// After game over only the transition keeps running until its listener resets the
			// round.
			if (!gameOver)
			{
				updateMoyEyes();
				coinManager.update(delta);
				// The upgrade menu is handled before the build menu so one tap that closes it can
				// also start a build drag or select another tower in the same frame.
				updateUpgradingTower();
				updateTowerMenu();
				updateSpawnTimers();
				// Towers update before projectiles, so a projectile fired this frame is appended
				// and also moves in the same frame.
				updateUnits();
				updatePlacingTower();
				updateDrawOrder();
			}
		}

		updateInstructions();
	}

	private void updateMoyEyes() 
	{
		if (isTouched)
			g.pet.lookAt(x, y);
		else
			g.pet.moveEyesRandomly(delta);
	}

	private void updateDrawOrder()
	{
		// Enemies are re-sorted for drawing every 0.2 seconds rather than every frame.
		drawOrderT -= delta;
		if (drawOrderT < 0f)
		{
			arrangeDrawOrder();
			drawOrderT =.2f;
		}
	}

	private void updateUpgradingTower() 
	{
		if (towerBeingUpgraded == null)
			return;

		// Any tap while a tower is selected closes its menu, except a tap on upgrade, which keeps
		// it open for further upgrades whether or not scrap sufficed; a tap on sell sells the
		// tower before closing.
		if (justTouched)
		{
			if (towerBeingUpgraded.sellBounds.contains(x, y))
				towerBeingUpgraded.sellTower();
			else if (towerBeingUpgraded.upgradeBounds.contains(x, y))
			{
				towerBeingUpgraded.upgradeTower();
				return;
			}

			towerBeingUpgraded = null;
		}
	}

	private void updateTowerMenu() 
	{
		// A tap on an affordable build button starts a drag with a new Tower, picking the side of
		// the finger by where the tap landed; a tap on an unaffordable button falls through to the
		// tower check, and a tap on a placed tower selects it for the upgrade menu.
		if (justTouched)
		{
			for (int i = 0; i < buildTowerBounds.length; i++)
			{
				if (buildTowerBounds[i].contains(x, y))
				{
					if (scrap >= towerCost[i])
					{
						towerBeingBuilt = new Tower(i);
						if (y >= BUILD_OFFSET)
							topHalfOffset = true;
						else
							topHalfOffset = false;

						return;
					}
				}
			}

			for (Tower tower : towers)
			{
				if (tower.bounds.contains(x, y))
				{
					towerBeingUpgraded = tower;
					return;
				}
			}
		}
	}

	private void updatePlacingTower() 
	{
		if (towerBeingBuilt == null)
			return;

		// The spot is tested at the position set on the previous frame, so canBuild and the drop
		// decision refer to where the tower was last drawn; building scrap is spent in onPlaced,
		// and a tower not placed on release is simply dropped.
		boolean spotAvailable = spotAvailable();

		if (isTouched)
		{
			// The tower is drawn above or below the finger so it stays visible while dragging
			float targetY = y + BUILD_OFFSET;
			if (topHalfOffset)
			{
				if (y < BUILD_OFFSET)
					topHalfOffset = false;
			}
			else
			{
				// Example: with the tower below, a finger at y 100 puts it at y 35; once the
				// finger passes y 195 it sits 65 above the finger from the next frame on.
				targetY = y - BUILD_OFFSET;

				if (y > BUILD_OFFSET + CHANGE_Y)
					topHalfOffset = true;
			}

			towerBeingBuilt.bounds.setPosition(x, targetY);
			towerBeingBuilt.canBuild = spotAvailable;
		}
		else
		{
			if (spotAvailable)
			{
				towerBeingBuilt.onPlaced();
				towers.add(towerBeingBuilt);
			}

			towerBeingBuilt = null;
		}
	}

	private void updateUnits()
	{
		// Each list is walked backwards so removeIndex does not skip the element after a removed
		// one; dead enemies and spent projectiles go back to their pools, removed towers are
		// dropped.
		for (int i = towers.size - 1; i >= 0; i--)
		{
			Tower tower = towers.get(i);

			tower.update();

			if (!tower.active)
				towers.removeIndex(i);
		}

		for (int i = enemies.size - 1; i >= 0; i--)
		{
			Enemy enemy = enemies.get(i);

			enemy.update();

			if (!enemy.alive)
			{
				enemies.removeIndex(i);
				enemyPool.free(enemy);
			}
		}

		for (int i = projectiles.size - 1; i >= 0; i--)
		{
			Projectile projectile = projectiles.get(i);

			projectile.update();

			if (!projectile.active)
			{
				projectiles.removeIndex(i);
				projectilePool.free(projectile);
			}
		}
	}

	private void updateSpawnTimers()
	{
		// A new wave is counted only when the field is empty, every enemy of the current wave has
		// spawned and the previous countdown has ended; the 6 second countdown then calls
		// startSpawningEnemies when it crosses below zero.
		if (enemies.size == 0)
		{
			if (enemiesSpawned == enemiesToSpawn && waveCountdownT < 0f)
			{
				wave++;
				waveCountdownT = 6f;
			}
		}

		if (waveCountdownT >= 0f)
		{
			waveCountdownT -= delta;

			if (waveCountdownT < 0f)
				startSpawningEnemies();
		}

		// Crossing to zero or below spawns one enemy, and spawnEnemy sets the next gap or leaves 0
		// after the wave's last enemy.
		if (spawnT > 0f)
		{
			spawnT -= delta;
			if (spawnT <= 0f)
				spawnEnemy();
		}
	}

	private void spawnEnemy()
	{
		Enemy enemy = enemyPool.obtain();
		enemy.initialize();
		enemies.add(enemy);
		enemiesSpawned++;
		spawnT = 0f;
		// Gaps form groups: on waves 0, 2 and 4 every third enemy is followed by 2.2 seconds and
		// others by 0.6, so enemies come in threes, and odd waves below 5 use a steady 1.2. Waves
		// 6 and 9 use 1.3 while other waves 5 to 9 come in fours with 0.5 gaps and a 2.1 pause;
		// from wave 10, multiples of 3 come in threes and the rest in fives.
		if (enemiesSpawned < enemiesToSpawn)
		{
			if (wave < 5)
			{
				if (wave % 2 == 0)
				{
					if (enemiesSpawned % 3 == 0)
						spawnT = 2.2f;
					else
						spawnT = .6f;
				}
				else
					spawnT = 1.2f;
			}
			else if (wave < 10)
			{
				if (wave % 3 == 0)
					spawnT = 1.3f;
				else
				{
					if (enemiesSpawned % 4 == 0)
						spawnT = 2.1f;
					else
						spawnT = .5f;
				}
			}
			else
			{
				if (wave % 3 == 0)
				{
					if (enemiesSpawned % 3 == 0)
						spawnT = 1.9f;
					else
						spawnT = .5f;
				}
				else
				{
					if (enemiesSpawned % 5 == 0)
						spawnT = 2.1f;
					else
						spawnT = .6f;
				}
			}
		}
	}

	private void startSpawningEnemies()
	{
		// Example: wave 3 takes enemiesPerWave[3] = 8 enemies, wave 25 falls back to 30; the first
		// enemy appears 0.1 seconds later.
		enemiesToSpawn = 30;

		if (wave < enemiesPerWave.length)
			enemiesToSpawn = enemiesPerWave[wave];

		enemiesSpawned = 0;
		spawnT = .1f;
	}

	private boolean spotAvailable() 
	{
		// Only called with towerBeingBuilt set; the tower's 20-unit circle must clear every path
		// rectangle, tree, placed tower, the button column and the throne.
		for (int i = 0; i < pathBounds.length; i++)
		{
			if (Intersector.overlaps(towerBeingBuilt.bounds, pathBounds[i]))
				return false;
		}

		for (int i = 0; i < treeBounds.length; i++)
		{
			if (Intersector.overlaps(towerBeingBuilt.bounds, treeBounds[i]))
				return false;
		}

		for (int i = 0; i < towers.size; i++)
		{
			if (Intersector.overlaps(towers.get(i).bounds, towerBeingBuilt.bounds))
				return false;
		}

		if (Intersector.overlaps(towerBeingBuilt.bounds, UIBounds))
			return false;

		return !Intersector.overlaps(towerBeingBuilt.bounds, throneRect);
	}

	public void draw() 
	{
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// The background is drawn with blending off, then blending is restored for everything
		// layered over it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		g.pet.setSize(.2f);
		g.pet.draw(48, 37, delta);		

		if (waveCountdownT >= 0f)
		{
			a.font.getData().setScale(.3f);
			a.font.setColor(0f, 0f, 0f, .5f);
			// Ceil shows whole seconds rounded up, so 5.3 seconds remaining reads "Wave in 6".
			a.font.draw(b, "Wave in " + MathUtils.ceil(waveCountdownT), 8, 240);
			a.font.setColor(Color.WHITE);
		}

		for (int i = 0; i < buildTowerBounds.length; i++)
		{
			float centerX = buildTowerBounds[i].x + buildTowerBounds[i].width / 2;
			float centerY = buildTowerBounds[i].y + buildTowerBounds[i].height / 2;

			a.font.getData().setScale(.3f);

			a.font.draw(b, Integer.toString(towerCost[i]), centerX - 38, centerY - 10, 80, Align.left, false);
		}

		a.font.getData().setScale(.35f);
		// Scrap and lives counters sit in the right column above the build buttons.
		a.font.draw(b, Integer.toString(scrap), 727, 340, 100, Align.center, false);
		a.font.draw(b, Integer.toString(lives), 727, 370, 100, Align.center, false);

		// Landed tar puddles (drawOrder -1) are drawn first so enemies, towers and flying
		// projectiles appear on top of them.
		for (Projectile projectile : projectiles)
			if (projectile.drawOrder == -1)
				projectile.draw();

		coinManager.draw();
		
		for (Enemy enemy : enemies)
			enemy.drawShadow();
		for (Tower tower : towers)
			tower.draw();		
		for (Enemy enemy : enemies)
			enemy.draw();
		for (Projectile projectile : projectiles)
			if (projectile.drawOrder == 0)
				projectile.draw();
		
		// Upgrade menus and the dragged tower come after all units so nothing covers them.
		for (Tower tower : towers)
			tower.drawUpgradeButton();
		
		if (towerBeingBuilt != null)
			towerBeingBuilt.draw();
		
		drawDefaultUI();
		drawInstructions();
		
		// b is ended before drawGameOver, which draws the transition and opens its own begin/end
		// pair for the text.
		b.end();

		drawGameOver();
	}

	float drawOrderT;
	
	void arrangeDrawOrder()
	{
		// Sorts enemies by descending y, so lower enemies are drawn later and overlap higher ones;
		// the int cast makes enemies less than one unit apart compare equal. This order is also
		// the one in which towers and bouncing projectiles search for targets.
		sorter.sort(enemies, new Comparator<Enemy>()
		{
			public int compare(Enemy a, Enemy b)
			{
				return (int)(b.bounds.y - a.bounds.y);
			}
		});
	}

	void updateInstructions()
	{
		// Fades the panel at 2 per second, about half a second end to end; its buttons respond
		// only once alpha reaches 0.95, so taps during a fade are ignored, and load() sets alpha
		// to 1 so they work at once.
		if (instructions && instrAlpha < 1f)
		{
			instrAlpha += delta * 2f;
			if (instrAlpha > 1f)
				instrAlpha = 1f;
		}
		if (!instructions && instrAlpha > 0f)
		{
			instrAlpha -= delta * 2f;
			if (instrAlpha < 0f)
				instrAlpha = 0f;
		}

		if (justTouched && instrAlpha >= 0.95f)
		{
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	public void leave() 
	{
		g.appTransition.start(1);
	}

	public void load() 
	{		
		g.app = this;

		communicator.showBanners(false);
		g.m.setOrientation(false);
		instrAlpha = 1f;
		instructions = true;
		// reset() returns live enemies and projectiles to the pools before the pools are cleared,
		// so none of the old objects survive into the new session.
		reset();
		// Pooled enemies and projectiles hold skeletons of the atlases dispose() unloaded.
		enemyPool.clear();
		projectilePool.clear();
		loadAssets();
	}

	private void loadAssets()
	{
		// Setting loadingAssets makes update() hand control to updateAssets until the music, four
		// atlases and sound effects queued below are loaded.
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/projectiles/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/towers/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/enemies/skeleton.atlas", TextureAtlas.class);

		manager.load(folder + "/sfx/arrow.mp3", Sound.class);
		manager.load(folder + "/sfx/cannon.mp3", Sound.class);
		manager.load(folder + "/sfx/explosion.mp3", Sound.class);
		manager.load(folder + "/sfx/boomerang.mp3", Sound.class);
		manager.load(folder + "/sfx/sludge.mp3", Sound.class);
		manager.load(folder + "/sfx/frostImpact.mp3", Sound.class);
		manager.load(folder + "/sfx/frost.mp3", Sound.class);
		manager.load(folder + "/sfx/upgrade.mp3", Sound.class);

		for (int i = 0; i < balloonS.length; i++)
			manager.load(folder + "/sfx/balloon" + i + ".mp3", Sound.class);
	}

	private void updateAssets()
	{
		loadingProgress = manager.getProgress();

		// manager.update() returns true once every queued asset has loaded; only then are regions,
		// skeleton data and sounds looked up and loadingAssets cleared so the round can run.
		if (manager.update())
		{
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas itemAtlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			TextureAtlas projectileAtlas = manager.get(folder + "/projectiles/skeleton.atlas", TextureAtlas.class);
			TextureAtlas towerAtlas = manager.get(folder + "/towers/skeleton.atlas", TextureAtlas.class);
			TextureAtlas enemyAtlas = manager.get(folder + "/enemies/skeleton.atlas", TextureAtlas.class);

			// Each skeleton data gets its own scale: 0.8 for projectiles, 0.9 for towers, 1 for
			// enemies.
			projectileD = a.createSkeletonData(projectileAtlas, folder + "/projectiles", 0.8f);
			towerD = a.createSkeletonData(towerAtlas, folder + "/towers", 0.9f);
			enemyD = a.createSkeletonData(enemyAtlas, folder + "/enemies", 1f);

			shadowR = enemyAtlas.findRegion("shadow");

			backgroundR = itemAtlas.findRegion("background");
			instructionsR = itemAtlas.findRegion("instructions");
			sludgeR = itemAtlas.findRegion("sludge");
			upgradeR = itemAtlas.findRegion("upgrade");
			sellR = itemAtlas.findRegion("sell");

			Tools.loadArray(itemAtlas, towerR, "tower");

			arrowS = manager.get(folder + "/sfx/arrow.mp3", Sound.class);
			cannonS= manager.get(folder + "/sfx/cannon.mp3", Sound.class);
			explosionS = manager.get(folder + "/sfx/explosion.mp3", Sound.class);
			boomerangS= manager.get(folder + "/sfx/boomerang.mp3", Sound.class);
			sludgeS= manager.get(folder + "/sfx/sludge.mp3", Sound.class);
			frostImpactS= manager.get(folder + "/sfx/frostImpact.mp3", Sound.class);
			frostS = manager.get(folder + "/sfx/frost.mp3", Sound.class);
			upgradeS = manager.get(folder + "/sfx/upgrade.mp3", Sound.class);

			for (int i = 0; i < balloonS.length; i++)
				balloonS[i] = manager.get(folder + "/sfx/balloon" + i + ".mp3", Sound.class);

			loadingAssets = false;
		}
	}

	private void gameOver() 
	{
		// Stops gameplay updates and starts transition 0, whose completion resets the round.
		gameOver = true;
		transition.start(0);
	}

	public void dispose() 
	{
		// Unloads everything the manager holds; load() queues the assets again and clears the
		// pools whose skeletons used them.
		manager.clear();
	}

	private void drawGameOver()
	{
		// The transition is drawn every frame whether or not the round is over.
		transition.draw();
		
		if (gameOver)
		{
			b.begin();

			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);

			b.end();
		}
	}

	private void drawDefaultUI()
	{
		// The exit button fades in as the instructions fade out: at instrAlpha 0.25 it is drawn at
		// 0.75.
		float fade = 1f - instrAlpha;
		b.setColor(1, 1, 1, fade);		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(2, -50);
	}
	
	private void drawInstructions()
	{
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);
		// The panel both fades and scales with instrAlpha around its centre, placed horizontally
		// around x 405.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	/**
	 * A pooled shot that homes on one enemy; each object builds its skeleton once from projectileD
	 * and reuses it, and projectileSpeed gives units per second per type, so an arrow moves 400.
	 */
	class Projectile implements Pool.Poolable
	{
		int[] projectileSpeed = new int[] {400, 180, 250, 200, 250};

		int type, bounces, drawOrder;

		float speed, dmg, impactEffectT;

		boolean active;

		Enemy target;

		Circle tarBounds = new Circle(0, 0, 24);
		Vector2 pos = new Vector2(), dir = new Vector2();
		SpineObject projectile = new SpineObject(g, projectileD);

		private void init(float x, float y, Enemy target, int type, float dmg)
		{
			// Pooled objects keep old values, so each per-shot field is reset here; the sound is
			// played after type is set because playSoundEffect switches on it, and resetting slots
			// to setup pose undoes attachment changes from a previous shot's animation.
			this.target = target;
			this.type = type;
			this.dmg = dmg;
			
			playSoundEffect();

			bounces = 0;
			impactEffectT = 0;
			drawOrder = 0;
			active = true;
			pos.set(x, y);
			speed = projectileSpeed[type];
			projectile.getSkel().setSlotsToSetupPose();
			projectile.setAnimation("projectile" + type, true);
		}
		
		private void playSoundEffect()
		{
			switch(type)
			{
			case ARROW:
				g.playSound(arrowS);
				break;
			case BOMB:
				g.playSound(cannonS);
				break;
			case FROST:
				g.playSound(frostS);
				break;
			case TAR:
				g.playSound(sludgeS);
				break;
			case BOOMERANG:
				g.playSound(boomerangS, 0.7f);
				break;
			}
		}

		void update()
		{
			updateSpine();

			// During an impact effect the projectile stops moving and only counts down until it is
			// retired.
			if (impactEffectT > 0)
			{
				impactEffectT -= delta;
				if (impactEffectT <= 0f)
					active = false;
				return;
			}

			move();

			if (!target.alive())
				active = false;

			// On contact the target gets the type's effect, and bomb and tar hurt every enemy
			// within 40 instead of only the target. Tar then stays 4 seconds as a puddle drawn
			// under the units, which Enemy.checkIfOnTar looks for; a bomb plays its explosion for
			// that animation's length.
			if (target.bounds.contains(pos))
			{
				target.applyEffect(type);
		
				if (type == BOMB || type == TAR)
					dmgEnemiesWithinRadius();
				else
					target.takeDmg(dmg);

				if (type == TAR)
				{					
					drawOrder = -1;
					impactEffectT = 4f;
				}
				else if (type == BOMB)
				{
					g.playSound(explosionS);
					projectile.setAnimation("explosionBomb", false);
					impactEffectT =  projectile.getAnimationDuration("explosionBomb");
				}
				else if (type == BOOMERANG && bounces < 3)
				{
					bounces++;
					active = foundNewTarget();
				}
				else
					active = false;				
			}

		}

		private void updateSpine()
		{
			// The rotation uses dir from the previous move(), so it lags one frame and stays fixed
			// during impact effects.
			projectile.setRotation(dir.angle(), "rotation");
			projectile.update(delta);
		}

		private void move() 
		{
			// Direction is recomputed toward the target's current position every frame, so the
			// shot homes; at 400 units per second and a 1/60 second frame an arrow steps about 6.7
			// units.
			dir = target.pos.cpy().sub(pos);
			dir.nor();

			pos.x += dir.x * delta * speed;
			pos.y += dir.y * delta * speed;

			tarBounds.setPosition(pos.x, pos.y);
		}

		private void dmgEnemiesWithinRadius() 
		{
			// Every enemy within 40 units of the impact point takes full damage, the target
			// included; dying ones ignore it in takeDmg.
			for (Enemy enemy : enemies)
			{
				if (Vector2.dst(pos.x, pos.y, enemy.pos.x, enemy.pos.y) < 40)
					enemy.takeDmg(dmg);
			}
		}
		
		private boolean foundNewTarget()
		{
			// Picks the first enemy in list order within 120 units, skipping the current target
			// and any enemy whose x or y is not positive, and replays the throw sound.
			for (Enemy enemy : enemies)
			{
				if (enemy == target || enemy.pos.x <= 0 || enemy.pos.y <= 0)
					continue;
				
				float dst = Vector2.dst(pos.x, pos.y, enemy.pos.x, enemy.pos.y);
				if (dst < 120)
				{
					playSoundEffect();
					target = enemy;
					return true;
				}
			}
			
			return false;
		}

		private void draw()
		{
			// A landed tar shot is drawn as the flat sludge region instead of its skeleton.
			if (type == TAR && impactEffectT > 0f)
				m.drawTexture(sludgeR, pos.x, pos.y);
			else
			{
				projectile.setPosition(pos.x, pos.y);
				projectile.draw();
			}
		}

		public void reset()
		{
			// Pool.free calls this; dropping the target keeps the pooled shot from holding on to
			// an enemy.
			target = null;
		}
	}

	/**
	 * A pooled walker that follows the path as straight steps, each with a direction and a
	 * distance; lowPath picks one of two tables that differ at steps 1 and 3 (down 127 then up
	 * 171, or up 136 then down 83). value gives the scrap per type and baseHitpoints the starting
	 * health before wave scaling.
	 */
	class Enemy implements Pool.Poolable
	{
		static final float BASE_SPEED = 40;
		static final int RIGHT = 0, LEFT = 1, UP = 2, DOWN = 3;

		float hp, dstWalked, dstToTarget, deathT, movementSpeed, frozenT, checkTarT;

		int step, direction, type;

		boolean alive, onTar, lowPath;

		Vector2 pos = new Vector2();
		Circle bounds = new Circle(0, 0, 10);

		int[] value = new int[] { 1, 2, 3, 5};
		int[] baseHitpoints = new int[] { 2, 5, 8, 25};

		int[] directionUpper = new int[] { RIGHT, UP, RIGHT, DOWN, RIGHT, UP, RIGHT, DOWN, LEFT, DOWN};
		int[] directionLower = new int[] { RIGHT, DOWN, RIGHT, UP, RIGHT, UP, RIGHT, DOWN, LEFT, DOWN};
		float[] dstToTargetUpper = new float[] { 137, 136, 189, 83, 143, 109, 142, 251, 141, 500};
		float[] dstToTargetLower = new float[] { 137, 127, 189, 171, 143, 109, 142, 251, 141, 500};

		SpineObject spine = new SpineObject(g, enemyD);

		private void initialize()
		{
			deathT = 0f;
			frozenT = 0f;
			onTar = false;
			alive = true;

			// Type comes from one random draw gated by wave: at wave 8 a draw of 0.1 fails the
			// 0.07 test and gives type 2, while at wave 3 the same draw gives type 1. Example for
			// type 1 on wave 4: hp 5 + 9.2 + 9 = 23.2 and speed 40 + 8 = 48.
			float random = MathUtils.random();
			type = 0;			

			if (random < .07f && wave > 7)
				type = 3;
			else if (random < .15f && wave > 4)
				type = 2;
			else if (random < .27f && wave > 1)
				type = 1;

			hp = baseHitpoints[type] + wave * 2.3f + wave * baseHitpoints[type] * .45f;
			movementSpeed = BASE_SPEED + wave * 2;

			// Compares the enemy type with TAR, so type 3 enemies move at half speed.
			if (type == TAR)
				movementSpeed *= .5f;

			step = 0;

			lowPath = MathUtils.randomBoolean();

			updateTarget();

			// Starts 60 units left of the screen at y 244 to 254; dstWalked only grows once x is
			// at least 0, so step 0 ends near x 137.
			pos.set(-60, MathUtils.random(230, 240) + 14);

			spine.getSkel().setSlotsToSetupPose();
			spine.setSkin("enemy" + type);
			spine.setPosition(pos.x, pos.y);
			spine.setAnimation("moving", true);
			// The skeleton's own shadow slot is emptied; drawShadow draws the shadow region
			// separately.
			spine.getSkel().setAttachment("shadow", null);
		}

		private void updateTarget() 
		{
			// Resetting dstWalked drops any overshoot past a turn.
			dstWalked = 0f;
			dstToTarget = lowPath ? dstToTargetLower[step] : dstToTargetUpper[step];
			direction = lowPath ? directionLower[step] : directionUpper[step];
		}

		private boolean alive() 
		{
			// Turns false as soon as the death animation starts, so towers and projectiles let go
			// of a dying enemy, while alive stays true until the animation ends and updateUnits
			// frees it.
			return alive && deathT <= 0f;
		}

		void update()
		{
			// While dying the enemy only animates and does not move.
			if (deathT > 0f)
			{
				updateSpine();
				
				deathT -= delta;

				if (deathT <= 0f)
					alive = false;

				return;
			}

			checkIfOnTar();
			move();
			updateDebuffs();
			updateSpine();
		}

		private void updateSpine() 
		{
			spine.update(delta);
			spine.setPosition(pos.x, pos.y);
		}

		private void checkIfOnTar()
		{
			// Rescans all projectiles for tar at most every 0.2 seconds, keeping onTar in between.
			checkTarT -= delta;

			if (checkTarT <= 0f)
			{
				checkTarT = .2f;
				onTar = false;

				for (Projectile projectile : projectiles)
				{
					if (projectile.type == TAR && projectile.tarBounds.contains(pos.x, pos.y))
					{
						onTar = true;
						return;
					}
				}
			}
		}

		private void updateDebuffs() 
		{
			if (frozenT > 0f)
			{
				frozenT -= delta;

				// When the freeze runs out the walking animation is restored.
				if (frozenT <= 0f)
					spine.setAnimation("moving", true);
			}
		}

		private void move()
		{
			// Slows stack: a frozen enemy on tar at speed 48 covers 48 × 0.3 × 0.6 ≈ 8.6 units per
			// second.
			float distance = delta * movementSpeed * (frozenT > 0 ? .3f : 1f) * (onTar ? .6f : 1f);

			switch (direction)
			{
			case RIGHT:
				pos.x += distance;
				break;
			case LEFT:
				pos.x -= distance;
				break;
			case UP:
				pos.y += distance;
				break;
			case DOWN:
				pos.y -= distance;
				break;
			}

			if (pos.x >= 0)
				dstWalked += distance;

			// Leaving past y -60 costs a life; the enemy is freed without a death animation or
			// reward.
			if (pos.y <= -60)
			{
				alive = false;
				lives--;
				if (lives <= 0)
					gameOver();
			}

			if (dstWalked >= dstToTarget)
			{
				step++;
				updateTarget();
			}

			bounds.setPosition(pos.x, pos.y);
		}

		void draw()
		{
			spine.draw();
		}

		void drawShadow()
		{
			if (deathT > 0f)
				return;

			b.setColor(1, 1, 1, 0.5f);
			m.drawTexture(shadowR, pos.x, pos.y - 32);
			b.setColor(Color.WHITE);
		}

		public void takeDmg(float damage) 
		{
			// An enemy that is already dying must not be rewarded a second time
			if (!alive())
				return;

			hp -= damage;

			if (hp <= 0)
				onDied();
		}

		private void onDied() 
		{
			// Rewards scrap and coins by type, with the amount passed to g.addCoins capped at 3,
			// so a type 3 enemy gives 5 scrap but 3 there; deathT is the death animation's length,
			// during which alive() is false.
			scrap += value[type];
			spine.setAnimation("death", false);
			deathT = spine.getAnimationDuration("death");
			g.playSound(balloonS[MathUtils.random(balloonS.length - 1)]);
			coinManager.addCoins(value[type], pos.x, pos.y);
			g.addCoins(Math.min(3, value[type]));
			g.playSound(a.coinS, 0.8f);
		}

		public void applyEffect(int type) 
		{

			// The parameter is the projectile type and shadows the enemy's own type; only FROST
			// has an effect, and each frost hit restarts the 2 second freeze.
			if (type == FROST)
			{
				g.playSound(frostImpactS);
				spine.setAnimation("frozen", true);
				frozenT = 2f;
			}
		}

		/**
		 * Empty; initialize() resets the per-life state of a reused enemy.
		 */
		public void reset()
		{

		}
	}

	/**
	 * A placed or dragged tower, not pooled; stat arrays are indexed by type, and MAX_RANGE only
	 * stops further growth, so a boomerang tower's range goes 160, 176, 193.6, 212.96, 234.3 and
	 * then stays.
	 */
	class Tower
	{
		static final float MAX_RANGE = 220;

		int[] baseUpgradeCost = new int[] {4, 6, 15, 20, 30};
		float[] baseRange = new float[] {120, 90, 80, 100, 160};

		float[] damage = new float[] {1.3f, 4, 0.4f, 2.5f, 3.9f};
		float[] towerFireCD = new float[] {.9f, 3.3f, 2.5f, 3.8f, 3f};

		int level, upgradeCost, type;

		float value, range, dmg, fireCD, fireT;

		Enemy target;

		boolean active, canBuild;

		Circle bounds = new Circle(0, 0, 20), upgradeBounds = new Circle(0, 0, 25), sellBounds = new Circle(0, 0, 25), rangeCheck = new Circle();

		SpineObject spine;
		Bone muzzle;

		Tower(int type)
		{
			// Starts with skin "tower{type}_0" rotated to -90 degrees; muzzle is the bone whose
			// world position is the spawn point of shots.
			this.type = type;

			range = baseRange[type];
			dmg = damage[type];
			fireCD = towerFireCD[type];
			spine = new SpineObject(g, towerD, "idle", .2f, "tower" + type + "_" + 0);
			spine.setRotation(-90, "rotation");
			muzzle = spine.getSkel().findBone("muzzle");
		}

		public void onPlaced()
		{
			// Must run after bounds has its final position, since the range circle, buttons and
			// skeleton are placed from it; buttons sit 30 units right and left of the tower and 30
			// below. Example: an arrow tower costs 3 and starts worth 1.5.
			scrap -= towerCost[type];
			value = towerCost[type] / 2f;
			active = true;
			upgradeCost = baseUpgradeCost[type];
			rangeCheck.set(bounds.x, bounds.y, range);
			upgradeBounds.setPosition(bounds.x + 30, bounds.y - 30);
			sellBounds.setPosition(bounds.x - 30, bounds.y - 30);
			spine.setPosition(bounds.x, bounds.y);
		}

		void update()
		{
			spine.update(delta);

			if (!active)
				return;

			// fireT keeps dropping without a target, so a rested tower fires as soon as it
			// acquires one; the skeleton animates even for a sold tower.
			fireT -= delta;

			if (target == null)
				checkForEnemy();
			else
				fireAtTarget();
		}

		private void fireAtTarget() 
		{
			// A target is kept until it dies, leaves the range or leaves the positive screen
			// quadrant; the next frame checkForEnemy picks a new one.
			if (target.alive() && target.pos.x > 0 && target.pos.y > 0 && rangeCheck.contains(target.pos))
			{
				spine.setRotation(Tools.getAngle(bounds.x, bounds.y, target.pos.x, target.pos.y), "rotation");
				// Poses the muzzle for the new aim; update() already advanced the animation.
				spine.update(0);

				if (fireT <= 0f)
				{
					spine.setAnimation("shoot", false);
					spine.addAnimation("idle", true);
					Projectile projectile = projectilePool.obtain();
					projectile.init(muzzle.getWorldX(), muzzle.getWorldY(), target, type, dmg);
					projectiles.add(projectile);
					fireT = fireCD;
				}
			}
			else
				target = null;
		}

		private void checkForEnemy()
		{
			// Takes the first enemy in list order inside the range whose coordinates are both
			// positive.
			for (Enemy enemy : enemies)
			{
				if (rangeCheck.contains(enemy.pos))
				{
					if (enemy.pos.x > 0 && enemy.pos.y > 0)
					{
						target = enemy;
						return;
					}
				}
			}
		}

		void draw()
		{
			// The dragged preview uses the static tower region, greyed when the spot is blocked
			// and shown with its range when it is free.
			if (towerBeingBuilt == this)
			{
				if (!canBuild)
					b.setColor(0, 0, 0, .5f);
				else
					drawRange();

				m.drawTexture(towerR[type], bounds.x, bounds.y);
				b.setColor(Color.WHITE);
			}
			else
			{
				if (towerBeingUpgraded == this)
					drawRange();

				spine.draw();
			}
		}

		void drawUpgradeButton()
		{
			if (towerBeingUpgraded != this)
				return;

			// Dimmed to 0.2 alpha when the upgrade is not affordable.
			if (scrap < upgradeCost)
			{
				b.setColor(1, 1, 1, .2f);
			}

			m.drawTexture(upgradeR, upgradeBounds.x, upgradeBounds.y);
			b.setColor(Color.WHITE);
			m.drawTexture(sellR, sellBounds.x, sellBounds.y);

			a.font.getData().setScale(0.3f);

			a.font.draw(b, Integer.toString(upgradeCost), upgradeBounds.x - 50 + 13, upgradeBounds.y - 13, 100, Align.center, false);
		}

		private void drawRange() 
		{
			// The shape renderer draws outside b's begin/end pair, so b is ended and begun again
			// around it; blending is turned on for the translucent fill.
			b.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			renderer.updateMatrices();
			renderer.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, .2f);
			renderer.begin(ShapeRenderer.ShapeType.Filled);
			renderer.circle(bounds.x, bounds.y, range);
			renderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			b.begin();
		}

		public void upgradeTower()
		{
			// Each upgrade adds half its cost to the sell value, multiplies damage by 2.15, grows
			// range 10% while below MAX_RANGE and doubles the next cost; skins change only for
			// levels 1 and 2. Example arrow tower: cost 4 takes damage 1.3 to 2.795, range 120 to
			// 132, value 1.5 to 3.5, next cost 8.
			if (scrap >= upgradeCost)
			{
				g.playSound(upgradeS);
				value += upgradeCost * .5f;
				scrap -= upgradeCost;
				level++;

				if (level < 3)
					spine.setSkin("tower" + type + "_" + level);

				dmg *= 2.15f;
				if (range < MAX_RANGE)
					range *= 1.1f;

				rangeCheck.setRadius(range);
				upgradeCost *= 2;
			}
		}

		public void sellTower() 
		{
			// Refunds the value truncated to an int, so 3.5 gives 3; the inactive tower is removed
			// by updateUnits later in the same frame.
			scrap += (int) value;
			active = false;
		}
	}
}
