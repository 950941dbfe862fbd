package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in's entry points. The signed-in account is kept in the app's
 * SharedPreferences, so it lasts from one start of the app to the next, as on a phone.
 */
public class GoogleSignIn {
	/** The sign-in screen's result extra naming the account that signed in. */
	static final String EXTRA_ACCOUNT = "account";
	static final String PREFS = "google-sign-in-stand-in";
	/** The app the last client was made for; a sign-in result names none. */
	private static Context app;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		app = activity.getApplicationContext();
		return new GoogleSignInClient(activity);
	}

	/** The account that last signed in on this device, or null. */
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		String id = prefs(context).getString(EXTRA_ACCOUNT, null);
		return id == null ? null : new GoogleSignInAccount(id);
	}

	/**
	 * Reads the sign-in screen's result: data naming an account (RESULT_OK) signs it in; no data
	 * (the screen was cancelled) fails with an ApiException.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
		if (id == null || app == null) return Task.forException(new ApiException("Sign-in cancelled"));
		prefs(app).edit().putString(EXTRA_ACCOUNT, id).commit();
		return Task.forResult(new GoogleSignInAccount(id));
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
