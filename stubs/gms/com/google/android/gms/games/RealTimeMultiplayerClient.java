package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' real-time client. There is no matchmaking server: create makes a room
 * holding only the local participant and reports it through the config's callbacks; sent messages
 * go nowhere but are kept in sent, so whoever plays the other participants (a test) reads them and
 * answers through the callbacks the config and each message hold.
 */
public class RealTimeMultiplayerClient {
	/** Told whether a reliable message reached its recipient. */
	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	/** A message sent through this client (stand-in only). */
	public static class SentMessage {
		public final byte[] data;
		public final String roomId;
		/** The recipient; null for an unreliable message to all others. */
		public final String recipientParticipantId;
		/** The reliable message's token; 0 for an unreliable one. */
		public final int tokenId;
		/** The reliable message's sent callback; null for an unreliable one. */
		public final ReliableMessageSentCallback callback;

		SentMessage(byte[] data, String roomId, String recipientParticipantId, int tokenId,
				ReliableMessageSentCallback callback) {
			this.data = data.clone();
			this.roomId = roomId;
			this.recipientParticipantId = recipientParticipantId;
			this.tokenId = tokenId;
			this.callback = callback;
		}
	}

	/** The local participant's id in every room this client makes. */
	public static final String LOCAL_PARTICIPANT_ID = "p_1";
	/** Every message sent, oldest first. */
	public final List<SentMessage> sent = new ArrayList<SentMessage>();
	private final String playerId;
	private int rooms, tokens;

	RealTimeMultiplayerClient(String playerId) {
		this.playerId = playerId;
	}

	/** Makes a room holding the local participant and reports it created. */
	public Task<Void> create(RoomConfig config) {
		Room room = new Room("room-" + ++rooms, new Participant(LOCAL_PARTICIPANT_ID, playerId));
		config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room);
		return Task.forResult(null);
	}

	/** Leaves the room and reports it left. */
	public Task<Void> leave(RoomConfig config, String roomId) {
		config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
		return Task.forResult(null);
	}

	/** Keeps the message; the task gives its token. */
	public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
			ReliableMessageSentCallback callback) {
		sent.add(new SentMessage(messageData, roomId, recipientParticipantId, ++tokens, callback));
		return Task.forResult(tokens);
	}

	public Task<Void> sendUnreliableMessageToOthers(byte[] messageData, String roomId) {
		sent.add(new SentMessage(messageData, roomId, null, 0, null));
		return Task.forResult(null);
	}
}
