/*
 * Scrolls decorative layers for the jump game: a side item, two foreground items, stars and snow.
 * Each layer moves down by game.vDelta times its own factor. Once an object is fully below y 0, it
 * is moved back up with fresh random values, and game.bkLow and backgroundY decide which sprite
 * returns. drawSnow and drawStars also move their particles, so each should run once per frame.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

public class Foreground {
	protected static final int MAX_STARS = 50;
	protected static final int MAX_SNOW = 70;
	
	SpriteBatch batch;
	
	float foreground1Y, sideItemY;
	boolean sideFlipped;
	int sideItem = -1;
	Random gen = new Random();
	
	int[] fgItem = new int[2];
	float foregroundY;
	private float delta;
	float[] fgX = new float[2];
	float[] starX = new float[MAX_STARS], starY = new float[MAX_STARS], starSize = new float[MAX_STARS];
	float[] snowX = new float[MAX_SNOW], snowY = new float[MAX_SNOW], snowSize = new float[MAX_SNOW];
	float[] snowDeg = new float[MAX_SNOW];
	
	Jump game;
	
	Foreground(Jump g) {
		game = g;
		batch = game.b;
		
		reset();
	}
	
	void reset() {
		sideItem = MathUtils.random(0, 1);
		sideFlipped = gen.nextBoolean();
		// The side item, stars and snow start at y 1024 or higher and scroll down into view.
		sideItemY = 1024 + gen.nextFloat() * 300;
		
		for(int i=0;i<MAX_STARS;i++) {
			starX[i] = gen.nextFloat() * Jump.WIDTH;
			starY[i] = 1024 + gen.nextFloat() * 1024;
			// About 30% of stars get the larger size range, up to 0.65 instead of 0.35.
			if(gen.nextFloat() < 0.3f)
				starSize[i] = 0.05f + gen.nextFloat() * 0.6f;
			else
				starSize[i] = 0.05f + gen.nextFloat() * 0.3f;
		}
		for(int i=0;i<MAX_SNOW;i++) {
			snowX[i] = gen.nextFloat() * Jump.WIDTH;
			snowY[i] = 1024 + gen.nextFloat() * 1024;
			snowDeg[i] = gen.nextFloat() * 360;
			snowSize[i] = 0.2f + gen.nextFloat() * 0.4f;
		}
		
		foregroundY = 150 + gen.nextFloat() * 500;
		// The second foreground item starts 500 to 1000 above the first, so the two stay
		// staggered. Recycling then keeps an 800 to 1300 gap between them.
		foreground1Y = foregroundY + 500 + gen.nextFloat() * 500;
		fgItem[0] = fgItem[1] = 0;
		for(int i=0;i<2;i++)
			setForegroundX(i);
	}
	
	void update(float d) {
		delta = d;
		sideItemY -= game.vDelta * game.SIDE_SPD;
		// bkLow 0 picks side item 0 or 1, and bkLow 1 or a backgroundY below -600 picks 2 or 3.
		// Anything else sets -1, which hides the slot; because this check needs >= 0, the slot
		// then stays hidden until reset.
		if(sideItem >= 0 && sideItemY < -game.a.h(game.sideItemR[sideItem])) {
			if(game.bkLow == 0) sideItem = MathUtils.random(0, 1);
			else if(game.bkLow == 1 || game.backgroundY < -600) {
				sideItem = MathUtils.random(2, 3);
			} else sideItem = -1;
			
			sideItemY += 1024 + gen.nextFloat() * 800;
			sideFlipped = gen.nextBoolean();
		}
		
		foregroundY -= game.vDelta * game.FG_SPD;
		foreground1Y -= game.vDelta * game.FG_SPD;
		
		// The foreground slots follow the same choice, but with one sprite per band: 0, 1 or -1.
		if(fgItem[0] >= 0 && foregroundY < -game.a.h(game.bkItemR[fgItem[0]])) {
			foregroundY = foreground1Y + 800 + gen.nextFloat() * 500;
			if(game.bkLow == 0)
				fgItem[0] = 0;
			else if(game.bkLow == 1 || game.backgroundY < -600)
				fgItem[0] = 1;
			else 
				fgItem[0] = -1;
			setForegroundX(0);
		}
		if(fgItem[1] >= 0 && foreground1Y < -game.a.h(game.bkItemR[fgItem[1]])) {
			foreground1Y = foregroundY + 800 + gen.nextFloat() * 500;
			if(game.bkLow == 0)
				fgItem[1] = 0;
			else if(game.bkLow == 1 || game.backgroundY < -600)
				fgItem[1] = 1;
			else 
				fgItem[1] = -1;
			setForegroundX(1);
		}
	}
	
	public void drawSnow() {
		if(game.moyIdle)
			return;
		for(int i=0;i<MAX_SNOW;i++) {
			// The cosine of snowDeg sways each flake up to 30 units left and right.
			batch.draw(game.snowR, snowX[i] + MathUtils.cosDeg(snowDeg[i]) * 30, snowY[i],
					game.a.w(game.snowR)/2, game.a.h(game.snowR)/2, game.a.w(game.snowR), game.a.h(game.snowR),
					snowSize[i], snowSize[i], 0);
			// Snow falls with the scroll plus 100 units per second, so it keeps moving even when
			// vDelta is zero.
			snowY[i] -= game.vDelta + delta * 100;
			snowDeg[i] += delta * 60;
			// A flake wraps up by 1024 only once it is wholly below y 0 at its current scale.
			if(snowY[i] < -game.a.h(game.snowR) * snowSize[i]) {
				snowY[i] += 1024;
				snowDeg[i] = gen.nextFloat() * 360;
				snowX[i] = gen.nextFloat() * Jump.WIDTH;
				snowSize[i] = 0.2f + gen.nextFloat() * 0.4f;
			}
		}
	}
	
	public void drawStars() {
		// Stars appear only from bkHigh 2 upward and scroll at 0.6 of the background speed.
		if(game.bkHigh < 2)
			return;
		for(int i=0;i<MAX_STARS;i++) {
			batch.draw(game.starR, starX[i], starY[i], game.a.w(game.starR)/2, game.a.h(game.starR)/2,
					game.a.w(game.starR), game.a.h(game.starR),
					starSize[i], starSize[i], 0);
			starY[i] -= game.vDelta * game.BK_SPD * 0.6f;
			if(starY[i] < -game.a.h(game.starR) * starSize[i]) {
				starY[i] += 1024;
				starX[i] = gen.nextFloat() * Jump.WIDTH;
				if(gen.nextFloat() < 0.3f)
					starSize[i] = 0.1f + gen.nextFloat() * 0.6f;
				else
					starSize[i] = 0.1f + gen.nextFloat() * 0.3f;
			}
		}
	}
	
	void setForegroundX(int i) {
		// MathUtils.random with int bounds includes both ends, giving -150 to 150.
		fgX[i] = MathUtils.random(-150, 150);
	}
	
	void drawSideItem() {
		if(sideItem < 0)
			return;
		// When flipped, the negative width mirrors the sprite, so the item extends left from x
		// 482.
		if(!sideFlipped)
			batch.draw(game.sideItemR[sideItem], -2, sideItemY);
		else
			batch.draw(game.sideItemR[sideItem], 482, sideItemY,
					-game.a.w(game.sideItemR[sideItem]), game.a.h(game.sideItemR[sideItem]));
	}
	
	void draw() {
		if(fgItem[0] >= 0 && foregroundY > -game.a.h(game.bkItemR[fgItem[0]])) {
			game.m.drawTexture(game.bkItemR[fgItem[0]], fgX[0], foregroundY);
		}
		if(fgItem[1] >= 0 && foreground1Y > -game.a.h(game.bkItemR[fgItem[1]])) {
			game.m.drawTexture(game.bkItemR[fgItem[1]], fgX[1], foreground1Y);
		}
	}
}
