/*
 * Queues the Terraria room's item atlas, one music track and its sound effects in a libGDX
 * AssetManager, then pulls the finished assets into public fields for the room to use. The owner
 * calls load first, then calls update repeatedly. Once the manager reports everything loaded and
 * the alpha fade has run down to zero, update resolves textures and sounds, calls postConstruct on
 * the room and clears its loadingAssets flag. The tiled map is loaded outside the manager by
 * loadTmxMap, and dispose frees both the map and everything the manager holds.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class TerrariaAssets {
	public Sound jackhammerS, pickaxe_coalS, pickaxe_dirtS, pickaxe_goldS, pickaxe_iceS, pickaxe_metalS, waterS, woodS, addInventoryS;
	/**
	 * gatherSounds is filled in createTextures: indexes 0 to 4 hold the coal, dirt, gold, ice and
	 * metal pickaxe sounds, 5 and 6 the two plant picks, and 7 the wood sound.
	 */
	public Sound[] plant_pickS = new Sound[2], gatherSounds = new Sound[8];
	public TextureRegion inventoryToggleR, inventorySlotR, inventorySlotSelectedR, arrowLeftR, arrowRightR, arrowUpR, arrowDownR, tileMarkerR, 
						 buttonGatherR, buttonInventoryR, jackhammerR, objectChangeR, buttonJackhammerR, objectPlaceR, trashR, buttonShootR,
						 craftingSlotR, craftingBarR, buttonCraftingR, springBoardR, springR, objectCancelR, buttonHomeR, buttonHandR, joystickR,
						 joystickButtonR, whiteR, blackR;
	public Sound craftS, jumpS;
	TextureAtlas items;
	/**
	 * Filled by loadArray with the atlas regions mat0 through mat11, one per slot.
	 */
	public TextureRegion[] matR = new TextureRegion[12];
	public TiledMap map;
	Terraria terraria;
	/**
	 * Selects the track queued in load, here music/music27.mp3.
	 */
	public final static int MUSIC = 27;
	public AssetManager manager;
	
	public TerrariaAssets(Terraria terraria) {
		this.terraria = terraria;
		manager = new AssetManager ();		
	}
	
    /**
     * Only queues the files; none of them can be fetched from the manager until update sees
     * loading finished.
     */
    public void load () {
		manager.load("terraria/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("terraria/sounds/jump.mp3", Sound.class);
		manager.load("terraria/sounds/craft.mp3", Sound.class);
		manager.load("terraria/sounds/jackhammer.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_coal.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_gold.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_ice.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_metal.mp3", Sound.class);
		manager.load("terraria/sounds/water.mp3", Sound.class);
		manager.load("terraria/sounds/wood.mp3", Sound.class);
		manager.load("terraria/sounds/addInventory.mp3", Sound.class);
		
		for (int i = 0; i < 2; i++) {
			manager.load("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);
		}
		
	}
	
	/**
	 * alpha fades from 1 to 0 once loading is done, and finishing the fade triggers setup. alphaCD
	 * is a delay before the fade starts; it begins at 0, so fading starts at once.
	 */
	float alpha = 1, alphaCD = 0;
	
	public void update(float delta) {
		manager.update();
		// Each manager.update call advances loading, and this call's result tells whether every
		// queued asset is ready.
		if (manager.update()) {
			alphaCD -= delta;
			if (alphaCD <= 0) {
				// The fade drops 1.2 per second, so going from 1 to below 0 takes about 0.83
				// seconds.
				alpha -= delta * 1.2f;
				// Reaching here means the manager is finished, which createTextures needs because
				// it fetches assets with manager.get.
				if (alpha < 0) {
					alpha = 0;
					createTextures();
					terraria.postConstruct();
					terraria.loadingAssets = false;
					
				}
			}
		}
	}
	public void loadTmxMap() {
		try {
			// contains checks only that the key exists, so the tiny map is used whenever the flag
			// was ever saved, or when no player X position has been stored yet.
			if (terraria.prefs.contains("terrariaShouldLoadTinyMap") || !terraria.prefs.contains("terrariaPlayerX")) {
				map = new TmxMapLoader().load("terraria/map/map_tiny.tmx");
			} else {
				map = new TmxMapLoader().load("terraria/map/map.tmx");
			}
		} catch (SerializationException se) {
			terraria.leave();
		} catch (OutOfMemoryError ome) {
			terraria.prefs.putBoolean("terrariaShouldLoadTinyMap", true);
			terraria.prefs.flush();
			terraria.communicator.showToast("Please restart the app!", true);
			Gdx.app.exit();
		}
	}
	/**
	 * findRegion returns null for a name the atlas lacks, so a missing region only shows up when
	 * it is drawn. The black and white regions are shared from the game's own Assets, not from
	 * this atlas.
	 */
	void createTextures() {
		items = manager.get("terraria/items.atlas", TextureAtlas.class);
		joystickR = items.findRegion("joystick");
		joystickButtonR = items.findRegion("joystickButton");
		arrowLeftR = items.findRegion("arrowLeft");
		arrowRightR = items.findRegion("arrowRight");
		arrowUpR = items.findRegion("arrowUp");
		arrowDownR = items.findRegion("arrowDown");
		inventorySlotR = items.findRegion("inventorySlot");
		inventoryToggleR = items.findRegion("inventoryToggle");
		tileMarkerR = items.findRegion("tileMarker");
		buttonGatherR = items.findRegion("buttonGather");
		buttonInventoryR = items.findRegion("buttonInventory");
		jackhammerR = items.findRegion("jackhammer");
		objectChangeR = items.findRegion("objectChange");
		buttonJackhammerR = items.findRegion("buttonJackhammer");
		buttonHandR = items.findRegion("buttonHand");
		buttonHomeR = items.findRegion("buttonHome");
		objectPlaceR = items.findRegion("objectPlace");
		objectCancelR = items.findRegion("objectCancel");
		craftingSlotR = items.findRegion("craftingSlot");
		craftingBarR = items.findRegion("craftingBar");
		buttonCraftingR = items.findRegion("buttonCrafting");
		springBoardR = items.findRegion("springBoard");
		springR = items.findRegion("spring");
		trashR = items.findRegion("trash");
		buttonShootR = items.findRegion("buttonShoot");
		inventorySlotSelectedR = items.findRegion("inventorySlotSelected");
		loadArray(matR, "mat");
		blackR = terraria.g.a.blackR;
		whiteR = terraria.g.a.whiteR;
		jumpS = manager.get("terraria/sounds/jump.mp3", Sound.class);
		craftS = manager.get("terraria/sounds/craft.mp3", Sound.class);
		jackhammerS = manager.get("terraria/sounds/jackhammer.mp3", Sound.class);
		pickaxe_coalS = manager.get("terraria/sounds/pickaxe_coal.mp3", Sound.class);
		pickaxe_dirtS = manager.get("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
		pickaxe_goldS = manager.get("terraria/sounds/pickaxe_gold.mp3", Sound.class);
		pickaxe_iceS = manager.get("terraria/sounds/pickaxe_ice.mp3", Sound.class);
		pickaxe_metalS = manager.get("terraria/sounds/pickaxe_metal.mp3", Sound.class);
		waterS = manager.get("terraria/sounds/water.mp3", Sound.class);
		woodS = manager.get("terraria/sounds/wood.mp3", Sound.class);
		addInventoryS = manager.get("terraria/sounds/addInventory.mp3", Sound.class);
		for (int i = 0; i < 2; i++) {
			plant_pickS[i] = manager.get("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);
		}
		// Indexes here must match the layout other code expects when it picks a gather sound by
		// number.
		gatherSounds[0] = pickaxe_coalS;
		gatherSounds[1] = pickaxe_dirtS;
		gatherSounds[2] = pickaxe_goldS;
		gatherSounds[3] = pickaxe_iceS;
		gatherSounds[4] = pickaxe_metalS;
		gatherSounds[5] = plant_pickS[0];
		gatherSounds[6] = plant_pickS[1];
		gatherSounds[7] = woodS;

		
		

	}
	/**
	 * Builds Spine skeleton data with every coordinate multiplied by scale. The skeleton atlas
	 * must already be loaded in the manager, while the JSON is read straight from internal files.
	 */
	SkeletonData getSpineData(String fileName, float scale) {
		TextureAtlas atlas = manager.get(fileName + "/skeleton.atlas", TextureAtlas.class) ;
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(scale);
		return json.readSkeletonData(Gdx.files.internal(fileName + "/skeleton.json"));
	} 
  	/**
  	 * Fills each slot with the region named base plus its index, so an array of 12 asks for base0
  	 * to base11.
  	 */
  	void loadArray(TextureRegion[] textures, String base) {
		for (int i = 0; i < textures.length; i++) {
			textures[i] = items.findRegion(base + i);
		}
	}
  	/**
  	 * Returns the region's pixel size as a float so it can feed drawing math directly.
  	 */
  	public float w(TextureRegion r) {
  		return r.getRegionWidth();
  	}
  	public float h(TextureRegion r) {
  		return r.getRegionHeight();
  	}
	/**
	 * The map is loaded outside the manager, so it is disposed separately; the manager's dispose
	 * unloads everything it holds and ends its loading thread.
	 */
	public void dispose() {
		if (map != null) map.dispose();
		manager.dispose();
	}
}
