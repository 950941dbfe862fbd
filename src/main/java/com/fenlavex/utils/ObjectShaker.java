/*
 * Produces random x/y offsets that shrink linearly over the shake time, for callers to add to an
 * object's position.
 */
package com.fenlavex.utils;

import java.util.Random;

public class ObjectShaker {
	
	private float shakeT;
	private float shakePower;
	private float totalShakeT;
	private Random gen = new Random();
	public float x, y;
	public boolean active;
	
	public ObjectShaker() {
		
	}
	
	public void update(float delta) {
		if(shakeT > 0) {
			// For example, with power 10 and duration 1 and half the time left, each offset is
			// within ±5.
			float currentPower = shakePower * (shakeT / totalShakeT);
			x = (gen.nextFloat()-0.5f)*2*currentPower;
			y = (gen.nextFloat()-0.5f)*2*currentPower;
			
			shakeT -= delta;
			// Zeroes the offsets at the end so the object settles back exactly.
			if(shakeT <= 0) {
				x = 0;
				y = 0;
				active = false;
			}
		}
	}
	
	/**
	 * A request shorter than the time left in the current shake is ignored, so a weaker call
	 * cannot cut off a longer shake.
	 */
	public void shake(float duration, float power) {
		if(duration < shakeT) {
			return;
		}
		active = true;
		shakePower = power;
		totalShakeT = duration;
		shakeT = totalShakeT;
	}

}
