/*
 * Runs an auto-login request off the UI thread, but only while HWGame.autoLogin is set. It posts
 * the current channel id and the saved refresh token, signed with the app key, to the AutoLogin
 * endpoint. On success it saves the refresh token from the answer and hands the data fields to
 * HWGame.loginCallBack. HWGame.isAutoLogining stays true until the answer is handled, and
 * LoadingCloseCallback reads it to decide whether closing the loading dialog should start the
 * login screen.
 */
package com.solnomex.account;

import android.app.Activity;

import com.ml.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AutoLoginThread extends Thread {
	private final Activity activity;

	AutoLoginThread(Activity _activity) {
		this.activity = _activity;
	}

	public final void run() {
		if (HWGame.autoLogin) {
			HWGame.isAutoLogining = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
			// With no saved token, an empty string is sent.
			String refreshToken = HWGame.loginpreferences.getString("refreshToken", "");
			params.put("refreshToken", refreshToken);
			
			Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
			// The signature covers the params and headers as they are at this point, so every
			// param has to be put before signing.
			headerParams.put("X-App-Sign", MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));
			
			if (HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/AutoLogin",params, headerParams)) {
				try {
					JSONObject obj = new JSONObject(HttpProxy.getResult());
					HashMap<String, String> map = new HashMap<String, String>();
					// Only result 200 counts as success. Any other result, a failed post or an
					// answer that is not JSON clears isAutoLogining and calls HWGame.startActivity.
					if (obj.getInt("result") == 200) {
						JSONObject json = obj.getJSONObject("data");
						// optString gives an empty string when the answer has no refreshToken, and
						// that empty value is then saved over the old token.
						String newRefreshToken = json.optString("refreshToken");
						HWGame.isAutoLogining = false;
						Iterator<String> it = json.keys();
						while (it.hasNext()) {
							String k = it.next().toString();
							// Every data field is passed on as a string, plus the fixed "solnomex"
							// entry.
							map.put(k, json.get(k).toString());
						}

						map.put("solnomex", "solnomex");
						HWGame.loginpreferences.edit()
								.putString("refreshToken", newRefreshToken)
								.commit();
						// With no callback set, the token is still saved but the login data is
						// dropped.
						if (HWGame.loginCallBack != null) {
							HWGame.loginCallBack.onSuccess(map);
						}
					} else {
						HWGame.isAutoLogining = false;
						HWGame.startActivity(this.activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HWGame.isAutoLogining = false;
					HWGame.startActivity(this.activity);
				}
			} else {
				HWGame.isAutoLogining = false;
				HWGame.startActivity(this.activity);
			}
		}
	}
}
