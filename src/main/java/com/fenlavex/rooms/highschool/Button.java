/*
 * Fades one on-screen direction arrow in and out to follow the highschool room's state. The index
 * (0 to 3) picks one of Input's four circles for the arrow's position and the matching arrow
 * texture. update eases alpha toward a target chosen from the room's dancing, cannon and cupcake
 * flags. onPressedButton briefly raises that target, and draw shifts the arrow vertically by the
 * room's move tween.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass {
	static final int LEFT = 0, RIGHT = 1, DOWN = 2, UP = 3;
	Vector2 pos = new Vector2();
	Highschool highschool;

	int index;
	TextureRegion texture;
	float alpha, tarAlpha;
	boolean increment;

	public Button(Game game, Highschool highschool, Input input, int index) {
		super(game);
		this.highschool = highschool;
		this.index = index;
		// Both arrays run left, right, down, up, matching the LEFT..UP constants, so one index
		// selects a circle and a texture that agree.
		Circle[] circles = new Circle[] { input.leftCirc, input.rightCirc, input.downCirc, input.upCirc };
		pos.set(circles[index].x, circles[index].y);
		TextureRegion[] textures = new TextureRegion[] { a.moveLeftR, a.moveRightR, a.moveDownR, a.moveUpR };
		texture = textures[index];
	}

	public void update(float delta) {
		this.delta = delta;
		updateAlpha();
		// While a press flash is running, the state-based target is held back so the flash can
		// reach its peak first.
		if (!increment) {
			if (highschool.dancing) {
				tarAlpha = 0.7f;
			} else if (highschool.cannonFlying || highschool.inCannon || highschool.cupcakes.active) {
				tarAlpha = 0;
			} else {
				tarAlpha = 0.4f;
			}
		}
		// The down arrow stays hidden outside dancing, even during a press flash.
		if (index == DOWN) {
			if (!highschool.dancing) {
				tarAlpha = 0;
			}
		}
	}

	private void updateAlpha() {
		// Alpha moves 2 units per second, clamped at the target. For example, from 0 to 0.4 at
		// delta 0.05 it takes four frames. Reaching a target from below ends the flash.
		if (alpha <= tarAlpha) {
			alpha += delta * 2f;
			if (alpha >= tarAlpha) {
				alpha = tarAlpha;
				increment = false;
			}
		} else if (alpha > tarAlpha) {
			alpha -= delta * 2f;
			if (alpha <= tarAlpha) {
				alpha = tarAlpha;
			}
		}
	}

	void draw() {
		// The offset is zero once the tween value equals TWEEN_DST.
		float yOffset = highschool.moveTween.getValue() - Highschool.TWEEN_DST;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(texture, pos.x, pos.y + yOffset);
		b.setColor(Color.WHITE);
	}

	public void onPressedButton() {
		tarAlpha = highschool.dancing ? 1 : 0.8f;
		increment = true;
	}
}
