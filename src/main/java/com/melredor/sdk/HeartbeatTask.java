/*
 * One heartbeat round trip. doInBackground posts the signed sdkUserID and token to /user/heartbeat
 * off the main thread. onPostExecute then turns an action in the answer into a message for MLSDK's
 * handler on the main thread. With no login or no answer nothing happens.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the player is still on. The answer's data may carry an action for the player:
 * "message" shows a message (32), "exit" a message whose button ends the game (30).
 */
final class HeartbeatTask extends AsyncTask<String, Void, String> {
	final MLSDK sdk;

	HeartbeatTask(MLSDK mlsdk) {
		sdk = mlsdk;
	}

	@Override
	protected final String doInBackground(String... strings) {
		// After a logout the token is null, so a queued heartbeat sends nothing.
		if (sdk.getUToken() == null) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("sdkUserID", sdk.getUToken().getSdkUserID());
		params.put("token", sdk.getUToken().getToken());
		return MLHttpUtils.signedPost(sdk.getMainURL() + "/user/heartbeat", params);
	}

	@Override
	protected final void onPostExecute(String response) {
		if (response == null) {
			return;
		}
		try {
			JSONObject data = new JSONObject(response).optJSONObject("data");
			// A missing data object yields an empty action, which matches neither branch.
			String action = data == null ? "" : data.optString("action");
			if ("message".equals(action)) {
				// getString throws when msg is missing; the empty catch swallows it and no message
				// is shown.
				sdk.messageHandler.obtainMessage(32, data.getString("msg")).sendToTarget();
			} else if ("exit".equals(action)) {
				sdk.messageHandler.obtainMessage(30, data.getString("msg")).sendToTarget();
			}
		} catch (JSONException e) {
		}
	}
}
