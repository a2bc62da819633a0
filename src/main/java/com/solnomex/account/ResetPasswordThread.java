/*
 * Resets an account password on a worker thread for CompletePWActivity. It takes the username and
 * verification code from the activity and encrypts only the new password with the SDK's RSA public
 * key. It signs the form into the X-App-Sign header and posts it to ResetPassword, sending 11
 * before the request and then the reply or an error text.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

final class ResetPasswordThread extends Thread {
	final CompletePWActivity activity;
	private final String newPassword;

	ResetPasswordThread(CompletePWActivity activity, String newPassword) {
		this.activity = activity;
		this.newPassword = newPassword;
	}

	@Override
	public final void run() {
		Map params = new HashMap();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		// vcode and userName are read from the activity when run executes, so they must be set
		// before the thread starts.
		params.put("vcode", this.activity.verifyCode);
		params.put("userName", this.activity.username);
		params.put("npassword", RSAUtils.encrypt(this.newPassword, MLSDK.getInstance().getPublicKey(), "utf-8"));
		Map headers = MLHttpUtils.getHeaderParams();
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
		this.activity.sendToHandler(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_9")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/ResetPassword", params, headers)) {
			// A successful result is posted as 17, which CompletePWHandler passes to
			// handleResetResult. 12 always follows to close the dialog.
			this.activity.sendToHandler(17, HttpProxy.getResult());
		} else {
			this.activity.sendToHandler(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_10")));
		}
		this.activity.sendToHandler(12, null);
	}
}
