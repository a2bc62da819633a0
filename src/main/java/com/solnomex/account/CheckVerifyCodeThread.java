/*
 * Asks the server's CheckVerifyCode endpoint whether a code entered on SignUpActivity is valid, on
 * a worker thread. The signed request names the recipient and whether the check is for a guest
 * bind or a new registration. Results come back through postMessage: 11 before the request, 21
 * with the reply or 10 on failure, then 12.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class CheckVerifyCodeThread extends Thread {
	final SignUpActivity activity;
	private final String account;
	private final int type;
	private final String verifyCode;

	CheckVerifyCodeThread(SignUpActivity activity, int type, String account, String verifyCode) {
		this.activity = activity;
		this.type = type;
		this.account = account;
		this.verifyCode = verifyCode;
	}

	@Override
	public final void run() {
		String sysType;
		Map params = new HashMap();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		// Type 1 means a phone number, sent with the activity's country code and a dash in front;
		// for example, code 86 and 5550100 become "86-5550100". Any other type sends the account
		// unchanged.
		params.put("sendTo", this.type == 1 ? this.activity.countryCode + "-" + this.account : this.account);
		String loginType = this.activity.prefs.getString("sdk_login_type", "");
		// Here the guest flag is read from the SDK cache, not from an activity field.
		String guestFlag = MLSDK.getInstance().getCache("guestFlag");
		if ((loginType != null && loginType.equalsIgnoreCase("Guest")) || "1".equals(guestFlag)) {
			sysType = "BindUser";
		} else {
			sysType = "Register";
		}
		params.put("sysType", sysType);
		params.put("vcode", this.verifyCode);
		Map headers = MLHttpUtils.getHeaderParams();
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
		this.activity.postMessage(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_9")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/CheckVerifyCode", params, headers)) {
			this.activity.postMessage(21, HttpProxy.getResult());
		} else {
			this.activity.postMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_10")));
		}
		this.activity.postMessage(12, null);
	}
}
