package com.fenlavex.rooms.terraria.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.fenlavex.GameHarness;
import com.fenlavex.rooms.terraria.entities.Platform;
import com.fenlavex.rooms.terraria.entities.Player;
import com.fenlavex.rooms.terraria.utils.Crafting;
import com.fenlavex.rooms.terraria.utils.Inventory.Category;

/** The Terraria room opened from the apps window (room id 4) on the tiny map's bed at tile 3,4. */
public class TerrariaTest {
	GameHarness h;

	@Before
	public void setUp() {
		h = new GameHarness();
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).flush();
		h.start();
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	Terraria open() {
		h.openRoom(4);
		Terraria terraria = (Terraria) h.main.g.app;
		assertNotNull(terraria.player);
		h.frames(2);
		return terraria;
	}

	@Test
	public void walksJumpsClimbsAndGoesHome() {
		Terraria t = open();
		Player p = t.player;
		assertEquals(280, p.bounds.y, 0.01f);
		p.rightPointer = 0;
		h.seconds(0.5f);
		p.rightPointer = -1;
		assertTrue(p.bounds.x > 320);

		p.upPointer = 0;
		h.frame();
		p.upPointer = -1;
		h.seconds(0.2f);
		assertTrue(p.bounds.y > 320);
		h.seconds(1.5f);
		assertEquals(280, p.bounds.y, 0.01f);
		assertTrue(p.onGround);

		// The ladder at column 27 leads up to the floating grass at row 7 (top at 560).
		p.bounds.x = 27 * 70 + 10;
		h.frame();
		p.upPointer = 0;
		h.seconds(2);
		p.upPointer = -1;
		assertTrue(p.bounds.y > 500);
		p.rightPointer = 0;
		h.seconds(0.4f);
		p.rightPointer = -1;
		h.seconds(0.5f);
		assertEquals(560, p.bounds.y, 0.01f);

		h.tap(t.homeCirc.x, t.homeCirc.y);
		assertEquals(3 * 70 + 35 - 25, p.bounds.x, 0.01f);
		assertEquals(280, p.bounds.y, 0.01f);

		// A platform above the bed catches the pet dropped onto it.
		Platform platform = new Platform();
		platform.moveUp = true;
		platform.boundingBox.set(p.bounds.x - 20, 380, 100, 20);
		t.objects.add(platform);
		p.bounds.y = 450;
		h.seconds(1);
		assertEquals(400, p.bounds.y, 0.01f);
	}

	@Test
	public void minesATileAndPlacesItBack() {
		Terraria t = open();
		Player p = t.player;
		p.gatherAngle = 270;
		p.gatherPointer = 0;
		h.seconds(0.7f);
		p.gatherPointer = -1;
		// Grass 1 + 3 % 13 lay under the bed; the pet falls into the hole.
		assertTrue(t.th.tileEmpty(3, 3));
		assertEquals(1, t.inventory.get(Category.TILE, 4).quantity);
		h.seconds(0.5f);
		assertEquals(210, p.bounds.y, 0.01f);

		t.inventory.get(Category.TILE, 4).quantity = 2;
		h.tap(250, 30);
		assertNotNull(t.placingItem);
		assertEquals(1, t.possibleTiles[0]);
		p.gatherAngle = 45;
		h.frame();
		h.tap(t.placeCirc.x, t.placeCirc.y);
		assertEquals(4, t.mapLayer.getCell(4, 4).getTile().getId());
		// The cell is taken now, so a second tap on the same aim places nothing.
		h.tap(t.placeCirc.x, t.placeCirc.y);
		assertEquals(1, t.inventory.get(Category.TILE, 4).quantity);
		// Placing ends, the cell is dug free onto the same stack, and the same aim takes it again.
		h.tap(t.cancelCirc.x, t.cancelCirc.y);
		t.lootTile(4, 4);
		h.tap(250, 30);
		h.frame();
		h.tap(t.placeCirc.x, t.placeCirc.y);
		assertEquals(1, t.inventory.get(Category.TILE, 4).quantity);
		assertEquals(4, t.mapLayer.getCell(4, 4).getTile().getId());
	}

	@Test
	public void craftsADoorFromWood() {
		Terraria t = open();
		for (int y = 4; y <= 6; y++) t.lootTile(8, y);
		assertEquals(3, t.inventory.get(Category.MAT, Crafting.WOOD).quantity);
		h.tap(t.crafting.buttonCrafting.x, t.crafting.buttonCrafting.y);
		assertTrue(t.crafting.active);
		h.tap(240, 280);
		assertNull(t.inventory.get(Category.MAT, Crafting.WOOD));
		assertNotNull(t.inventory.get(Category.TILE, 36));
	}

	@Test
	public void keepsPositionAndInventoryAcrossVisits() {
		Terraria t = open();
		t.lootTile(8, 4);
		t.lootTile(5, 3);
		t.player.rightPointer = 0;
		h.seconds(0.3f);
		t.player.rightPointer = -1;
		h.frame();
		float x = t.player.bounds.x;
		h.tap(t.exitCirc.x, t.exitCirc.y);
		h.seconds(1);
		assertNull(h.main.g.app);

		t = open();
		// The second visit loads the big map, and the grass group is not shifted again.
		assertEquals(120, t.mapLayer.getWidth());
		assertEquals(x, t.player.bounds.x, 0.01f);
		assertEquals(280, t.player.bounds.y, 0.01f);
		assertEquals(1, t.inventory.get(Category.MAT, Crafting.WOOD).quantity);
		assertEquals(1, t.inventory.get(Category.TILE, 6).quantity);
		h.tap(310, 30);
		assertEquals(1, t.possibleTiles[0]);
	}
}
