/*
 * Keeps a room's callbacks, variant and auto-match criteria, which a Builder writes straight into
 * the single config it wraps.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/**
 * Stand-in for a real-time room's settings. It holds the room's callbacks, which whoever plays the
 * other participants (a test) calls through the getters.
 */
public class RoomConfig {
	/** The auto-match criteria's keys. */
	public static final String MIN_PLAYERS = "min_players", MAX_PLAYERS = "max_players",
			EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";
	private final RoomUpdateCallback roomUpdateCallback;
	private RoomStatusUpdateCallback roomStatusUpdateCallback;
	private OnRealTimeMessageReceivedListener onMessageReceivedListener;
	private int variant;
	private Bundle autoMatchCriteria;

	private RoomConfig(RoomUpdateCallback roomUpdateCallback) {
		this.roomUpdateCallback = roomUpdateCallback;
	}

	public static Builder builder(RoomUpdateCallback roomUpdateCallback) {
		return new Builder(new RoomConfig(roomUpdateCallback));
	}

	/** A match with between min and max other players. */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
			long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(MIN_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(MAX_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong(EXCLUSIVE_BIT_MASK, exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateCallback getRoomUpdateCallback() {
		return roomUpdateCallback;
	}

	public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
		return roomStatusUpdateCallback;
	}

	public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
		return onMessageReceivedListener;
	}

	public int getVariant() {
		return variant;
	}

	public Bundle getAutoMatchCriteria() {
		return autoMatchCriteria;
	}

	public static class Builder {
		private final RoomConfig config;

		Builder(RoomConfig config) {
			this.config = config;
		}

		public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
			config.onMessageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
			config.roomStatusUpdateCallback = callback;
			return this;
		}

		/** Rooms match only players asking for the same variant. */
		public Builder setVariant(int variant) {
			config.variant = variant;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			config.autoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public RoomConfig build() {
			// Returns the very object the setters wrote to, so setting more on the builder
			// afterwards changes this config, unlike Play Games, whose build makes a new one.
			return config;
		}
	}
}
