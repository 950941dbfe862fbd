/*
 * Shakes an orthographic camera around a fixed rest position, with an amplitude that decays
 * linearly over the shake time. After the shake ends, the next update puts the camera back at
 * rest.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ScreenShaker {
	
	private float rumbleT;
	private float rumblePower;
	private float totalRumbleT;
	private Random gen = new Random();
	private OrthographicCamera cam;
	private boolean resetScreen;
	private float screenOrigX, screenOrigY;
	
	public ScreenShaker(OrthographicCamera cam) {
		this.cam = cam;
		screenOrigX = 240f;
		screenOrigY = 400f;
	}
	
	public ScreenShaker(OrthographicCamera cam, boolean isUI) {
		this.cam = cam;
		screenOrigX = isUI ? 240f : 400f;
		// `isUI` true gives a rest position of (240, 400), the same as the one-argument
		// constructor. False gives (400, 240).
		screenOrigY = !isUI ? 240f : 400f;
	}
	
	public void update(float delta) {
		if(rumbleT > 0) {
			float currentPower = rumblePower * (rumbleT / totalRumbleT);
			float camX = screenOrigX + (gen.nextFloat()-0.5f)*2*currentPower;
			float camY = screenOrigY + (gen.nextFloat()-0.5f)*2*currentPower;
			// The position is truncated to whole units, so a shake power below 1 may not move the
			// camera.
			cam.position.x = (int)camX;
			cam.position.y = (int)camY;
			cam.update();
			
			rumbleT -= delta;
			if(rumbleT <= 0) {
				// Only raises a flag here. The actual reset happens on the following update.
				resetScreen = true;
			}
		} else if(resetScreen) {
			reset();
		}
	}
	
	public void rumbleScreen(float duration, float power) {
		// A shorter request is ignored while a longer shake has more time left.
		if(duration < rumbleT) {
			return;
		}
		rumblePower = power;
		totalRumbleT = duration;
		rumbleT = totalRumbleT;
	}
	
	/**
	 * Can be called directly to cancel a shake at once and restore the rest position.
	 */
	public void reset() {
		rumbleT = 0;
		resetScreen = false;
		cam.position.x = screenOrigX;
		cam.position.y = screenOrigY;
		cam.update();
	}

}
