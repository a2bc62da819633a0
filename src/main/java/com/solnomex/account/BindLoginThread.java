/*
 * Sends a username and password login to the server's Login endpoint for BindLoginActivity. As a
 * Runnable, it needs a Thread or executor to run off the main thread. It posts 11 with the waiting
 * text before the request, then 13 with the server reply or 10 with a failure text, and 12 after
 * either.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

final class BindLoginThread implements Runnable {
	final BindLoginActivity activity;
	private final String account;
	private final String password;

	BindLoginThread(BindLoginActivity activity, String account, String password) {
		this.activity = activity;
		this.account = account;
		this.password = password;
	}

	@Override
	public final void run() {
		Map params = new HashMap();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		params.put("userName", this.account);
		// The password is put in the form only as RSA-encrypted text made with the SDK's public
		// key, while the account name goes as given.
		params.put("password", RSAUtils.encrypt(this.password, MLSDK.getInstance().getPublicKey(), "utf-8"));
		Map headers = MLHttpUtils.getHeaderParams();
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
		this.activity.sendToHandler(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_9")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, headers)) {
			this.activity.sendToHandler(13, HttpProxy.getResult());
		} else {
			this.activity.sendToHandler(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_10")));
		}
		this.activity.sendToHandler(12, null);
	}
}
