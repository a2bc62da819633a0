/*
 * Asks the server to send a password-reset verification code by phone or email, on a background
 * thread. It posts channelId, sendTo and sysType "Reset", signed with the app key, to
 * SendVerifyCode. Results reach the UI as messages: 11 opens the loading dialog, 16 carries the
 * raw answer to handleVcodeResult, 10 carries a failure text, and 12 closes the dialog last.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class SendCodeThread extends Thread {
	ForgetPassActivity activity;
	private final int sendType;
	private final String target;

	SendCodeThread(ForgetPassActivity activity, int _sendType, String _target) {
		this.activity = activity;
		this.sendType = _sendType;
		this.target = _target;
	}

	public final void run() {
		String sendTo;
		Map<String, String> headerParams;
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));

		// Type 1 joins the two values, so countryCode "1" and target "5550100" give "1-5550100".
		// Type 2 sends the target as it is.
		if (this.sendType == 1) {  // 短信
			sendTo = this.activity.countryCode+"-"+this.target;
			params.put("sendTo", sendTo);
		} else if (this.sendType == 2) { // 邮箱
			sendTo = this.target;
			params.put("sendTo", sendTo);
		}   
		// A sendType other than 1 or 2 puts no sendTo at all, and the request is still signed and
		// posted.
		params.put("sysType", "Reset");
		
		headerParams = MLHttpUtils.getHeaderParams();
		headerParams.put("X-App-Sign", MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));
		
		this.activity.sendMessage(11, this.activity.getString(ResourceHelper.getIdentifier(
				activity, "R.string.hw_yy_forgetmm_2")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/SendVerifyCode", params, headerParams)) {
			this.activity.sendMessage(16, HttpProxy.getResult());
		} else {
			this.activity.sendMessage(10, this.activity.getString(ResourceHelper.getIdentifier(
					activity, "R.string.hw_yy_forgetmm_3")));
			// Only the failure path changes vcodeWaitSeconds.
			this.activity.vcodeWaitSeconds = 1;
		}
		this.activity.sendMessage(12, null);
	}
}
