package com.google.android.gms.games;

/** Stand-in for the status codes Play Games hands to room callbacks. */
public final class GamesCallbackStatusCodes {
	public static final int OK = 0;

	private GamesCallbackStatusCodes() {
	}
}
