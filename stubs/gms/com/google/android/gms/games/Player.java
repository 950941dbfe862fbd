package com.google.android.gms.games;

/** Stand-in for a Play Games player: only the id. */
public class Player {
	private final String playerId;

	Player(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}
}
