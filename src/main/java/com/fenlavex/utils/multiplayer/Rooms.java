/*
 * Integer codes identifying the multiplayer rooms.
 */
package com.fenlavex.utils.multiplayer;

public class Rooms{
	
	public final static int
		OUTDOORS = 1,
		BOMBER = 2,
		FUNRUN = 3,
		HIGHSCHOOL = 4;
	
	
}
