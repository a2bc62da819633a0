package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ml.utils.LoadingDialog;

/**
 * Applies worker-thread results to CompletePWActivity. 10 toasts, 11 and 12 open and close the
 * loading dialog, 15 is the register or bind result and 17 the reset result. Other codes are ignored.
 */
final class CompletePWHandler extends Handler {
	final CompletePWActivity activity;

	CompletePWHandler(CompletePWActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			Toast.makeText(this.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			return;
		case 11:
			// The previous dialog is dismissed first so dialogs never stack.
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
		case 15:
			CompletePWActivity.handleCompleteResult(this.activity, msg.obj.toString());
			return;
		case 17:
			CompletePWActivity.handleResetResult(this.activity, msg.obj.toString());
			return;
		default:
			return;
		}
	}
}
