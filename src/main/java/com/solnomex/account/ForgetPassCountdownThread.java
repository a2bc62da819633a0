/*
 * Background countdown for the verification-code wait on ForgetPassActivity; it writes its state
 * straight into the activity's fields.
 */
package com.solnomex.account;

import android.os.SystemClock;

final class ForgetPassCountdownThread extends Thread {
	ForgetPassActivity activity;
	private final int seconds;

	ForgetPassCountdownThread(ForgetPassActivity activity, int seconds) {
		this.activity = activity;
		this.seconds = seconds;
	}
	
	/**
	 * Counts down one step per second and posts each remaining value as message 14. For seconds
	 * 60, this sends 59 down to 0.
	 */
	public final void run() {
		this.activity.vcodeWaitSeconds = this.seconds;
		// Stays true for the whole count and is set false only after the loop ends.
		this.activity.vcodeCounting = true;
		// If another thread sets vcodeWaitSeconds to 1, the loop ends after the next tick.
		while (this.activity.vcodeWaitSeconds > 0) {
			this.activity.vcodeWaitSeconds -= 1;
			this.activity.sendMessage(14, Integer.toString(this.activity.vcodeWaitSeconds));
			SystemClock.sleep(1000);
		}
		this.activity.vcodeCounting = false;
	}
}
