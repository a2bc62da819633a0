/*
 * Runs the sign-up code countdown for SignUpActivity_bak on its own thread, reading and writing
 * the activity's countdownSeconds.
 */
package com.solnomex.account;

import android.os.SystemClock;

final class SignUpBakCountdownThread extends Thread {
	final SignUpActivity_bak activity;
	private final int seconds;

	SignUpBakCountdownThread(SignUpActivity_bak activity, int seconds) {
		this.activity = activity;
		this.seconds = seconds;
	}

	/**
	 * Decrements the activity's shared countdownSeconds once per second and posts each new value
	 * as message 14. Starting from 60, it posts 59 down to 0 over about 60 seconds.
	 */
	@Override
	public final void run() {
		// The count starts from this value when run begins, not when the thread is built.
		this.activity.countdownSeconds = this.seconds;
		// Called once, before the first tick.
		SignUpActivity_bak.markSending(this.activity);
		// The shared field is re-read on every pass, so another thread setting it to 1 ends the
		// loop after one more tick that posts 0.
		while (this.activity.countdownSeconds > 0) {
			this.activity.countdownSeconds -= 1;
			this.activity.postMessage(14, Integer.toString(this.activity.countdownSeconds));
			SystemClock.sleep(1000);
		}
	}
}
