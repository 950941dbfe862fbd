/*
 * Runs PvP against the Play Games client classes available under Robolectric, on a plain activity.
 * The started Main's Game is replaced by a Mockito spy so that messages PvP delivers can be
 * verified. The helpers build up state in order: signIn answers the sign-in screen, match searches
 * for a quick game and feeds the peer-connected and room-connected callbacks through the room
 * config, and startedMatch completes the ping handshake and clears the sent log. Peers are played
 * by injecting RealTimeMessages and leave callbacks. What PvP sends is read from the client's sent
 * list, where a first byte of 0 marks a ping.
 */
package com.fenlavex.multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.fenlavex.GameHarness;
import com.fenlavex.hamster.Game;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.RealTimeMultiplayerClient.SentMessage;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;

/**
 * PvP on the Play Games stand-in, on a plain activity, delivering to the real Main's Game (a spy).
 * The test answers for the sign-in screen and plays the other participants of a match through the
 * callbacks the stand-in holds; the local participant is p_1.
 */
@RunWith(RobolectricTestRunner.class)
public class PvPTest {
	GameHarness h = new GameHarness();
	Activity activity;
	PvP pvp;
	Game game;
	RealTimeMultiplayerClient client;
	Room room;

	@Before
	public void setUp() {
		h.start();
		// The spy is put on h.main.g before PvP is built, so everything PvP delivers through Main
		// reaches it.
		game = h.main.g = spy(h.main.g);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pvp = new PvP(activity, h.main);
		// Gives Main this PvP so that Main's own calls to PvP use it.
		h.main.setPvPCom(pvp);
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	/** The screen PvP opened last, which must have been asked for with requestCode. */
	Intent screen(int requestCode) {
		// Each call takes the next started screen, so two calls in a row read two different
		// screens.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	/** Signs in from the sign-in screen, which hands its intent back as the RESULT_OK data. */
	void signIn() {
		pvp.connect();
		pvp.onActivityResult(9001, Activity.RESULT_OK, screen(9001));
	}

	/** Signs in, searches for a match and lets the others join it, all connected. */
	void match(String... others) {
		signIn();
		// The first argument counts the local player too: two others give 3, which the quick match
		// test reads back as MAX_PLAYERS.
		pvp.searchForQuickGame(others.length + 1, 2);
		// The client for the signed-in account; PvP's sends show up in its sent list.
		client = Games.getRealTimeMultiplayerClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
		room = pvp.mRoom;
		// Added to the room so PvP sees these peers among its participants.
		for (String id : others)
			room.getParticipants().add(new Participant(id, "player-" + id));
		// Peers are reported connected before the room, as the handshake expects.
		pvp.roomConfig.getRoomStatusUpdateCallback().onPeersConnected(room, Arrays.asList(others));
		pvp.roomConfig.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, room);
	}

	/** A match every other participant has answered the ping of. */
	void startedMatch(String... others) {
		match(others);
		// 0.6 seconds is enough for a round of pings to go out.
		pvp.update(0.6f);
		for (String id : others)
			receive(id, 1);
		verify(game).simpleMessageFromPvP(24);
		// Cleared so later checks see only what the test itself causes.
		client.sent.clear();
	}

	void receive(String from, int... data) {
		// Each int is narrowed to a byte, so values above 127 wrap to negatives.
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			bytes[i] = (byte) data[i];
		pvp.roomConfig.getOnMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage(from, bytes));
	}

	SentMessage lastSent() {
		return client.sent.get(client.sent.size() - 1);
	}

	/** Recipients of the pings sent since the last clear. */
	List<String> pinged() {
		List<String> recipients = new ArrayList<String>();
		for (SentMessage m : client.sent)
			if (m.data[0] == 0) recipients.add(m.recipientParticipantId);
		return recipients;
	}

	void leave(String id) {
		for (Participant p : room.getParticipants())
			if (p.getParticipantId().equals(id)) p.setConnectedToRoom(false);
		pvp.roomConfig.getRoomStatusUpdateCallback().onPeerLeft(room, Arrays.asList(id));
	}

	@Test
	public void signsInFromTheSignInScreenAndAsksForAutoSignIn() {
		assertFalse(pvp.isConnected());
		signIn();
		assertTrue(pvp.isConnected());
		// A successful sign-in stores the autoSignIn preference.
		assertTrue(h.main.prefs.contains("autoSignIn"));
	}

	@Test
	public void cancelledSignInShowsWhyAndLeavesPvPSignedOut() {
		pvp.connect();
		screen(9001);
		pvp.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast());
		assertFalse(pvp.isConnected());
		// A search while signed out builds no room config.
		pvp.searchForQuickGame(2, 0);
		assertNull(pvp.roomConfig);
	}

	@Test
	public void signsInSilentlyOnTheNextStart() {
		signIn();
		final Activity nextActivity = Robolectric.buildActivity(Activity.class).setup().get();
		final PvP[] next = new PvP[1];
		// Restarting calls signInSilently on the harness's PvP; the answer builds a second PvP on
		// a new activity and signs it in silently.
		doAnswer(i -> {
			next[0] = new PvP(nextActivity, h.main);
			next[0].signInSilently();
			return null;
		}).when(h.pvp).signInSilently();
		h.restart();
		assertNotNull(next[0]);
		next[0].submitScore("best", 7);
		next[0].showLeaderboard("best");
		IntentForResult board = shadowOf(nextActivity).getNextStartedActivityForResult();
		// The score submitted through the silently signed-in PvP shows up on its leaderboard
		// screen.
		assertEquals(7, board.intent.getLongExtra(LeaderboardsClient.EXTRA_SCORE, -1));
	}

	@Test
	public void scoresAndAchievementsCountOnlyWhileSignedIn() {
		// While signed out the score of 50 is dropped and the unlock returns false, so neither
		// appears after sign-in.
		pvp.submitScore("best", 50);
		assertFalse(pvp.unlockAchievement("early"));
		// Signed out, the achievements screen first asks to sign in, then opens.
		pvp.showAchievements();
		pvp.onActivityResult(9001, Activity.RESULT_OK, screen(9001));
		// The achievements screen opens right after the sign-in result, with none unlocked.
		assertEquals(0, screen(9003).getStringArrayExtra(AchievementsClient.EXTRA_UNLOCKED).length);

		pvp.submitScore("best", 12);
		assertTrue(pvp.unlockAchievement("first_steps"));
		pvp.showLeaderboard("best");
		Intent board = screen(9004);
		assertEquals("best", board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD));
		// The leaderboard shows 12, the score submitted after sign-in, not the 50 from before.
		assertEquals(12, board.getLongExtra(LeaderboardsClient.EXTRA_SCORE, -1));
		pvp.showAchievements();
		assertArrayEquals(new String[] {"first_steps"}, screen(9003).getStringArrayExtra(AchievementsClient.EXTRA_UNLOCKED));
	}

	@Test
	public void quickMatchStartsOnceEveryPeerAnswersThePing() {
		match("p_2", "p_3");
		RoomConfig config = pvp.roomConfig;
		assertEquals(32, config.getVariant());
		assertEquals(3, config.getAutoMatchCriteria().getInt(RoomConfig.MAX_PLAYERS));
		assertEquals("p_1", pvp.myId);

		pvp.update(0.6f);
		assertEquals(Arrays.asList("p_2", "p_3"), pinged());
		receive("p_2", 1);
		// p_3 sends a ping of its own and gets the answer {1} in return, but its ping does not
		// count as an answer, so the match does not start.
		receive("p_3", 0);
		assertArrayEquals(new byte[] {1}, lastSent().data);
		assertEquals("p_3", lastSent().recipientParticipantId);
		verify(game, never()).simpleMessageFromPvP(24);

		// Pings go on to the peer that has not answered.
		client.sent.clear();
		pvp.update(0.6f);
		assertEquals(Arrays.asList("p_3"), pinged());
		receive("p_3", 1);
		verify(game).simpleMessageFromPvP(24);
		client.sent.clear();
		// Once every peer has answered, no more pings go out.
		pvp.update(0.6f);
		assertTrue(client.sent.isEmpty());
	}

	@Test
	public void matchStartsWhenThePeerYetToAnswerLeaves() {
		match("p_2", "p_3");
		pvp.update(0.6f);
		receive("p_2", 1);
		// The unanswered peer leaving is enough to start the match.
		leave("p_3");
		verify(game).simpleMessageFromPvP(24);
	}

	@Test
	public void messagesGoBothWays() {
		startedMatch("p_2");
		pvp.sendReliable((byte) 5, (byte) 7);
		assertArrayEquals(new byte[] {5, 7}, lastSent().data);
		assertEquals("p_2", lastSent().recipientParticipantId);
		pvp.sendUnreliable((byte) 6);
		assertArrayEquals(new byte[] {6}, lastSent().data);
		// The unreliable message carries the room's id.
		assertEquals(room.getRoomId(), lastSent().roomId);
		// Incoming bytes are handed to the game unchanged.
		receive("p_2", 9, 2);
		verify(game).messageFromPvP((byte) 9, (byte) 2);
	}

	@Test
	public void failedReliableSendIsRetriedUntilTenFailuresLeaveTheRoom() {
		startedMatch("p_2");
		pvp.sendReliable((byte) 5);
		for (int i = 1; i <= 10; i++) {
			SentMessage failed = lastSent();
			// Each failure resends the same bytes under a new token. The tenth failure sends
			// nothing more, leaves the room and tells the game 3, for 10 sends in all.
			failed.callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED,
					failed.tokenId, "p_2");
			if (i < 10) {
				assertEquals(i + 1, client.sent.size());
				assertArrayEquals(new byte[] {5}, lastSent().data);
				assertNotEquals(failed.tokenId, lastSent().tokenId);
			}
		}
		assertEquals(10, client.sent.size());
		assertNull(pvp.mRoom);
		verify(game).simpleMessageFromPvP(3);
	}

	@Test
	public void peerLeavingIsToldWithItsIndex() {
		startedMatch("p_2", "p_3");
		leave("p_3");
		// The second argument is 2 for p_3 and 1 for p_2, matching the order in which they were
		// added after p_1.
		verify(game).simpleMessageFromPvP(53, 2);
		assertNotNull(pvp.mRoom);
		// With one other left, the room is left too.
		leave("p_2");
		verify(game).simpleMessageFromPvP(53, 1);
		assertNull(pvp.mRoom);
		verify(game).simpleMessageFromPvP(3);
	}

	@Test
	public void handshakeGivesUpAfterTenSeconds() {
		match("p_2");
		for (int i = 0; i < 19; i++)
			pvp.update(0.5f);
		assertNotNull(pvp.mRoom);
		pvp.update(0.5f);
		assertNull(pvp.mRoom);
		assertEquals("Please try again!", ShadowToast.getTextOfLatestToast());
		verify(game).simpleMessageFromPvP(3);
		verify(game, never()).simpleMessageFromPvP(24);
	}

	@Test
	public void handshakeLeavesOnceWhileTheLeaveIsPending() {
		match("p_2");
		RealTimeMultiplayerClient pending = spy(client);
		// leave returns a mocked Task that never completes, so the leave stays pending.
		doReturn(mock(Task.class)).when(pending).leave(any(), any());
		// Swaps PvP's client field for the spy so the handshake timeout calls it.
		ReflectionHelpers.setField(pvp, "realTimeMultiplayerClient", pending);
		// 25 × 0.5 = 12.5 seconds is past the 10 second limit, yet leave must be called only once
		// while the first leave is pending.
		for (int i = 0; i < 25; i++)
			pvp.update(0.5f);
		verify(pending, times(1)).leave(any(), any());
	}
}
