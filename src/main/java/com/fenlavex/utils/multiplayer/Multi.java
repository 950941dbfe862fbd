/*
 * Byte message-type codes shared by the encoders and the rest of the multiplayer code. Each code
 * is cast to a byte as data[0] and compared after decoding, so codes must stay unique and within
 * 0..127.
 */
package com.fenlavex.utils.multiplayer;

public class Multi{
	/**
	 * The groups are listed out of numeric order, with gaps; check all groups for clashes before
	 * adding a code.
	 */
	public static final byte
	PING = 0,
	PING_BACK = 1,
	APPEARENCE = 2,
	ON_DISCONNECTED = 3,
	ON_PEER_CONNECTED = 4,
	INITIAL_POSITION = 5,
	NAME = 6,
	APPEARENCE_EXTRA = 8,
	
	START_LEFT = 10,
	START_RIGHT = 11,
	STOP = 12,
	TRAMPOLINE = 13,
	JUMP = 14,
	START_UP = 31,
	START_DOWN = 32,
	START_SLIDING = 33,
	STOP_VERTICALLY = 34,
	ON_SKATEBOARD = 35,
	SKATEBOARD_INITIAL = 36,
	TEETER_ENTER = 37,
	TEETER_EXIT = 38,
	TEETER_JUMP = 39,
	POSITION = 40,

	
	RESET = 43,
	REMOVE_CRATE = 44,
	SET_CRATE_POWERUP = 45,
	REMOVE_POWERUP = 46,
	SET_PLAYER_SPEED = 47,
	PLAYER_DEAD = 48,
	
	
	PLAYER_LEFT = 53,
	
	SHOW_POWERUP = 55,
	HIDE_POWERUP = 56,
	RESET_COMPLETED = 57,
	
	
	POWER_WELLINGTON = 80,
	POWER_DUCK = 81,
	POWER_BANANA = 82,
	POWER_SPEED = 83,
	
	
	FUNRUN_LEFT = 84,
	FUNRUN_RIGHT = 85,
	FUNRUN_STOP = 86,
	FUNRUN_MAP_TO_LOAD = 87,
	FUNRUN_LOADED_MAP = 88,
	FUNRUN_SPRING = 89,
	FUNRUN_INCAPACITATED = 90,
	FUNRUN_SHOW_CLOUD = 91,
	FUNRUN_VICTORY = 92,
	
	
	PLATFORM_ENTER = 70,
	PLATFORM_EXIT = 71,
	LADDER = 72,
	
	
	HS_CANNON = 103,
	HS_DANCE_ENTER = 105,
	HS_DANCE_EXIT = 106,
	HS_DANCE_MOVE = 107,
	HS_CUPCAKE_THROW = 102,
	HS_CUPCAKE_ENTER = 100,
	HS_CUPCAKE_EXIT = 101,
 	HS_BUCKET = 104,
	HS_BUCKET_OFF = 108,

	

	
	BOMBER_SCORE = 50,
	BOMBER_NAME = 51,
	REQUEST_RESET = 52,
	
	RESET_TRANSITION = 58,
	
	
	
	
	BASKET_SCORE = 30,
	
	
	
	
	BALL_INITIAL = 20,
	BALL = 21,
	CHAT = 23,
	
	
	BOMB = 41,
	BOMBER_SKIN = 42,
	
	
	ESTABLISH_APP = 24,
	
	CREATE_BLOCK = 54,
	
	QUEUE_START = 25,
	
	
	SKIP_SCORE = 22
	;
	
	
	
}
