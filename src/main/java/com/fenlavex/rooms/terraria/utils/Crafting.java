package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory.Category;

/**
 * Turns materials from the inventory into placeable tiles. The crafting button opens a bar with
 * one slot per recipe; tapping a slot whose materials the inventory holds uses them up and adds
 * the item as a TILE.
 */
public class Crafting {
	/** Material types (Inventory MAT items), as the map's "mat" tile property names them. */
	public static final int WOOD = 0, COAL = 1;
	/** Tile ids of the craftable items; a two-tile item lists its lower or left tile first. */
	static final int[] DOOR = {36, 37}, TABLE = {38, 39}, TORCH = {40};
	
	Terraria terraria;
	TerrariaAssets assets;
	public boolean active;
	public Circle buttonCrafting = new Circle(620, 440, 32);
	Rectangle craftingBar = new Rectangle(140, 175, 520, 170);
	Array<Craftable> craftables = new Array<Craftable>();
	
	public Crafting(Terraria terraria) {
		this.terraria = terraria;
		assets = terraria.a;
		craftables.add(new Craftable(DOOR, true, WOOD, 3));
		craftables.add(new Craftable(TABLE, false, WOOD, 2));
		craftables.add(new Craftable(TORCH, false, WOOD, 1, COAL, 1));
		// Slots are 110x110, centred at x 240, 400 and 560 inside the bar.
		for (int i = 0; i < craftables.size; i++) {
			craftables.get(i).slot.set(185 + i * 160, 225, 110, 110);
		}
	}
	
	/** The two-tile craftable that tile id type belongs to, or null. */
	public Craftable isItemMultiTile(int type) {
		for (Craftable craftable : craftables) {
			if (craftable.tileTypes.length == 2 && (craftable.tileTypes[0] == type || craftable.tileTypes[1] == type)) {
				return craftable;
			}
		}
		return null;
	}
	
	public void update() {
		if (!terraria.justTouched) return;
		if (buttonCrafting.contains(terraria.x, terraria.y)) {
			active = !active;
			return;
		}
		if (!active) return;
		for (Craftable craftable : craftables) {
			if (craftable.slot.contains(terraria.x, terraria.y) && craftable.canCraft()) {
				craftable.craft();
			}
		}
	}
	
	public void draw() {
		terraria.m.drawTexture(assets.buttonCraftingR, buttonCrafting.x, buttonCrafting.y);
		if (!active) return;
		terraria.m.drawOverlay(Color.BLACK, .3f);
		terraria.m.drawTexture(assets.craftingBarR, craftingBar.x + craftingBar.width / 2, craftingBar.y + craftingBar.height / 2);
		for (Craftable craftable : craftables) {
			craftable.draw();
		}
	}
	
	public class Craftable {
		public int[] tileTypes;
		public TextureRegion[] textures;
		public boolean vertical;
		/** Pairs of material type and count. */
		int[] cost;
		Rectangle slot = new Rectangle();
		
		Craftable(int[] tileTypes, boolean vertical, int... cost) {
			this.tileTypes = tileTypes;
			this.vertical = vertical;
			this.cost = cost;
			textures = new TextureRegion[tileTypes.length];
			for (int i = 0; i < tileTypes.length; i++) {
				textures[i] = assets.map.getTileSets().getTile(tileTypes[i]).getTextureRegion();
			}
		}
		
		boolean canCraft() {
			for (int i = 0; i < cost.length; i += 2) {
				Inventory.Item item = terraria.inventory.get(Category.MAT, cost[i]);
				if (item == null || item.quantity < cost[i + 1]) return false;
			}
			return true;
		}
		
		void craft() {
			for (int i = 0; i < cost.length; i += 2) {
				for (int j = 0; j < cost[i + 1]; j++) {
					terraria.inventory.consumeItem(Category.MAT, cost[i]);
				}
			}
			terraria.inventory.add(Category.TILE, tileTypes[0]);
			terraria.playSound(assets.craftS, 1);
		}
		
		/** The slot with the item, dimmed while the materials are missing, and its cost below. */
		void draw() {
			float x = slot.x + slot.width / 2, y = slot.y + slot.height / 2;
			terraria.m.drawTexture(assets.craftingSlotR, x, y);
			if (!canCraft()) terraria.b.setColor(1, 1, 1, .4f);
			if (textures.length == 1) {
				terraria.m.drawTexture(textures[0], x, y, .8f);
			} else if (vertical) {
				terraria.m.drawTexture(textures[0], x, y - 21, .6f);
				terraria.m.drawTexture(textures[1], x, y + 21, .6f);
			} else {
				terraria.m.drawTexture(textures[0], x - 21, y, .6f);
				terraria.m.drawTexture(textures[1], x + 21, y, .6f);
			}
			terraria.b.setColor(Color.WHITE);
			terraria.g.a.font.getData().setScale(.3f);
			for (int i = 0; i < cost.length; i += 2) {
				float costX = x - (cost.length / 2 - 1) * 30 + i * 30;
				terraria.m.drawTexture(assets.matR[cost[i]], costX - 10, 200, .5f);
				terraria.g.a.font.draw(terraria.b, "" + cost[i + 1], costX + 8, 208, 20, Align.left, false);
			}
		}
	}
}
