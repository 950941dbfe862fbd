package com.fenlavex.rooms.terraria.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.entities.Player;
import com.fenlavex.rooms.terraria.utils.Crafting;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.Inventory.Category;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;

/**
 * A tile world to walk, climb and dig in (landscape, 800x480 HUD over a 70 px tile map). Mined
 * tiles go to the inventory and can be placed again; materials are crafted into new tiles. The
 * player position and the inventory are kept in prefs when leaving.
 */
public class Terraria extends AppHandler {
	/** The room's own assets; the game's stay reachable as g.a. */
	public TerrariaAssets a;
	public TiledHelper th = new TiledHelper();
	public TiledMapTileLayer mapLayer, waterLayer;
	public Player player;
	public Inventory inventory;
	public Crafting crafting;
	/** The inventory item being placed, or null while gathering. */
	public Inventory.Item placingItem;
	/** The tile types the placing item can be changed between, or null. */
	public int[] possibleTiles;
	/** Tiles with the "respawn" property; the home button takes the player to the nearest. */
	public Array<Tile> respawnTiles = new Array<Tile>();
	public Array<DynamicObject> objects = new Array<DynamicObject>();
	/** Scatter art for broken blocks; the room draws no scatter pieces, so these stay null. */
	public TextureRegion weakScatterR, boxScatterR;
	public boolean lastMovedRight;
	/** Alphas of the movement buttons (0 left, 1 right, 2 down, 3 up/jump); 4 has no button. */
	public float[] buttonAlpha = new float[5], buttonTarAlpha = new float[5];
	
	public Circle leftCirc = new Circle(60, 60, 50), rightCirc = new Circle(170, 60, 50),
			upCirc = new Circle(740, 60, 50), downCirc = new Circle(740, 170, 45),
			gatherCirc = new Circle(630, 135, 42), gatherDirectionCirc = new Circle(635, 275, 60),
			toggleJackhammerCirc = new Circle(745, 290, 35), changeCirc = new Circle(745, 370, 32),
			homeCirc = new Circle(690, 440, 32), exitCirc = new Circle(760, 440, 32),
			inventoryToggle = new Circle(615, 30, 28);
	/** Placing shares the spots of the gather button and the jackhammer toggle. */
	public Circle placeCirc = gatherCirc, cancelCirc = toggleJackhammerCirc;
	
	OrthographicCamera cam = new OrthographicCamera();
	OrthogonalTiledMapRenderer mapRenderer;
	boolean wasInWater;
	
	public Terraria(Game game) {
		super(game);
		landscape = true;
		a = new TerrariaAssets(this);
		cam.setToOrtho(false, 800, 480);
	}
	
	@Override
	public void load() {
		communicator.showBanners(false);
		m.setOrientation(false);
		g.app = this;
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		a.load();
	}
	
	/** Runs once the assets have loaded: the map, the inventory, crafting and the player. */
	public void postConstruct() {
		a.loadTmxMap();
		if (a.map == null) return;
		mapLayer = (TiledMapTileLayer) a.map.getLayers().get("tiles");
		waterLayer = (TiledMapTileLayer) a.map.getLayers().get("water");
		th.setMapLayer(mapLayer);
		for (int x = 0; x < mapLayer.getWidth(); x++) {
			for (int y = 0; y < mapLayer.getHeight(); y++) {
				if (th.tileContainsProperty(x, y, "respawn")) respawnTiles.add(new Tile(this, x, y));
			}
		}
		mapRenderer = new OrthogonalTiledMapRenderer(a.map, b);
		crafting = new Crafting(this);
		inventory = new Inventory(this);
		inventory.postConstruct();
		
		g.pet.setAnimation("idle0", true);
		g.pet.setSize(0.6f);
		player = new Player(this);
		player.onLoad();
		player.bounds.setSize(50, 55);
		// A first visit, or a saved spot that is blocked again (dug tiles are not saved), starts on the first respawn tile.
		float savedX = prefs.getFloat("terrariaPlayerX"), savedY = prefs.getFloat("terrariaPlayerY");
		// The pet's middle and both sides are checked, as in its vertical collision.
		if (prefs.contains("terrariaPlayerX") && !th.tileContainsProperty(savedX + 1, savedY + 21, "blocked")
				&& !th.tileContainsProperty(savedX + 25, savedY + 21, "blocked") && !th.tileContainsProperty(savedX + 49, savedY + 21, "blocked")) {
			player.bounds.setPosition(savedX, savedY);
		} else if (respawnTiles.size > 0) {
			player.bounds.setPosition(respawnTiles.first().getPosX() - 25, respawnTiles.first().getPosY());
		}
		player.reset();
		player.enableInput();
		player.postConstruct();
		updateCamera(true);
		
		g.a.setMusic(a.manager.get("music/music" + TerrariaAssets.MUSIC + ".mp3", Music.class));
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = m.xLand;
		y = m.yLand;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		if (loadingAssets) {
			a.update(delta);
			loadingProgress = a.manager.getProgress();
			return;
		}
		if (player == null) return;
		
		if (justTouched && exitCirc.contains(x, y) || Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
			return;
		}
		if (!crafting.active && justTouched && inventoryToggle.contains(x, y)) {
			toggleInventory();
		} else if (!inventory.active) {
			crafting.update();
		}
		inventory.update(delta);
		// The world waits while the inventory or the crafting bar is open.
		if (!inventory.active && !crafting.active) {
			player.update(delta);
			if (player.inWater && !wasInWater) playSound(a.waterS, 0.5f);
			wasInWater = player.inWater;
		}
		for (int i = 0; i < buttonAlpha.length; i++) {
			buttonAlpha[i] += (buttonTarAlpha[i] - buttonAlpha[i]) * Math.min(1, delta * 10);
		}
		updateCamera(false);
	}
	
	/** Opening drops the held buttons, since the inventory takes the touches; closing gives them back. */
	void toggleInventory() {
		inventory.toggle(!inventory.active);
		if (inventory.active) {
			player.leftPointer = player.rightPointer = player.upPointer = player.downPointer = -1;
			player.gatherPointer = player.gatherDirectionPointer = -1;
		} else {
			player.enableInput();
		}
	}
	
	/** Centres the camera 80 above the player's feet, easing unless instant, inside the map. */
	void updateCamera(boolean instant) {
		float targetX = player.bounds.x + player.bounds.width / 2, targetY = player.bounds.y + 80;
		float ease = instant ? 1 : Math.min(1, delta * 6);
		cam.position.x += (targetX - cam.position.x) * ease;
		cam.position.y += (targetY - cam.position.y) * ease;
		float mapW = mapLayer.getWidth() * mapLayer.getTileWidth(), mapH = mapLayer.getHeight() * mapLayer.getTileHeight();
		cam.position.x = MathUtils.clamp(cam.position.x, 400, Math.max(400, mapW - 400));
		cam.position.y = MathUtils.clamp(cam.position.y, 240, Math.max(240, mapH - 240));
		cam.update();
	}
	
	@Override
	public void draw() {
		if (player == null) return;
		Gdx.gl.glClearColor(0.55f, 0.8f, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		b.setColor(Color.WHITE);
		mapRenderer.setView(cam);
		b.begin();
		mapRenderer.renderTileLayer(mapLayer);
		player.draw(delta);
		if (waterLayer != null) mapRenderer.renderTileLayer(waterLayer);
		b.end();
		
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		drawButtons();
		inventory.draw();
		inventory.drawInventoryOverlay();
		crafting.draw();
		b.end();
	}
	
	void drawButtons() {
		TextureRegion[] arrows = {a.arrowLeftR, a.arrowRightR, a.arrowDownR, a.arrowUpR};
		Circle[] arrowCircs = {leftCirc, rightCirc, downCirc, upCirc};
		for (int i = 0; i < arrows.length; i++) {
			b.setColor(1, 1, 1, buttonAlpha[i]);
			m.drawTexture(arrows[i], arrowCircs[i].x, arrowCircs[i].y);
		}
		b.setColor(Color.WHITE);
		// The knob sits on the rim of the joystick in the aiming direction.
		m.drawTexture(a.joystickR, gatherDirectionCirc.x, gatherDirectionCirc.y);
		m.drawTexture(a.joystickButtonR, gatherDirectionCirc.x + MathUtils.cosDeg(player.gatherAngle) * 35,
				gatherDirectionCirc.y + MathUtils.sinDeg(player.gatherAngle) * 35);
		if (placingItem != null) {
			m.drawTexture(a.objectPlaceR, placeCirc.x, placeCirc.y);
			m.drawTexture(a.objectCancelR, cancelCirc.x, cancelCirc.y);
			if (possibleTiles != null) m.drawTexture(a.objectChangeR, changeCirc.x, changeCirc.y);
		} else {
			if (player.gathering) m.drawTexture(a.buttonGatherR, gatherCirc.x, gatherCirc.y);
			m.drawTexture(player.gathering ? a.buttonHandR : a.buttonJackhammerR, toggleJackhammerCirc.x, toggleJackhammerCirc.y);
		}
		m.drawTexture(a.buttonHomeR, homeCirc.x, homeCirc.y);
		m.drawTexture(g.a.button_exitR, exitCirc.x, exitCirc.y);
		m.drawTexture(inventory.active ? a.inventoryToggleR : a.buttonInventoryR, inventoryToggle.x, inventoryToggle.y);
	}
	
	/** Puts tile id type into the map layer's cell at tileX, tileY. */
	public void placeTile(int tileX, int tileY, int type) {
		Cell cell = new Cell();
		cell.setTile(a.map.getTileSets().getTile(type));
		mapLayer.setCell(tileX, tileY, cell);
	}
	
	/**
	 * Mines the tile at tileX, tileY with its "sound" (an index of gatherSounds, dirt when absent):
	 * a tile with a "mat" property gives that material, any other the tile itself. Respawn tiles
	 * stay. Mining half of a two-tile item takes the other half with it.
	 */
	public void lootTile(int tileX, int tileY) {
		if (th.tileEmpty(tileX, tileY) || th.tileContainsProperty(tileX, tileY, "respawn")) return;
		int type = mapLayer.getCell(tileX, tileY).getTile().getId();
		String sound = th.getTilePropertyValue(tileX, tileY, "sound");
		playSound(a.gatherSounds[sound == null ? 1 : Integer.parseInt(sound)], 1);
		String mat = th.getTilePropertyValue(tileX, tileY, "mat");
		if (mat != null) {
			inventory.add(Category.MAT, Integer.parseInt(mat));
		} else {
			inventory.add(Category.TILE, type);
		}
		mapLayer.setCell(tileX, tileY, null);
		Crafting.Craftable craftable = crafting.isItemMultiTile(type);
		if (craftable != null) {
			int other = type == craftable.tileTypes[0] ? 1 : -1;
			int otherX = craftable.vertical ? tileX : tileX + other, otherY = craftable.vertical ? tileY + other : tileY;
			Cell cell = mapLayer.getCell(otherX, otherY);
			if (cell != null && cell.getTile().getId() == craftable.tileTypes[other == 1 ? 1 : 0]) mapLayer.setCell(otherX, otherY, null);
		}
	}
	
	/** Picks up the tile the player walked into (keys and stars). */
	public void removeTile(int tileX, int tileY) {
		mapLayer.setCell(tileX, tileY, null);
		playSound(a.addInventoryS, 1);
	}
	
	/** Breaks a weak or destructible block; the room draws no scatter pieces, so the art and time go unused. */
	public void destroyBlock(int tileX, int tileY, TextureRegion scatterR, float scatterTime) {
		mapLayer.setCell(tileX, tileY, null);
	}
	
	public void playSound(Sound sound, float volume) {
		g.playSound(sound, volume);
	}
	
	/** Keeps the player position and the inventory in prefs. */
	void saveData() {
		prefs.putFloat("terrariaPlayerX", player.bounds.x);
		prefs.putFloat("terrariaPlayerY", player.bounds.y);
		inventory.saveData();
	}
	
	@Override
	public void leave() {
		if (player != null) {
			saveData();
			a.jackhammerS.stop();
		}
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}
	
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		a.dispose();
	}
}
