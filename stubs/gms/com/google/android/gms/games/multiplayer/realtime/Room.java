package com.google.android.gms.games.multiplayer.realtime;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.gms.games.multiplayer.Participant;

/**
 * Stand-in for a real-time room. Its participant list is the room's own: whoever plays the other
 * participants (a test) adds them to it.
 */
public class Room {
	private final String roomId;
	private final ArrayList<Participant> participants;

	public Room(String roomId, Participant... participants) {
		this.roomId = roomId;
		this.participants = new ArrayList<Participant>(Arrays.asList(participants));
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return participants;
	}

	/** The id in this room of the participant playing as playerId, or null. */
	public String getParticipantId(String playerId) {
		for (Participant p : participants)
			if (p.getPlayerId().equals(playerId)) return p.getParticipantId();
		return null;
	}
}
