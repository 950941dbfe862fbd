package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;

/**
 * Shared colours. These are single instances, so a caller must copy one before changing it.
 */
public class Colors {
	/** The game's purple, used for highlights such as the selected shop category. */
	public static final Color MOY_PURPLE = new Color(0.53f, 0.33f, 0.82f, 1f);
	/** A lighter purple, used for low stats. */
	public static final Color MOY_PURPLE_LIGHT = new Color(0.78f, 0.66f, 0.96f, 1f);
	/** Dark green behind menus drawn over a room; callers give the alpha. */
	public static final Color OVERLAY_GREEN = new Color(0.05f, 0.25f, 0.15f, 1f);
	
	/** The colours clothes can be dyed, e.g. for randomly dressed customers. */
	public static final Color[] CLOTHES_COLORS = {
		new Color(1f, 1f, 1f, 1f),
		new Color(0.9f, 0.2f, 0.2f, 1f),
		new Color(1f, 0.55f, 0.1f, 1f),
		new Color(1f, 0.85f, 0.2f, 1f),
		new Color(0.35f, 0.8f, 0.3f, 1f),
		new Color(0.2f, 0.75f, 0.85f, 1f),
		new Color(0.25f, 0.4f, 0.9f, 1f),
		new Color(0.53f, 0.33f, 0.82f, 1f),
		new Color(1f, 0.5f, 0.75f, 1f),
		new Color(0.3f, 0.3f, 0.3f, 1f)
	};
}
