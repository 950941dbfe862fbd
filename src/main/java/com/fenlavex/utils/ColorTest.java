/*
 * Converts hue, saturation and brightness into RGB, writes it into the given Color and keeps its
 * alpha. Hue wraps around, while saturation and brightness are clamped.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class ColorTest {
	// HSB to RGB: h = hue [0-1] (wrapped), s = saturation [0-1], b = brightness [0-1]
	public static Color setColor (Color color,float h, float s, float b) {
		
		s = MathUtils.clamp(s, 0, 1);
		
		while (h < 0) h += 1;
		while (h >= 1) h -= 1;
		
		b = MathUtils.clamp(b, 0, 1);
		
		// Picks one of six hue sectors. For example h = 0.5 gives i = 3 and f = 0, so r = p, g = q
		// = b and b = b, which is cyan at full saturation.
		int i = (int) (h * 6);
		
		float f = h * 6 - i;
		
		float p = b * (1 - s);
		float q = b * (1 - f * s);
		float t = b * (1 - (1 - f) * s);
		
		switch (i) {
		case 0: color.r = b; color.g = t; color.b = p; break;
		case 1: color.r = q; color.g = b; color.b = p; break;
		case 2: color.r = p; color.g = b; color.b = t; break;
		case 3: color.r = p; color.g = q; color.b = b; break;
		case 4: color.r = t; color.g = p; color.b = b; break;
		case 5: color.r = b; color.g = p; color.b = q; break;
		default: 
			color.r = 0; 
			color.g = 0; 
			color.b = 0;
		}
		
		// set writes the same components back and returns the passed Color, so callers can chain
		// on it.
		return color.set(color.r, color.g, color.b, color.a);
	}
}
