/*
 * Runs the SDK's server registration as one AsyncTask. The channel, device id and advertising id
 * are posted off the main thread. Back on the main thread, a 200 answer stores publicKey in MLSDK
 * and starts SolnoMexSDK with the settings. Any other outcome shows a dialog that cannot be
 * dismissed, whose button leads to InitConfirmClickListener.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.ml.utils.ResourceHelper;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this start of the game with the server, which gives the key that passwords are
 * encrypted with. Then SolnoMexSDK starts; when the server refuses or is not reached, a dialog
 * offers to try again.
 */
final class InitTask extends AsyncTask<Void, Void, String> {
	final MLSDK sdk;

	InitTask(MLSDK mlsdk) {
		sdk = mlsdk;
	}

	@Override
	protected final String doInBackground(Void... voids) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Integer.toString(sdk.getCurrChannel()));
		params.put("deviceId", sdk.getImei(sdk.context));
		// Stored by message 33 before this task was posted.
		params.put("advertisingId", sdk.advertisingId);
		return MLHttpUtils.signedPost(sdk.getMainURL() + "/sdk/init", params);
	}

	@Override
	protected final void onPostExecute(String response) {
		try {
			// No answer is parsed as an empty object, so it fails the 200 check like a refusal.
			JSONObject json = new JSONObject(response == null ? "{}" : response);
			if (json.optInt("result") == 200) {
				// publicKey is set before initSDK, so it is in place for password encryption once
				// SolnoMexSDK runs.
				sdk.publicKey = json.getJSONObject("data").getString("publicKey");
				SolnoMexSDK.getInstance().initSDK(sdk.context, sdk.getSDKParams());
				return;
			}
		} catch (JSONException e) {
		}
		// Reached on a non-200 result, on no answer, or on a 200 answer missing data.publicKey;
		// setCancelable(false) leaves the retry button as the only way out.
		new AlertDialog.Builder(sdk.context)
				.setMessage(ResourceHelper.getIdentifier(sdk.context, "R.string.hw_yy_init_fail"))
				.setPositiveButton(ResourceHelper.getIdentifier(sdk.context, "R.string.hw_yy_retry"),
						new InitConfirmClickListener(sdk))
				.setCancelable(false)
				.show();
	}
}
