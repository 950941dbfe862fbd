/*
 * On-screen control icon placed at one of the input circles, whose alpha fades toward a target at
 * 2 units per second. onPressedButton raises the target, and update restores the resting level
 * once that fade has arrived. setTextures must run before draw so that texture is set.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass
{
	/**
	 * These indices follow the order of both the circle array in the constructor and the texture
	 * array in setTextures.
	 */
	static final int LEFT = 0,RIGHT = 1, PWR = 2, UP = 3;

	Vector2 pos = new Vector2();
	float alpha, tarAlpha;
	TextureRegion texture;
	boolean increment;
	FunRun funRun;
	int index;

	public Button(Game game, FunRun funRun, Input input, int index)
	{
		super(game);
		this.funRun = funRun;
		this.index = index;

		Circle[] inCircs = {input.leftCirc,input.rightCirc,input.powerupCirc,input.upCirc};
		pos.set(inCircs[this.index].x, inCircs[this.index].y);
	}

	public void setTextures()
	{
		TextureRegion[] tex = {a.moveLeftR,a.moveRightR,funRun.powerupButtonR,a.moveUpR};
		texture = tex[index];
	}

	public void update(float delta)
	{
		this.delta = delta;

		updateAlpha();

		// While increment is true the resting target is left alone. For example, at delta 0.1 a
		// press lifts alpha from 0.4 through 0.6 to 0.8, then it falls back toward 0.4.
		if(!increment)
		{
			if(index == PWR)
			{
				// A value of -1 here dims the power button to 0.1.
				if(funRun.player.currentPowerup == -1)
					tarAlpha = 0.1f;
				else if(funRun.player.cyclePowerT > 0)
					tarAlpha = 0.6f;
				else
					tarAlpha = 1;
			}
			else
				tarAlpha = 0.4f;
		}
	}

	private void updateAlpha()
	{
		if(alpha <= tarAlpha)
		{
			alpha +=  delta * 2;

			if(alpha >= tarAlpha)
			{
				alpha = tarAlpha;
				increment = false;
			}
		}
		else if(alpha > tarAlpha)
		{
			alpha -=  delta * 2;

			if(alpha <= tarAlpha)
			{
				alpha = tarAlpha;
			}
		}
	}

	void draw()
	{
		b.setColor(1,1,1,alpha);
		m.drawTexture(texture, pos.x, pos.y);
		b.setColor(Color.WHITE);
	}

	public void onPressedButton()
	{
		tarAlpha = 0.8f;
		increment = true;
	}
}
