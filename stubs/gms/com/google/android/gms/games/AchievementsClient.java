package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' achievements client: unlocks are recorded on the device, and the
 * achievements screen's intent lists them.
 */
public class AchievementsClient {
	/** The action of the achievements screen's intent. */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.STAND_IN_SHOW_ACHIEVEMENTS";
	/** The achievements screen's extra: the unlocked achievement ids, sorted. */
	public static final String EXTRA_UNLOCKED = "unlocked";
	static final String KEY = "achievement/";
	private final Context context;

	AchievementsClient(Context context) {
		this.context = context;
	}

	public void unlock(String id) {
		Games.records(context).edit().putBoolean(KEY + id, true).commit();
	}

	public Task<Intent> getAchievementsIntent() {
		return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
				.putExtra(EXTRA_UNLOCKED, Games.recorded(context, KEY)));
	}
}
