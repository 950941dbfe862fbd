package com.fenlavex.utils;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine read and write a Tweenable. Main registers it for Tweenable.class.
 */
public class TweenableAccessor implements TweenAccessor<Tweenable> {
	/** The only tween type: the Tweenable's value. */
	public static final int VALUE = 0;
	
	@Override
	public int getValues(Tweenable target, int tweenType, float[] returnValues) {
		returnValues[0] = target.getValue();
		return 1;
	}
	
	@Override
	public void setValues(Tweenable target, int tweenType, float[] newValues) {
		target.setValue(newValues[0]);
	}
}
