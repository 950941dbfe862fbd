package com.google.android.gms.games;

/** Stand-in for Play Games' status codes: the one a reliable message's sent callback reports. */
public final class GamesStatusCodes {
	/** A reliable message did not reach its recipient. */
	public static final int STATUS_REAL_TIME_MESSAGE_SEND_FAILED = 7001;

	private GamesStatusCodes() {
	}
}
