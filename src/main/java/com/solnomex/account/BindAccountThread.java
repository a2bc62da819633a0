/*
 * Registers a new account, or binds a guest session to one, on a worker thread and reports back to
 * CompletePWActivity through numbered handler messages. run builds the form fields and signed
 * headers, picks the endpoint and saves that choice in preferences under "regType". It then posts
 * 11 before the request, 15 with the reply or 10 with an error text, and 12 after either.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

final class BindAccountThread extends Thread {
	final CompletePWActivity activity;
	private final String password;
	private final String verifyCode;

	BindAccountThread(CompletePWActivity activity, String verifyCode, String password) {
		this.activity = activity;
		this.verifyCode = verifyCode;
		this.password = password;
	}

	@Override
	public final void run() {
		String regType;
		Map params = new HashMap();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		params.put("vcode", this.verifyCode);
		params.put("userName", this.activity.username);
		// The password goes into the form only as RSA-encrypted text, made with the SDK's public
		// key from its UTF-8 form.
		params.put("password", RSAUtils.encrypt(this.password, MLSDK.getInstance().getPublicKey(), "utf-8"));
		Map headers = MLHttpUtils.getHeaderParams();
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
		String loginType = this.activity.preferences.getString("sdk_login_type", "");
		// The session counts as a guest if the saved login type equals "Guest" in any letter case
		// or the activity's guestFlag is "1". A guest call goes to BindUser with the cached access
		// token; any other goes to Register.
		if ((loginType != null && loginType.equalsIgnoreCase("Guest")) || "1".equals(this.activity.guestFlag)) {
			String accessToken = MLSDK.getInstance().getCache("accessToken");
			regType = "BindUser";
			params.put("accessToken", accessToken);
			params.put("sysType", "BindUser");
		} else {
			regType = "Register";
		}
		this.activity.preferences.edit().putString("regType", regType).commit();
		this.activity.sendToHandler(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_9")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/" + regType, params, headers)) {
			// A successful result is posted as 15, which CompletePWHandler passes to
			// handleCompleteResult.
			this.activity.sendToHandler(15, HttpProxy.getResult());
		} else {
			this.activity.sendToHandler(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_10")));
		}
		this.activity.sendToHandler(12, null);
	}
}
