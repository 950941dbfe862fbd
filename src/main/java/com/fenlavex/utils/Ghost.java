/*
 * A sprite that floats upward at 40 units per second while fading, drawn with its horizontal
 * centre at `posX` plus a caller offset.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.hamster.Game;

public class Ghost extends BaseClass {
	
	TextureRegion texture;
	float posX, posY;
	public float alpha;
	
	public Ghost(Game game, float x, float y, TextureRegion texture) {
		super(game);
		this.texture = texture;
		this.posX = x;
		this.posY = y;
		// Starting at 1.5 keeps the sprite fully opaque for half a second before the clamp in draw
		// lets it fade. Alpha goes below 0 after 1.5 s.
		alpha = 1.5f;
	}
	
	public void update(float delta) {
		posY += 40f*delta;
		alpha -= delta;
	}
	
	public void draw(float posX, float posY) {
		b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0f, 1f));
		b.draw(texture, this.posX - a.w(texture)/2f + posX, this.posY + posY);
		b.setColor(1, 1, 1, 1);
	}

}
