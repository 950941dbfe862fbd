package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account: only its id, which the Play Games stand-in keys on. */
public class GoogleSignInAccount {
	private final String id;

	GoogleSignInAccount(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
