/*
 * Sends the sign-up request off the main thread and reports to SignUpActivity_bak only through
 * postMessage codes. It posts 11 with a progress text before the request, then 15 with the answer
 * or 10 with an error text, and 12 last.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers "<countryCode>-<account>" using the verification code and the password.
 */
final class SignUpBakSubmitThread extends Thread {
	final SignUpActivity_bak activity;
	private final String account;
	private final String password;
	private final String verifyCode;

	SignUpBakSubmitThread(SignUpActivity_bak activity, String account, String password, String verifyCode) {
		this.activity = activity;
		this.account = account;
		this.password = password;
		this.verifyCode = verifyCode;
	}

	@Override
	public final void run() {
		Map params = new HashMap();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		// countryCode is read when the thread runs, so a country picked after construction is
		// used; "44" and "123" give "44-123".
		params.put("userName", this.activity.countryCode + "-" + this.account);
		// The password is RSA-encrypted with the SDK public key before signing, so the signature
		// covers the ciphertext rather than the plain text.
		params.put("password", RSAUtils.encrypt(this.password, MLSDK.getInstance().getPublicKey(), "utf-8"));
		params.put("vcode", this.verifyCode);
		Map headers = MLHttpUtils.getHeaderParams();
		// The signature covers every param and header put so far, so a field added after this line
		// would not be signed.
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
		this.activity.postMessage(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_9")));
		// The request and its result stay on this thread, so getResult below reads this request's
		// answer.
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Register", params, headers)) {
			// A successful result is posted as 15, which SignUpBakHandler passes to
			// handleSubmitResult.
			this.activity.postMessage(15, HttpProxy.getResult());
		} else {
			this.activity.postMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_10")));
		}
		// Posted after both outcomes, so the loading dialog from message 11 is always closed.
		this.activity.postMessage(12, null);
	}
}
