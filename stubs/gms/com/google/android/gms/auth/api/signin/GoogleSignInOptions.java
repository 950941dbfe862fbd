package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in options. The stand-in signs in one way only, so this is a token. */
public class GoogleSignInOptions {
	/** Sign-in for Play Games. */
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}
}
