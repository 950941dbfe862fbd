package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;

/**
 * Reads tiles and their properties from a tile layer, by tile index (int) or by pixel position
 * (float). Indices outside the layer are empty tiles without properties. Shared by Terraria and
 * FunRun.
 */
public class TiledHelper {
	TiledMapTileLayer mapLayer;

	public TiledHelper() {
	}

	/** The layer the overloads without a layer argument read. */
	public void setMapLayer(TiledMapTileLayer mapLayer) {
		this.mapLayer = mapLayer;
	}

	/** Column of a pixel x, e.g. 150 with 70-wide tiles gives 2; left of the map gives below 0. */
	public int getTileXFromPosX(float x) {
		return (int) Math.floor(x / mapLayer.getTileWidth());
	}

	/** Row of a pixel y, counted from the bottom of the map. */
	public int getTileYFromPosY(float y) {
		return (int) Math.floor(y / mapLayer.getTileHeight());
	}

	public boolean tileContainsProperty(int tileX, int tileY, String property) {
		return tileContainsProperty(mapLayer, tileX, tileY, property);
	}

	public boolean tileContainsProperty(float x, float y, String property) {
		return tileContainsProperty(mapLayer, x, y, property);
	}

	public boolean tileContainsProperty(TiledMapTileLayer layer, int tileX, int tileY, String property) {
		Cell cell = getCell(layer, tileX, tileY);
		return cell != null && cell.getTile().getProperties().containsKey(property);
	}

	public boolean tileContainsProperty(TiledMapTileLayer layer, float x, float y, String property) {
		return tileContainsProperty(layer, getTileXFromPosX(x), getTileYFromPosY(y), property);
	}

	/** The property's value as text, or null when the tile is empty or lacks it. */
	public String getTilePropertyValue(int tileX, int tileY, String property) {
		if (!tileContainsProperty(tileX, tileY, property)) return null;
		return String.valueOf(getCell(mapLayer, tileX, tileY).getTile().getProperties().get(property));
	}

	public String getTilePropertyValue(float x, float y, String property) {
		return getTilePropertyValue(getTileXFromPosX(x), getTileYFromPosY(y), property);
	}

	/** True when the tile inside the map holds nothing; tiles outside the map are not empty. */
	public boolean tileEmpty(int tileX, int tileY) {
		if (tileX < 0 || tileY < 0 || tileX >= mapLayer.getWidth() || tileY >= mapLayer.getHeight()) return false;
		return getCell(mapLayer, tileX, tileY) == null;
	}

	public boolean tileEmpty(float x, float y) {
		return tileEmpty(getTileXFromPosX(x), getTileYFromPosY(y));
	}

	/** The cell holding a tile, or null (also for a missing layer or an index outside it). */
	Cell getCell(TiledMapTileLayer layer, int tileX, int tileY) {
		if (layer == null) return null;
		Cell cell = layer.getCell(tileX, tileY);
		return cell == null || cell.getTile() == null ? null : cell;
	}
}
