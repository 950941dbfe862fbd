package com.fenlavex.handlers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Moves a camera to a position and zoom: setValues at once, setTarget eased over the following
 * updates. When limited, the view is kept inside the screen limits (world units); a view wider or
 * taller than them is centred on them.
 */
public class CamHandler {
	/** Share of the way to the target covered per second. */
	static final float EASE = 5;

	public float minX, maxX, minY, maxY;
	OrthographicCamera cam;
	boolean limited;
	float targetX, targetY, targetZoom;

	public CamHandler(OrthographicCamera cam, boolean limited) {
		this.cam = cam;
		this.limited = limited;
		targetX = cam.position.x;
		targetY = cam.position.y;
		targetZoom = cam.zoom;
	}

	public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	/** Puts the camera at x, y at once, keeping its zoom. */
	public void setValues(float x, float y) {
		setValues(x, y, cam.zoom);
	}

	/** Puts the camera at x, y and zoom at once. */
	public void setValues(float x, float y, float zoom) {
		setTarget(x, y, zoom);
		cam.position.set(x, y, 0);
		cam.zoom = zoom;
		clamp();
	}

	/** The position and zoom the camera eases toward. */
	public void setTarget(float x, float y, float zoom) {
		targetX = x;
		targetY = y;
		targetZoom = zoom;
	}

	public void update() {
		float t = Math.min(1, Gdx.graphics.getDeltaTime() * EASE);
		cam.position.x += (targetX - cam.position.x) * t;
		cam.position.y += (targetY - cam.position.y) * t;
		cam.zoom += (targetZoom - cam.zoom) * t;
		clamp();
		cam.update();
	}

	void clamp() {
		// Limits that were never set (max not above min) leave the camera free.
		if (!limited || maxX <= minX) return;
		float halfW = cam.viewportWidth * cam.zoom / 2, halfH = cam.viewportHeight * cam.zoom / 2;
		cam.position.x = maxX - minX < halfW * 2 ? (minX + maxX) / 2 : Math.max(minX + halfW, Math.min(maxX - halfW, cam.position.x));
		cam.position.y = maxY - minY < halfH * 2 ? (minY + maxY) / 2 : Math.max(minY + halfH, Math.min(maxY - halfH, cam.position.y));
	}

	public OrthographicCamera getCam() {
		return cam;
	}

	public float getZoom() {
		return cam.zoom;
	}
}
