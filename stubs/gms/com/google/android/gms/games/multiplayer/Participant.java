package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for a room participant. Whoever plays the others (a test) makes them and marks them
 * connected or not.
 */
public class Participant {
	private final String participantId, playerId;
	private boolean connectedToRoom = true;

	public Participant(String participantId, String playerId) {
		this.participantId = participantId;
		this.playerId = playerId;
	}

	public String getParticipantId() {
		return participantId;
	}

	/** The Play Games player behind this participant. */
	public String getPlayerId() {
		return playerId;
	}

	public boolean isConnectedToRoom() {
		return connectedToRoom;
	}

	/** Stand-in only: a participant joins connected and is disconnected when it leaves. */
	public void setConnectedToRoom(boolean connected) {
		connectedToRoom = connected;
	}
}
