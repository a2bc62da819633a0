/*
 * Turns message codes from SendCodeThread and CheckCodeThread into UI work for ForgetPassActivity,
 * on the looper this handler was created on. Code 11 replaces any open dialog with a loading
 * dialog showing obj, and 12 dismisses it if it is showing. Codes 16 and 21 pass the answer text
 * to the activity's result handlers, and unknown codes are ignored.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ml.utils.LoadingDialog;

final class ForgetPassHandler extends Handler {
	ForgetPassActivity activity;

	ForgetPassHandler(ForgetPassActivity activity) {
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			// Codes 10, 11, 14, 16 and 21 call obj.toString(), so they need a non-null obj; only
			// 12 is sent with null.
			Toast.makeText(this.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			return;
		case 11:
			if (this.activity.dialog != null) {
				this.activity.dialog.dismiss();
			}
			this.activity.dialog = LoadingDialog.createLoadingDialog(this.activity, msg.obj.toString(), null, null);
			this.activity.dialog.show();
			return;
		case 12:
			if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
				this.activity.dialog.dismiss();
				return;
			}
			return;
		case 14:
			// obj "59" becomes 59; text that is not a number throws NumberFormatException.
			ForgetPassActivity.updateCountdownText(this.activity, Integer.parseInt(msg.obj.toString()));
			return;
		case 16:
			ForgetPassActivity.handleVcodeResult(this.activity, msg.obj.toString());
			return;
		case 21:
			ForgetPassActivity.handleVerifyResult(this.activity, msg.obj.toString());
			return;
		default:
			return;
		}
	}
}
