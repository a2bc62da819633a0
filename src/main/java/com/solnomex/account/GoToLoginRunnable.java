/*
 * Starts LoginActivity from the stored activity when run; the calling activity is left open.
 */
package com.solnomex.account;

import android.app.Activity;
import android.content.Intent;

final class GoToLoginRunnable implements Runnable {
	private final Activity activity;
	
	GoToLoginRunnable(Activity _activity) {
		this.activity = _activity;
	}
	
	public final void run() {
		Intent intent = new Intent(this.activity, LoginActivity.class);
		this.activity.startActivity(intent);
	}
}
