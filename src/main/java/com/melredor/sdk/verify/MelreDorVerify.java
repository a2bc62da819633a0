/*
 * Turns login data into an SDK token with one blocking signed request to /user/auth, so callers
 * run it off the main thread, as MLSDK's refresh timer does.
 */
package com.melredor.sdk.verify;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDorVerify {

	/**
	 * Sends the login data of a login screen to the server's user auth. Returns the SDK token, or
	 * null when the server refused or did not answer.
	 */
	public static MelreDorToken auth(Map loginData) {
		Map<String, String> params = new HashMap<String, String>();
		for (Object key : loginData.keySet()) {
			// Every value becomes text, so the whole login map is sent, with a null value as the
			// text null.
			params.put(key.toString(), String.valueOf(loginData.get(key)));
		}
		// Put after the login data, so it replaces any channelId there.
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		String response = MLHttpUtils.signedPost(MLSDK.getInstance().getMainURL() + "/user/auth", params);
		if (response == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("result") != 200) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			// sdkUserID and token are required, so a missing one gives null through the catch;
			// userName is optional, and the whole data object goes into extension as JSON text.
			return new MelreDorToken(data.getString("sdkUserID"), data.getString("token"),
					data.optString("userName"), data.toString());
		} catch (JSONException e) {
			return null;
		}
	}
}
