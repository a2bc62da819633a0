package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ml.utils.LoadingDialog;

/**
 * Applies worker-thread results to the legacy sign-up screen. 10 toasts, 11 opens a loading
 * dialog, 12 closes it, 14 updates the countdown, 15 passes the register answer on and 16 the
 * code request answer. Other codes are ignored.
 */
final class SignUpBakHandler extends Handler {
	final SignUpActivity_bak activity;

	SignUpBakHandler(SignUpActivity_bak activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			Toast.makeText(this.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			return;
		case 11:
			// Any earlier dialog is dismissed first, so repeated 11 messages never stack dialogs.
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
			SignUpActivity_bak.updateCountdownText(this.activity, Integer.parseInt(msg.obj.toString()));
			return;
		case 15:
			SignUpActivity_bak.handleSubmitResult(this.activity, msg.obj.toString());
			return;
		case 16:
			SignUpActivity_bak.handleSendVcodeResult(this.activity, msg.obj.toString());
			return;
		}
	}
}
