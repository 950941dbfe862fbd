package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;

/**
 * A moving platform the player collides with. It moves sideways when horizontal, else up (moveUp)
 * or down; movePlayer is set while the player rides a horizontal one.
 */
public class Platform extends DynamicObject {
	public Rectangle boundingBox = new Rectangle();
	public boolean horizontal, moveUp, movePlayer;
}
