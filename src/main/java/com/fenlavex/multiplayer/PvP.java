/*
 * Connects the game to Google Play Games on Android for sign-in, achievements, leaderboards and
 * auto-matched real-time rooms. After connect() or signInSilently() succeeds, onConnected builds
 * the clients that searchForQuickGame, the leaderboard calls and disconnect depend on. A
 * quick-game search creates a room. Once the room reports fully connected, update() runs a
 * handshake that pings peers until each one answers, and startGame then tells the game to begin.
 * Game data goes to the game on the UI thread, and disconnect() leaves the room and clears all
 * room, timer and handshake state once the leave completes.
 */
package com.fenlavex.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Main;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.utils.multiplayer.Multi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;

public class PvP implements PvPCommunicator {
	final static boolean DEBUG = false;
	/**
	 * These request codes are passed to startActivityForResult. Only RC_SIGN_IN is handled in
	 * onActivityResult, so the other two results are ignored.
	 */
	final static int RC_ACHIEVEMENT_UI = 9003;
	final static int RC_LEADERBOARD_UI = 9004;
	private static final int RC_SIGN_IN = 9001;
	final static String TAG = "VPG Multiplayer";
	Activity activity;
	RoomConfig roomConfig;
	/**
	 * Seconds accumulated by update(). pingTimer starts a PING round every half second, and
	 * pingTimeoutTimer ends the handshake after 10 seconds. Both are zeroed when a leave
	 * completes.
	 */
	float pingTimer, pingTimeoutTimer;
	/**
	 * establishConnection is true from a successful onRoomConnected until startGame or a completed
	 * leave, and it gates the handshake in update(). leaveOnRoomCreated defers a disconnect
	 * requested before the room exists. onConnectedShowAchievements makes the next successful
	 * sign-in open the achievements screen.
	 */
	boolean establishConnection, leaveOnRoomCreated, onConnectedShowAchievements;
	/**
	 * Set on the first successful sign-in, so that onResume repeats a silent sign-in from then on.
	 */
	private boolean signInOnResume;
	Main main;
	private LeaderboardsClient mLeaderboardsClient;
	public PvP(Activity _activity, Main main){
		activity = _activity;
		this.main = main;
		// Only the sign-in client is built here; the games clients need a signed-in account and
		// are created in onConnected.
		googleSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	}
	/**
	 * myId is this device's participant id in the current room. onRoomCreated looks it up from
	 * playerId, which onConnected fills in asynchronously.
	 */
	String myId = null;
	String playerId = null;
	Room mRoom = null;
	private RealTimeMultiplayerClient realTimeMultiplayerClient = null;
	private GoogleSignInClient googleSignInClient;
	GoogleSignInAccount signedInAccount = null;
	/**
	 * reliableMessages keeps each sent reliable message under the token its send task returned, so
	 * a failure callback can find the bytes again. reliableFailed holds one entry per failed send,
	 * and unableToSendReliable counts these entries.
	 */
	Array<ReliableMessage> reliableFailed = new Array<>(),
			reliableMessages = new Array<>();
	/**
	 * Participant ids of peers that answered our PING during the current handshake; it is cleared
	 * when a leave completes.
	 */
	Array<String> connectedPeers = new Array<>();
	/**
	 * Most of these callbacks only store the latest room snapshot. Peer departures and disconnects
	 * can also end the session once fewer than two participants remain connected.
	 */
	private RoomStatusUpdateCallback roomStatusUpdateCallback = new RoomStatusUpdateCallback() {
		// Called when we are connected to the room. We're not ready to play yet! (maybe not everybody
		// is connected yet).
		@Override
		public void onConnectedToRoom(Room room) {
			mRoom = room;
		}

		@Override
		public void onDisconnectedFromRoom(Room room) {
			// Leaving and resetting go through disconnect(), so the local state matches the lost
			// room.
			mRoom = room;
			disconnect();
		}

		@Override
		public void onPeerDeclined(Room room, List<String> participantIds) {
			mRoom = room;
		}

		@Override
		public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
			mRoom = room;
		}
		@Override
		public void onPeerJoined(Room room, List<String> participantIds) {
			mRoom = room;
		}

		@Override
		// called when a peer leaves the room (or the room is closed).
		public void onPeerLeft(Room room, List<String> peersWhoLeft) {
			mRoom = room;
			for(int i = 0; i < peersWhoLeft.size(); i++){
				handleParticipantLeft(peersWhoLeft.get(i));
			}
			// Checked once after every listed peer has been handled, so a batch of departures
			// triggers at most one disconnect.
			if(shouldDisconnect()){
				disconnect();
			}
		}
		@Override
		public void onRoomAutoMatching(Room room) {
			mRoom = room;
		}

		@Override
		public void onRoomConnecting(Room room) {
			mRoom = room;
		}

		@Override
		public void onPeersConnected(Room room, List<String> peers) {
			mRoom = room;
		}

		@Override
		public void onP2PConnected(String participantId) {
		}

		@Override
		public void onPeersDisconnected(Room room, List<String> peers) {
			mRoom = room;
			for(int i = 0; i < peers.size(); i++){
				handleParticipantLeft(peers.get(i));
			}
			if(shouldDisconnect()){
				disconnect();
			}
		}

		@Override
		public void onP2PDisconnected(String participantId) {
			handleParticipantLeft(participantId);
			if(shouldDisconnect()){
				disconnect();
			}
		}
	};

	private RoomUpdateCallback roomUpdateCallback = new RoomUpdateCallback() {

		@Override
		// Called when room is fully connected.
		public void onRoomConnected(int statusCode, Room room) {
			mRoom = room;
			// A non-OK status leaves the room instead of starting the handshake.
			if (statusCode != GamesCallbackStatusCodes.OK) {
				disconnect();
				return;
			}
			// From here on, update() sends pings and counts toward the 10-second timeout.
			establishConnection = true;
		}

		@Override
		// Called when room has been created
		public void onRoomCreated(int statusCode, Room room) {
			mRoom = room;
			// With no room, tell the game and clear roomConfig and a pending leave so a new search
			// may start.
			if(room==null){
				sendSimpleMessageToGame(Multi.ON_DISCONNECTED);
				roomConfig = null;
				leaveOnRoomCreated = false;
			}else if (statusCode != GamesCallbackStatusCodes.OK || leaveOnRoomCreated) {
				leaveOnRoomCreated = false;
				disconnect();
				return;
			}else {
				// remember our own participant id in this room
				myId = mRoom.getParticipantId(playerId);
			}

		}

		// Called when we exit a room.
		@Override
		public void onLeftRoom(int statusCode, String roomId) {
			// Fires after a completed leave, so the game always learns that the session ended.
			sendSimpleMessageToGame(Multi.ON_DISCONNECTED);
		}

		@Override
		public void onJoinedRoom(int statusCode, Room room) {
			mRoom = room;
			if (statusCode != GamesCallbackStatusCodes.OK) {
				disconnect();
				showToast("Error joining room");
				return;
			}
		}
	};

	/**
	 * On a failed send, finds the original message by its token. PING messages are skipped, since
	 * update() repeats pings every half second during the handshake. Otherwise the failure is
	 * recorded and the same bytes are resent to that recipient, unless every connected peer has 10
	 * failures for this message type, in which case the room is left.
	 */
	RealTimeMultiplayerClient.ReliableMessageSentCallback reliableSentCallback = new RealTimeMultiplayerClient.ReliableMessageSentCallback(){
		@Override
		public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {

			if(statusCode==GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED) {
				for (ReliableMessage message : reliableMessages) {
					if (message.tokenId==tokenId && message.message[0]!=Multi.PING) {
						// Only the type byte is stored, with token 0, because unableToSendReliable
						// counts failures by recipient and type alone.
						reliableFailed.add(new ReliableMessage(0, recipientParticipantId, message.message[0]));
						if (unableToSendReliable(message.message[0]))
							disconnect();
						else
							sendReliable(recipientParticipantId, message.message);
						break;
					}
				}
			}
		}
	};
	OnRealTimeMessageReceivedListener onRealTimeMessageReceivedListener = new OnRealTimeMessageReceivedListener() {
		@Override
		public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
			if(mRoom==null)
				return;
			// The first byte is the message type, so every message needs at least one byte. PING
			// and PING_BACK are handled here and never reach the game.
			byte type = realTimeMessage.getMessageData()[0];
			String participantId = realTimeMessage.getSenderParticipantId();
			if(type==Multi.PING){
				// ping from a peer: answer it
				sendReliable(participantId, Multi.PING_BACK);
			}else if(type==Multi.PING_BACK){
				// answer to our ping
				addPeerToConnectedList(participantId);
			}else{
				// Any other type is passed whole to the game, type byte included.
				sendEncodedMessageToGame(realTimeMessage.getMessageData());
			}
		}
	};

	/**
	 * Posts to the UI thread; the null checks run when the task executes, not when it is posted.
	 */
	void sendSimpleMessageToGame(final int... msg){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(main!=null&&msg!=null)
					main.g.simpleMessageFromPvP(msg);
			}
		});
	}
	void sendEncodedMessageToGame(final byte... msg){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(main!=null&&msg!=null)
					main.g.messageFromPvP(msg);

			}
		});
	}

	@Override
	public int playersConnected(){
		int count = 0;
		if(mRoom!=null){
			for(Participant p : mRoom.getParticipants()){
				if(p.isConnectedToRoom())
					count++;
			}
		}
		return count;
	}

	@Override
	public int playersPingedBack(){
		// startGame is triggered once this reaches playersConnected() - 1.
		return connectedPeers.size;
	}

	@Override
	public void update(float dt) {
		// Runs only during the handshake, between a successful onRoomConnected and startGame or
		// the leave.
		if(establishConnection&&mRoom!=null) {

			pingTimer += dt;
			// At 60 frames per second (dt about 0.0167), a ping round goes out about every 30
			// frames.
			if(pingTimer > .5f){
				pingTimer = 0f;
				sendReliable(Multi.PING);
			}

			// Capped at 10 so the timeout fires once. The timer is not reset by replies, so every
			// peer must answer within 10 seconds of the handshake starting.
			if(pingTimeoutTimer < 10f)
				pingTimeoutTimer += dt;
			if(pingTimeoutTimer >= 10f){
				// Reset here, as the leave may take several frames to complete.
				pingTimeoutTimer = 0f;
				disconnect();
				showToast("Please try again!");
			}
		}
	}

	@Override
	public void sendUnreliable(byte... message) {
		if(mRoom==null)
			return;
		// Goes to every other participant, with no delivery callback and no retry.
		realTimeMultiplayerClient.sendUnreliableMessageToOthers(message, mRoom.getRoomId());
	}

	@Override
	public void sendReliable(byte... message) {
		if(mRoom==null)
			return;
		// Each peer gets its own send, so failures can be tracked per recipient. This device and
		// disconnected participants are skipped, and a PING is not repeated to a peer that already
		// answered.
		for (Participant p : mRoom.getParticipants()) {
			if (p.getParticipantId().equals(myId))
				continue;
			if(!p.isConnectedToRoom())
				continue;
			if(message[0]==Multi.PING&&connectedPeers.contains(p.getParticipantId(), false))
				continue;
			sendReliable(p.getParticipantId(), message);
		}
	}
	/**
	 * Requires mRoom to be non-null. The message is recorded under its token only when the send
	 * task succeeds, which lets reliableSentCallback match later failure reports. If the send task
	 * itself fails, nothing is recorded and nothing is retried.
	 */
	void sendReliable(final String recipient, final byte... message){
		realTimeMultiplayerClient.sendReliableMessage(message, mRoom.getRoomId(), recipient, reliableSentCallback)
				.addOnSuccessListener(new OnSuccessListener<Integer>() {
					@Override
					public void onSuccess(Integer tokenId) {
						reliableMessages.add(new ReliableMessage(tokenId, recipient, message));
					}
				})
				.addOnFailureListener( new OnFailureListener(){
					@Override
					public void onFailure(@NonNull Exception e) {
					}
				});

	}

	private boolean unableToSendReliable(byte action) {
		// peers excludes this device. With 3 connected there are 2 peers, so this is true only
		// when both have 10 or more failures for action. With no other peer connected, 0 equals 0
		// and this returns true.
		int peers = playersConnected()-1;
		int peersFailed = 0;
		for(Participant p : mRoom.getParticipants()){
			if(p.getParticipantId().equals(myId))
				continue;
			if(!p.isConnectedToRoom())
				continue;
			int count = 0;
			for(ReliableMessage rm : reliableFailed){
				if(!p.getParticipantId().equals(rm.recipient)||action!=rm.action)
					continue;
				count++;
				// Ten failures of this type to one peer count that peer as failed, and the rest of
				// its entries are not counted.
				if(count>=10){
					peersFailed++;
					break;
				}
			}
		}
		return peersFailed==peers;
	}

	private void addPeerToConnectedList(String participantId) {
		// Adds a peer only if it is still connected and not yet listed. Once every other connected
		// participant has answered, the game starts; for example, with 4 connected, the third
		// distinct reply starts it.
		for(Participant p : mRoom.getParticipants()){
			if(p.getParticipantId().equals(participantId)&&p.isConnectedToRoom()) {
				if(connectedPeers.contains(participantId, false))
					continue;
				connectedPeers.add(participantId);
				if(connectedPeers.size==playersConnected()-1) {
					startGame();
				}
			}
		}
	}

	/**
	 * Records one reliable send: its bytes, the token from the send task, the recipient, and the
	 * type taken from msg[0], so msg must not be empty.
	 */
	class ReliableMessage{
		byte[] message;
		int tokenId, action;
		String recipient;
		ReliableMessage(int id, String _recipient, byte... msg){
			message = msg;
			tokenId = id;
			recipient = _recipient;
			action = msg[0];
		}
	}
	@Override
	public void showToast(final String message){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean shouldDisconnect() {
		// A session needs this device plus at least one connected peer.
		return playersConnected()<2;
	}

	@Override
	public void startGame() {
		// Rechecked because peers can drop during the handshake. Clearing establishConnection
		// stops pings and the timeout before the game is told to begin.
		if(shouldDisconnect()) {
			disconnect();
			return;
		}
		establishConnection = false;
		sendSimpleMessageToGame(Multi.ESTABLISH_APP);
	}

	@Override
	public int getPlayerIndex() {
		// Every device computes the same sorted order, so all devices agree on player numbers. The
		// result is 0 when myId is unknown.
		return getParticipantIndex(myId);
	}

	@Override
	public void showAchievements() {
		if(isConnected()) {
			Games.getAchievementsClient(activity,
					GoogleSignIn.getLastSignedInAccount(activity))
					.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							activity.startActivityForResult(intent,
									RC_ACHIEVEMENT_UI);
						}
					});
		}else{
			// The flag makes onConnected open the achievements once this sign-in succeeds.
			connect();
			onConnectedShowAchievements = true;
		}
	}
	void handleParticipantLeft(String id){
		// The game is told only after the handshake has ended. During it, the peer is removed from
		// the reply list, and the game starts if every peer still connected has replied.
		connectedPeers.removeValue(id, false);
		if(!establishConnection){
		if(mRoom==null)
			return;
		sendSimpleMessageToGame(Multi.PLAYER_LEFT, getParticipantIndex(id));
		}else if(!shouldDisconnect()&&connectedPeers.size==playersConnected()-1){
			startGame();
		}
	}
	private int getParticipantIndex(String id){ // for consistent indexing.
		int index = 0;
		if(mRoom==null)
			return index;
		// Ids are sorted so each device gets the same order whatever order its participant list
		// has. For example, ids c, a, b sort to a, b, c, so b gets index 1. An id that is not in
		// the room also yields 0, the same as the first player.
		String[] p_ids = new String[mRoom.getParticipants().size()];
		for(int i = 0; i < p_ids.length; i++){
			p_ids[i] = mRoom.getParticipants().get(i).getParticipantId();
		}
		Arrays.sort(p_ids);
		for(int i = 0; i < p_ids.length; i++){
			if(p_ids[i].equals(id)){
				index = i;
				break;
			}
		}
		return index;
	}

	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		// This is a reference comparison, so a repeat call with the same account object rebuilds
		// nothing.
		if (signedInAccount != googleSignInAccount) {

			signedInAccount = googleSignInAccount;
			signInOnResume = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					main.enableAutoSignIn();
				}
			});
			// update the clients
			realTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(activity, googleSignInAccount);
			mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
			PlayersClient p = Games.getPlayersClient(activity, googleSignInAccount);
			// playerId is set only when this task succeeds; onRoomCreated reads it to find myId.
			p.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
				@Override
				public void onSuccess(Player player) {
					playerId = player.getPlayerId();
				}
			});
			if(onConnectedShowAchievements) {
				showAchievements();
				onConnectedShowAchievements = false;
			}
		}
	}

	@Override
	public void showLeaderboard(String id) {
		// Does nothing until onConnected has built the client; a failed intent request shows a
		// toast.
		if(!(mLeaderboardsClient==null)) {
			mLeaderboardsClient.getLeaderboardIntent(id)
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							showToast("Leaderboards unavailable");
						}
					});
		}
	}

	@Override
	public void submitScore(final String id, int score){
		if(!(mLeaderboardsClient==null)) {
			// Skipped without notice when no one is signed in.
			mLeaderboardsClient.submitScore(id, score);
		}
	}

	@Override
	public void onPause() {
		// Every pause leaves the room. While a room is still being created, this only sets
		// leaveOnRoomCreated.
		if(main!=null)
			disconnect();
	}

	@Override
	public void onResume() {
			// A silent sign-in is retried only after some sign-in has succeeded before.
			if(signInOnResume) {
				signInSilently();
			}
	}

	@Override
	public void signInSilently() {
		Log.d(TAG, "signInSilently()");

		// The listener is scoped to the activity, so it is removed when the activity stops.
		googleSignInClient.silentSignIn().addOnCompleteListener(activity,
				new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							Log.d(TAG, "signInSilently(): success");
							onConnected(task.getResult());
						} else {
							Log.d(TAG, "signInSilently(): failure", task.getException());
							onDisconnected();
						}
					}
				});
	}

	@Override
	public boolean unlockAchievement(String achievement) {
		// Returns whether an unlock was requested, not whether it succeeded; it returns false when
		// no account is signed in.
		if(isConnected()){
			Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
			.unlock(achievement);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isConnected() {
		// Any cached signed-in account counts, even before onConnected has built the clients.
		return GoogleSignIn.getLastSignedInAccount(activity)!=null;
	}

	@Override
	public void connect() {
		if(googleSignInClient!=null){
			// The result comes back through onActivityResult with RC_SIGN_IN, which the hosting
			// activity has to call.
			activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
		}
	}
	public void onActivityResult(int requestCode, int resultCode,
	                             Intent intent) {
		switch (requestCode) {
			case RC_SIGN_IN:
				Task<GoogleSignInAccount> task =
						GoogleSignIn.getSignedInAccountFromIntent(intent);

				// getResult throws ApiException when sign-in failed. The clients are then cleared,
				// and the exception text, or a default text when it is empty, is shown.
				try {
					GoogleSignInAccount account =
							task.getResult(ApiException.class);
					onConnected(account);
				} catch (ApiException apiException) {
					String message = apiException.getMessage();
					if (message == null || message.isEmpty()) {
						message = "Unable to sign in";
					}

					onDisconnected();

					showToast(message);
				}
				break;
		}
	}

	@Override
	public void searchForQuickGame(int playerCount, int variant) {
		// A search starts only when no room is pending or active and sign-in has produced a
		// multiplayer client. Repeated calls are ignored until a completed leave clears
		// roomConfig.
		if(roomConfig==null&&!(realTimeMultiplayerClient ==null)){
			// The same count is used as both the minimum and the maximum for auto-matching, and
			// the exclusive bit mask is 0.
			Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
					playerCount, playerCount, 0L);
			// build the room config:
			roomConfig = RoomConfig.builder(roomUpdateCallback)
					.setOnMessageReceivedListener(onRealTimeMessageReceivedListener)
					.setRoomStatusUpdateCallback(roomStatusUpdateCallback)
					.setVariant(variant+30)
					.setAutoMatchCriteria(autoMatchCriteria).build();
			// create room:
			realTimeMultiplayerClient.create(roomConfig);
		}
	}
	/**
	 * Dropping the clients turns multiplayer search, leaderboard and disconnect calls into no-ops
	 * until the next sign-in. Room state is left as it is.
	 */
	private void onDisconnected() {
		realTimeMultiplayerClient = null;
		mLeaderboardsClient = null;
		signedInAccount = null;

	}

	@Override
	public void disconnect() {
		if(roomConfig!=null&&mRoom==null){//If its a quick game and we're still waiting for a room to be created/joined.
			leaveOnRoomCreated = true;
			return;
		}
		if(realTimeMultiplayerClient ==null)// Not connected...
			return;
		if(roomConfig!=null) {//If there is an active roomconfig(there is a valid roomID), leave the room:
			// mRoom is non-null here, because the first check returned when roomConfig was set
			// without a room. State is reset only when the leave task completes, so calls made in
			// between still see the old room; onLeftRoom then tells the game.
			realTimeMultiplayerClient.leave(roomConfig, mRoom.getRoomId())
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							mRoom = null;
							roomConfig = null;
							establishConnection = false;
							pingTimer = 0f;
							pingTimeoutTimer = 0f;
							reliableMessages.clear();
							reliableFailed.clear();
							connectedPeers.clear();
						}
					});
		}
	}
}
