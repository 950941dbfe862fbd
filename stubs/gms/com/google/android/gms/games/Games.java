package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.WeakHashMap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Play Games' client factory. Scores and unlocks are recorded in the app's
 * SharedPreferences; an activity keeps one real-time client, so a test playing the other
 * participants reaches the client the game uses.
 */
public final class Games {
	static final String RECORDS = "play-games-stand-in";
	private static final WeakHashMap<Activity, RealTimeMultiplayerClient> realTimeClients =
			new WeakHashMap<Activity, RealTimeMultiplayerClient>();

	private Games() {
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(activity);
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(activity);
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient(account);
	}

	/** The activity's real-time client, made for account on the first call. */
	public static synchronized RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity,
			GoogleSignInAccount account) {
		RealTimeMultiplayerClient client = realTimeClients.get(activity);
		if (client == null) {
			client = new RealTimeMultiplayerClient(account.getId());
			realTimeClients.put(activity, client);
		}
		return client;
	}

	static SharedPreferences records(Context context) {
		return context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
	}

	/** The sorted ids recorded under prefix. */
	static String[] recorded(Context context, String prefix) {
		ArrayList<String> ids = new ArrayList<String>();
		for (String key : records(context).getAll().keySet())
			if (key.startsWith(prefix)) ids.add(key.substring(prefix.length()));
		Collections.sort(ids);
		return ids.toArray(new String[0]);
	}
}
