package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Play services' Task. There is no server behind the stand-ins, so every task is
 * complete when it is handed out: a listener added later is called at once, on the caller's thread.
 */
public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	private Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	/** A task that succeeded with result. */
	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<TResult>(result, null);
	}

	/** A task that failed with e. */
	public static <TResult> Task<TResult> forException(Exception e) {
		return new Task<TResult>(null, e);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/** The result; a failed task throws its exception wrapped in an IllegalStateException. */
	public TResult getResult() {
		if (exception != null) throw new IllegalStateException(exception);
		return result;
	}

	/** The result; a failure of the given type is thrown as it is. */
	public <X extends Throwable> TResult getResult(Class<X> type) throws X {
		if (type.isInstance(exception)) throw type.cast(exception);
		return getResult();
	}

	/** Why the task failed, or null if it succeeded. */
	public Exception getException() {
		return exception;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (isSuccessful()) listener.onSuccess(result);
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		if (!isSuccessful()) listener.onFailure(exception);
		return this;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	/** As addOnCompleteListener(listener); the task is already complete while activity is alive. */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}
}
