package com.fenlavex.utils;

/**
 * A single float value for the tween engine to animate (TweenableAccessor, type 0). Starts at 0.
 */
public class Tweenable {
	float value;
	
	public float getValue() {
		return value;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
}
