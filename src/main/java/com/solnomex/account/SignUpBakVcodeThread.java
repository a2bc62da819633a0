/*
 * Asks the server to send a sign-up code. It reports to SignUpActivity_bak with the same codes as
 * the submit thread: 11 first, then 16 or 10, then 12.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests a verification code for "<countryCode>-<account>" as a Register action.
 */
final class SignUpBakVcodeThread extends Thread {
	final SignUpActivity_bak activity;
	private final String account;

	SignUpBakVcodeThread(SignUpActivity_bak activity, String account) {
		this.activity = activity;
		this.account = account;
	}

	@Override
	public final void run() {
		Map params = new HashMap();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		// Same "<countryCode>-<account>" form as SignUpBakSubmitThread's userName, so the code
		// request and the later Register use one name.
		params.put("sendTo", this.activity.countryCode + "-" + this.account);
		params.put("sysType", "Register");
		Map headers = MLHttpUtils.getHeaderParams();
		// Signed after all params are in place, so sysType Register is part of the signature.
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
		this.activity.postMessage(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_forgetmm_2")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", params, headers)) {
			// A successful result is posted as 16, which SignUpBakHandler passes to
			// handleSendVcodeResult.
			this.activity.postMessage(16, HttpProxy.getResult());
		} else {
			this.activity.postMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_forgetmm_3")));
			// Setting countdownSeconds to 1 makes a running SignUpBakCountdownThread stop after its
			// next tick.
			this.activity.countdownSeconds = 1;
		}
		// Sent after either outcome, closing what message 11 opened.
		this.activity.postMessage(12, null);
	}
}
