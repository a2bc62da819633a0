/* Stand-in for Google Play services' Task: a task that is already complete with its result or error. */
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final Exception exception;

	private Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result, null);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public T getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		// Calls back now, on this thread, not the main thread.
		listener.onComplete(this);
		return this;
	}
}
