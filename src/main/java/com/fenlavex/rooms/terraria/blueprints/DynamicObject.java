package com.fenlavex.rooms.terraria.blueprints;

/** Something in the room's world that moves by itself; the room keeps them in its objects. */
public class DynamicObject {
}
