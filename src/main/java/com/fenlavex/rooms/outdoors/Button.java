/*
 * Draws one on-screen movement arrow whose opacity fades toward a target. index picks both the
 * touch circle position from Input and the texture, both in LEFT, RIGHT, DOWN, UP order.
 * onPressedButton raises the target to 0.8; update then lowers it to 0.4 once reached, or to 0
 * when the move cannot apply: down off a ladder or at ground, left and right on the teeter, and up
 * at the ladder top.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass {
	
	static final int LEFT = 0, RIGHT = 1, DOWN = 2, UP = 3;
	
	Vector2 pos = new Vector2();
	TextureRegion texture;
	float alpha, tarAlpha;
	Outdoor outdoor;
	int index;//0 = left, 1: right, 2: down, 3: up
	boolean increment;
	boolean active;
	
	public Button (Game game, Outdoor outdoor, Input input, int index) {
		super(game);
		
		this.outdoor = outdoor;
		this.index = index;
		
		Circle[] circles = new Circle[] { input.leftCirc,  input.rightCirc, input.downCirc, input.upCirc};
		pos.set(circles[this.index].x, circles[this.index].y);
		
		texture = (new TextureRegion[] { a.moveLeftR, a.moveRightR, a.moveDownR, a.moveUpR }) [this.index];
	}
	
	public void update (float delta) {
		this.delta = delta;
		
		updateAlpha();
		
		// increment stays true until updateAlpha reaches the pressed target, so a press shows full
		// 0.8 before dropping back to 0.4.
		if (!increment)
			tarAlpha = 0.4f;
		
		// These checks run after the default, so they override a press and hide the arrow in the
		// same frame.
		if (index==DOWN && (!outdoor.onLadder || outdoor.bounds.y<=Outdoor.GROUND))
			tarAlpha = 0;
		
		if (outdoor.onTeeter && (index == LEFT || index == RIGHT))
			tarAlpha = 0;
		
		if (index==UP && outdoor.onLadder && outdoor.bounds.y>=546)
			tarAlpha = 0;
	}
	
	private void updateAlpha () {
		// Alpha moves 2 per second, so fading from 0.4 to 0.8 takes 0.2s.
		if (alpha <= tarAlpha) {
			alpha+=delta*2;
			if (alpha >= tarAlpha) {
				alpha = tarAlpha;
				increment = false;
			}
		} else if (alpha > tarAlpha) {
			alpha-=delta*2;
			if (alpha<=tarAlpha)
				alpha=tarAlpha;
		}
	}
	
	void draw () {
		// Buttons follow the same vertical slide as the move tween, offset so they sit in place
		// when the tween reaches TWEEN_DST.
		float yAdjust = outdoor.moveTween.getValue() - Outdoor.TWEEN_DST;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(texture, pos.x, pos.y + yAdjust);
		b.setColor(Color.WHITE);
	}
	
	public void onPressedButton () {
		tarAlpha = 0.8f;
		increment = true;
	}

}
