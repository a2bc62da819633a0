package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ml.utils.LoadingDialog;
import com.ml.utils.ResourceHelper;

/**
 * UI-thread handler for LoginActivity. Message 11 ignores obj and uses a fixed string; message 20
 * carries the guest register answer to handleGuestLoginResult.
 */
final class LoginHandler extends Handler {
	LoginActivity activity;

	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			Toast.makeText(this.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			return;
		case 11:
			if (this.activity.dialog != null) {
				this.activity.dialog.dismiss();
			}
			this.activity.dialog = LoadingDialog.createLoadingDialog(this.activity,
					this.activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_1")), null, null);
			this.activity.dialog.show();
			return;
		case 12:
			if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
				this.activity.dialog.dismiss();
				return;
			}
			return;
		case 20:
			// Not handled once the activity is finishing, so no login follows a closed screen.
			if (!this.activity.isFinishing()) {
				LoginActivity.handleGuestLoginResult(this.activity, msg.obj.toString());
				return;
			}
			return;
		default:
			return;
		}
	}
}
