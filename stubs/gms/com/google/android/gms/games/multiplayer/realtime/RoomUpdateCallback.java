package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for Play Games' callbacks on the local player's own room: created, joined, connected, left. */
public abstract class RoomUpdateCallback {
	public abstract void onRoomCreated(int statusCode, Room room);

	public abstract void onJoinedRoom(int statusCode, Room room);

	public abstract void onLeftRoom(int statusCode, String roomId);

	/** Every participant is connected. */
	public abstract void onRoomConnected(int statusCode, Room room);
}
