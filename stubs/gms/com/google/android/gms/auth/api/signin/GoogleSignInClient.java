package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Google sign-in client. The sign-in screen it opens does not exist here: whoever
 * answers for it (a test) hands back the sign-in intent itself as the RESULT_OK data, since it names
 * the stand-in account, or no data when the player cancels.
 */
public class GoogleSignInClient {
	/** The action of the sign-in screen's intent. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";
	/** The one account the stand-in signs in. */
	static final String STAND_IN_ACCOUNT = "stand-in-player";
	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	/** The intent that opens the sign-in screen. */
	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_ACCOUNT, STAND_IN_ACCOUNT);
	}

	/** Succeeds with the last signed-in account; fails when nobody has signed in on this device. */
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
		if (account == null) return Task.forException(new ApiException("Sign-in required"));
		return Task.forResult(account);
	}
}
