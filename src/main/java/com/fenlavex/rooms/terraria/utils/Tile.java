package com.fenlavex.rooms.terraria.utils;

import com.fenlavex.rooms.terraria.screens.Terraria;

/** A tile position of the room's map layer, with the pixel point the player stands on in it. */
public class Tile {
	Terraria terraria;
	public int tileX, tileY;

	public Tile(Terraria terraria, int tileX, int tileY) {
		this.terraria = terraria;
		setTile(tileX, tileY);
	}

	public void setTile(int tileX, int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
	}

	/** The tile's horizontal centre in pixels. */
	public float getPosX() {
		return tileX * terraria.mapLayer.getTileWidth() + terraria.mapLayer.getTileWidth() / 2;
	}

	/** The tile's bottom edge in pixels. */
	public float getPosY() {
		return tileY * terraria.mapLayer.getTileHeight();
	}
}
