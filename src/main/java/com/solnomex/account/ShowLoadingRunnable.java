/*
 * Creates a CusLoadingDialog and keeps it in HWGame.loadingDialog. A touch outside the dialog
 * closes it, and LoadingCloseCallback handles the close. The dialog is shown, and
 * RequestLoginRunnable is scheduled to run 3000 ms later.
 */
package com.solnomex.account;

import android.app.Activity;
import android.os.Handler;

import com.ml.utils.CusLoadingDialog;

final class ShowLoadingRunnable implements Runnable {
	private final Activity activity;
	
	ShowLoadingRunnable(Activity _activity) {
		this.activity = _activity;
	}
	
	public final void run() {
		HWGame.loadingDialog = new CusLoadingDialog(this.activity);
		HWGame.loadingDialog.setCanceledOnTouchOutside(true);
		HWGame.loadingDialog.setOnDialogCloseCallBack(new LoadingCloseCallback(this, this.activity));
		HWGame.loadingDialog.show();
		// new Handler() binds to the calling thread's looper, so run must be called on a looper
		// thread. The delayed request is not cancelled when the dialog closes early.
		new Handler().postDelayed(new RequestLoginRunnable(this, this.activity), 3000);	
	}
}
