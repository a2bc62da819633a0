/*
 * Checks a password-reset verification code on a background thread. It posts channelId, sendTo,
 * sysType "Reset" and vcode, signed with the app key, to CheckVerifyCode. Progress goes to the UI
 * through activity.sendMessage: 11 opens the loading dialog, 21 carries the raw answer to
 * handleVerifyResult, 10 carries a failure text, and 12 closes the dialog after either outcome.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class CheckCodeThread extends Thread {
	ForgetPassActivity activity;
	private final int sendType;
	private final String target;
	private final String vcode;

	CheckCodeThread(ForgetPassActivity activity, int _sendType,
			String _target, String _vcode) {
		this.activity = activity;
		this.sendType = _sendType;
		this.target = _target;
		this.vcode = _vcode;
	}

	public final void run() {
		String sendTo;
		Map<String, String> headerParams;
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		// For sendType 1, countryCode "86" and target "5551234" give sendTo "86-5551234". Any
		// other type sends the target unchanged.
		if (this.sendType == 1) {
			sendTo = this.activity.countryCode+"-"+this.target;
		} else {
			sendTo = this.target;
		}
		params.put("sendTo", sendTo);
		params.put("sysType", "Reset");
		params.put("vcode", this.vcode);
		
		headerParams = MLHttpUtils.getHeaderParams();
		headerParams.put("X-App-Sign", MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));
		this.activity.sendMessage(11, this.activity.getString(ResourceHelper.getIdentifier(
				activity, "R.string.hw_yy_forgetmm_2")));
		// Only whether the post went through is checked here; the answer's content is judged on
		// the UI side.
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/CheckVerifyCode", params, headerParams)) {
			this.activity.sendMessage(21, HttpProxy.getResult());
		} else {
			this.activity.sendMessage(10, this.activity.getString(ResourceHelper.getIdentifier(
					activity, "R.string.hw_yy_forgetmm_3")));
		}
		this.activity.sendMessage(12, null);
	}
}
