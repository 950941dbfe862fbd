package com.google.android.gms.tasks;

/** Stand-in for Play services' task failure listener: told why a task failed. */
public interface OnFailureListener {
	void onFailure(Exception e);
}
