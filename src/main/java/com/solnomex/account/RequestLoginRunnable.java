/*
 * Posted by ShowLoadingRunnable three seconds after the loading dialog opens. It dismisses
 * HWGame.loadingDialog if it is still showing and then calls HWGame.requestLogin.
 */
package com.solnomex.account;

import android.app.Activity;

final class RequestLoginRunnable implements Runnable {
	final ShowLoadingRunnable owner;
	private final Activity activity;
	
	RequestLoginRunnable(ShowLoadingRunnable _owner, Activity _activity) {
		this.owner = _owner;
		this.activity = _activity;
	}
	
	public final void run() {
		// The dialog may already be closed by touch, and then only the login request runs.
		if (HWGame.loadingDialog != null && HWGame.loadingDialog.isShowing()) {
			HWGame.loadingDialog.dismiss();
		}
		HWGame.requestLogin(this.activity);
	}
}
