package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Main;
import com.fenlavex.hamster.Pet;

/**
 * Static helpers: screen scaling, the loading screen of apps, region arrays, angles, and the byte
 * packing of multiplayer messages (big-endian).
 */
public class Tools {
	/**
	 * Real pixels per virtual unit across and up, for the 480x800 (portrait) or 800x480
	 * (landscape) virtual screen. Set by setScaling on every resize.
	 */
	public static float Sx = 1, Sy = 1;
	
	/** The pet shown on the loading screen, set by setupLoadingScreen. */
	static Pet loadingPet;
	
	public static void setScaling(boolean portrait) {
		Sx = Gdx.graphics.getWidth() / (portrait ? 480f : 800f);
		Sy = Gdx.graphics.getHeight() / (portrait ? 800f : 480f);
	}
	
	/** Called when an app starts loading: the loading screen shows this pet, idling. */
	public static void setupLoadingScreen(Pet pet) {
		loadingPet = pet;
		pet.setIdle();
	}
	
	/**
	 * Draws the loading screen of an app over everything: black, the pet and a bar filled to
	 * progress (0 to 1). It sets the batch to the app's virtual screen (800x480 when landscape,
	 * else 480x800) and leaves that projection set for the app, and the batch ended.
	 */
	public static void drawLoadingAsyncProgress(Main m, float progress, boolean landscape) {
		TextureRegion white = m.a.whiteR;
		float w = landscape ? 800 : 480, h = landscape ? 480 : 800;
		float barW = 300, barH = 14, barX = (w - barW) / 2, barY = landscape ? 90 : 240;
		SpriteBatch b = m.b;
		b.getProjectionMatrix().setToOrtho2D(0, 0, w, h);
		b.begin();
		b.setColor(Color.BLACK);
		b.draw(white, 0, 0, w, h);
		b.setColor(Color.WHITE);
		if (loadingPet != null) loadingPet.draw(w / 2, barY + 80, m.delta);
		b.setColor(1, 1, 1, 0.25f);
		b.draw(white, barX, barY, barW, barH);
		b.setColor(Color.WHITE);
		b.draw(white, barX, barY, barW * MathUtils.clamp(progress, 0, 1), barH);
		b.end();
	}
	
	/** Fills regions with the atlas regions name0, name1, ...; missing names give null. */
	public static void loadArray(TextureAtlas atlas, TextureRegion[] regions, String name) {
		for (int i = 0; i < regions.length; i++)
			regions[i] = atlas.findRegion(name + i);
	}
	
	/** Direction from (x1, y1) to (x2, y2) in degrees, 0 to 360, counter-clockwise from +x. */
	public static float getAngle(float x1, float y1, float x2, float y2) {
		float angle = (float) Math.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees;
		return angle < 0 ? angle + 360 : angle;
	}
	
	public static float dst(float x1, float y1, float x2, float y2) {
		return Vector2.dst(x1, y1, x2, y2);
	}
	
	/** False for a null array. */
	public static boolean arrayContainsValue(int[] array, int value) {
		if (array == null) return false;
		for (int v : array)
			if (v == value) return true;
		return false;
	}
	
	public static byte[] shortToBytes(short value) {
		return new byte[] {(byte) (value >> 8), (byte) value};
	}
	
	public static short bytesToShort(byte[] bytes) {
		return (short) ((bytes[0] << 8) | (bytes[1] & 0xFF));
	}
	
	public static byte[] intToBytes(int value) {
		return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}
	
	public static int bytesToInt(byte[] bytes) {
		return (bytes[0] << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
	}
	
	public static byte[] toPrimitives(Array<Byte> bytes) {
		byte[] result = new byte[bytes.size];
		for (int i = 0; i < bytes.size; i++)
			result[i] = bytes.get(i);
		return result;
	}
}
