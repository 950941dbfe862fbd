/*
 * Declares twelve abstract methods without bodies; a subclass implements each one, receiving the
 * room, participant ids, or one participant id.
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/** Stand-in for Play Games' callbacks on the other participants of a room coming and going. */
public abstract class RoomStatusUpdateCallback {
	public abstract void onRoomConnecting(Room room);

	public abstract void onRoomAutoMatching(Room room);

	public abstract void onPeerInvitedToRoom(Room room, List<String> participantIds);

	public abstract void onPeerDeclined(Room room, List<String> participantIds);

	public abstract void onPeerJoined(Room room, List<String> participantIds);

	public abstract void onPeerLeft(Room room, List<String> participantIds);

	public abstract void onConnectedToRoom(Room room);

	public abstract void onDisconnectedFromRoom(Room room);

	public abstract void onPeersConnected(Room room, List<String> participantIds);

	public abstract void onPeersDisconnected(Room room, List<String> participantIds);

	public abstract void onP2PConnected(String participantId);

	public abstract void onP2PDisconnected(String participantId);
}
