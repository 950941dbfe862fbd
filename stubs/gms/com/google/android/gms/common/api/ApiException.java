package com.google.android.gms.common.api;

/** Stand-in for Play services' ApiException: a failed call, such as a sign-in that did not happen. */
public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
