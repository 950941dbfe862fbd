/*
 * Shows a text message that drifts upward and fades out, drawn with the shared font from the
 * assets held by `main`. The caller calls update each frame and then draw. The position and alpha
 * are public, so other code can read or move them.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.utils.Align;
import com.fenlavex.hamster.Main;

public class FloatingText {
	
	private float duration;
	Main main;
	Assets assets;
	String msg;
	public float posX, posY;
	public float alpha;
	private float timer;
	
	/**
	 * The `duration` argument goes only into `timer`. The `duration` field keeps its default of 0,
	 * so update keeps running while `timer` is above 0.
	 */
	public FloatingText(Main main, float x, float y, String msg, float duration) {
		this.main = main;
		this.assets = main.a;
		this.msg = msg;
		this.posX = x;
		this.posY = y;
		this.alpha = 1f;
		this.timer = duration;
	}
	
	/**
	 * For example, with a duration of 1, the text rises 100 units per second. From `timer` 0.4
	 * onward, alpha drops by `delta / 0.4`, so it reaches 0 at about the same moment `timer` does.
	 */
	public void update(float delta) {
		if(timer > duration) {
			timer -= delta;
			posY += 100f*delta;
			if(timer <= 0.4f) {
				alpha -= delta / 0.4f;
			}
			// Pins the timer to exactly 0 once it crosses the field's value, which ends further
			// updates.
			if(timer <= duration) {
				timer = 0f;
			}
			if (alpha < 0f) {
				alpha = 0f;
			}
		}
	}
	
	public void draw() {
		// The scale set here is left on the shared font after drawing. Only the colour is restored
		// below.
		assets.font.getData().setScale(.5f);
		assets.font.setColor(1, 1, 1, alpha);
		// Align.center centres each line in the 400-wide box, and wrap is on.
		assets.font.draw(main.b, msg, posX - 200, posY, 400, Align.center, true);
		assets.font.setColor(1, 1, 1, 1);
	}

}
