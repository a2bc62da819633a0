/*
 * Runs when the loading dialog from ShowLoadingRunnable closes. If no auto-login request is
 * running, it turns autoLogin off and opens the login screen through HWGame.startActivity. During
 * an auto-login it does nothing and leaves the outcome to AutoLoginThread.
 */
package com.solnomex.account;

import android.app.Activity;

import com.ml.utils.CusLoadingDialog;

final class LoadingCloseCallback implements CusLoadingDialog.OnDialogCloseCallBack {
	final ShowLoadingRunnable owner;
	private final Activity activity;
	
	LoadingCloseCallback(ShowLoadingRunnable _owner, Activity _activity) {
		this.owner = _owner;
		this.activity = _activity;
	}
	
	public final void onClose() {
		if (!HWGame.isAutoLogining) {
			HWGame.autoLogin = false;
			HWGame.startActivity(this.activity);
		}
	}
}
