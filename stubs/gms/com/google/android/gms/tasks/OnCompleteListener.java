package com.google.android.gms.tasks;

/** Stand-in for Play services' task completion listener: told once a task has ended either way. */
public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
