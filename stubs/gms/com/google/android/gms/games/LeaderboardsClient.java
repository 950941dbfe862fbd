package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' leaderboards client: each leaderboard keeps the player's best score on
 * the device, and the leaderboard screen's intent shows it.
 */
public class LeaderboardsClient {
	/** The action of the leaderboard screen's intent. */
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.STAND_IN_SHOW_LEADERBOARD";
	/** The leaderboard screen's extras: its id, and the best score (absent before any). */
	public static final String EXTRA_LEADERBOARD = "leaderboard", EXTRA_SCORE = "score";
	static final String KEY = "score/";
	private final Context context;

	LeaderboardsClient(Context context) {
		this.context = context;
	}

	/** Records score when it beats the best so far. */
	public void submitScore(String id, long score) {
		SharedPreferences records = Games.records(context);
		if (!records.contains(KEY + id) || records.getLong(KEY + id, 0) < score)
			records.edit().putLong(KEY + id, score).commit();
	}

	public Task<Intent> getLeaderboardIntent(String id) {
		Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD, id);
		SharedPreferences records = Games.records(context);
		if (records.contains(KEY + id)) intent.putExtra(EXTRA_SCORE, records.getLong(KEY + id, 0));
		return Task.forResult(intent);
	}
}
