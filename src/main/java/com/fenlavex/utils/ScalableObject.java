/*
 * Draws a region with a periodic stretch, anchored at its bottom centre so it appears to breathe
 * in place.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.hamster.Game;

public class ScalableObject extends BaseClass {
	
	float posX, posY, speed;
	float deg;
	float scaleX = 1f, scaleY = 1f;
	float scaleAmpX, scaleAmpY;
	
	public ScalableObject(Game game, float x, float y) {
		super(game);
		this.posX = x;
		this.posY = y;
		speed = 100f;
		scaleAmpY = 0.05f;
		scaleAmpX = 0f;
	}
	
	public void setExtras(float speed, float scaleAmpX, float scaleAmpY) {
		this.scaleAmpX = scaleAmpX;
		this.scaleAmpY = scaleAmpY;
		this.speed = speed;
	}
	
	public void setX(float newX) {
		this.posX = newX;
	}
	
	public void setY(float newY) {
		this.posY = newY;
	}
	
	/**
	 * With the defaults, the angle advances 100 degrees per second, giving one cycle every 3.6 s.
	 * The vertical scale swings between 0.95 and 1.05 while the width stays at 1.
	 */
	public void update(float delta) {
		deg += delta*speed;
		scaleX = MathUtils.cosDeg(deg)*scaleAmpX + 1f;
		scaleY = MathUtils.sinDeg(deg)*scaleAmpY+1f;
	}
	
	public void draw(TextureRegion region) {
		// `posX` is the horizontal centre and `posY` is the bottom edge of the drawn region.
		b.draw(region, posX - a.w(region)/2f, posY, a.w(region)/2f, 0f,
				a.w(region), a.h(region), scaleX, scaleY, 0f);
	}

}
