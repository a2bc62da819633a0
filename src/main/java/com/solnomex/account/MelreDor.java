/*
 * Turns JSON login results into the HashMaps that HWGame.loginCallBack takes.
 */
package com.solnomex.account;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login callback of the phone login screen. It hands the result on to HWGame.loginCallBack,
 * as the other login screens do; there is none while the game has not started a login.
 */
public class MelreDor {

	public interface LoginCallback {
		void onSuccess(JSONObject data);

		void onFailure(int code);
	}

	private static final LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void onSuccess(JSONObject data) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Every value is stored as text, so numbers and nested objects become their
					// toString form.
					map.put(key, data.get(key).toString());
				}
			} catch (JSONException e) {
				// If a key fails, the error is logged and the map collected so far is still
				// reported as a success.
				e.printStackTrace();
			}
			// Added after the server's keys, so it overrides a server key of the same name.
			map.put("solnomex", "solnomex");
			HWGame.loginCallBack.onSuccess(map);
		}

		@Override
		public void onFailure(int code) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("code", String.valueOf(code));
			HWGame.loginCallBack.onFailure(map);
		}
	};

	public static LoginCallback getLoginCallback() {
		// Null while HWGame has no callback, so the caller must check before using it.
		return HWGame.loginCallBack == null ? null : loginCallback;
	}
}
