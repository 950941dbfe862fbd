/*
 * A dropping at one of three fixed spots, with two animated flies circling it. Tapping it pays one
 * coin and shrinks it away. The owner calls update once per frame and draw with a horizontal
 * scroll offset.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.hamster.Game;

public class Poop extends BaseClass {
	
	/**
	 * The index chooses the spot from these arrays, so only 0 to 2 are valid.
	 */
	final float[] posX = {57, 172, 421};
	final float[] posY = {305, 156, 250};
	public float scale;
	Circle bounds = new Circle();
	public int index;
	float width, height;
	boolean scaleDown;
	int bugFrame;
	float deg;
	float mult;
	public boolean inFront;
	float bugFrameT;
	float bugDeg;
	
	public Poop(Game game, int index) {
		super(game);
		scale = 1f;
		this.index = index;
		bounds.set(posX[index], posY[index], 40);
		width = a.w(a.poopR);
		height = a.h(a.poopR);
		mult = MathUtils.random(0.5f, 1.3f);
		bugDeg = MathUtils.random(360);
		// Only spot 1 (y 156) is at or below 190, so only that one counts as in front.
		inFront = posY[index] <= 190f;
	}
	
	public void update() {
		bugDeg += m.delta*120f;
		deg += g.delta*100f*mult;
		// Switches the fly frame between 0 and 1 every 0.2 s.
		bugFrameT += g.delta;
		if(bugFrameT > 0.2f) {
			bugFrameT = 0f;
			bugFrame++;
			if(bugFrame > 1) {
				bugFrame = 0;
			}
		}
		// A tap inside the 40-radius circle pays out once, because `scaleDown` then blocks further
		// taps. Spot 2 also ignores taps while the menu is open.
		if(m.justTouched && bounds.contains(m.x, m.y) && !scaleDown && (index < 2 || !g.menu.open())) {
			scaleDown = true;
			g.addCoins(1);
			g.playSound(a.coinS);
			g.coinArray.add(new Coin(g, bounds.x, bounds.y));
		}
		if(scaleDown) {
			// Shrinks at 3 per second, so it disappears about a third of a second after the tap.
			scale -= m.delta*3f;
			if(scale < 0f) {
				scale = 0f;
			}
		}
	}
	
	public void draw(float x) {
		// Squashes around the bottom centre by up to 2% in width and 5% in height, scaled by the
		// shrink-out factor.
		b.draw(a.poopR, bounds.x - width/2f + x, bounds.y - height/2f, width/2f, 0f, width, height, scale*(MathUtils.sinDeg(-deg)*0.02f + 1f),
				scale*(MathUtils.sinDeg(deg)*0.05f+1f), 0f);
		// The flies' alpha follows the scale, so they fade out together with the dropping.
		b.setColor(1, 1, 1, scale);
		b.draw(a.flyR[bugFrame], bounds.x - 10 + MathUtils.cosDeg(bugDeg)*15f + x, bounds.y + 5 + MathUtils.sinDeg(bugDeg)*10f);
		b.draw(a.flyR[bugFrame], bounds.x - 5 + MathUtils.cosDeg(bugDeg*-0.4f)*15f + x, bounds.y + 10 + MathUtils.sinDeg(bugDeg*-0.6f)*10f);
		b.setColor(Color.WHITE);
	}

}
