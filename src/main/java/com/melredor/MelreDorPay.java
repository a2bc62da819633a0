/*
 * Runs a server-side purchase in three steps across two threads. A worker thread posts the signed
 * order request, and the returned orderId is written into the pay params. Then, on the UI thread,
 * SolnoMexSDK.pay starts the purchase and MLSDK.pollOrder starts watching the order. A failure at
 * any step reaches the game only as onResult 11.
 */
package com.melredor;

import android.app.Activity;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.SolnoMexSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays through an order of the server: asks for the order, then pays it with Google billing and
 * polls it until the server has it paid.
 */
public class MelreDorPay {

	private static final MelreDorPay instance = new MelreDorPay();

	public static MelreDorPay getInstance() {
		return instance;
	}

	/**
	 * payInfos go to the server with the order. Without a login, or when the server gives no
	 * order, the game hears onResult 11.
	 */
	public void toGetOrder(final Activity activity, final MLPayParams payParam, final Map payInfos) {
		// Checked on the caller's thread so no request is sent without a token.
		if (MLSDK.getInstance().getUToken() == null) {
			MLSDK.getInstance().onResult(11, "not logged in");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// Game values go in first, so the fixed keys put below replace any of the same
				// name; e.g. a "price" in payInfos is overwritten by payParam's price.
				if (payInfos != null) {
					for (Object key : payInfos.keySet()) {
						params.put(key.toString(), String.valueOf(payInfos.get(key)));
					}
				}
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("sdkUserID", MLSDK.getInstance().getUToken().getSdkUserID());
				params.put("token", MLSDK.getInstance().getUToken().getToken());
				params.put("price", Integer.toString(payParam.getPrice()));
				// String.valueOf turns an unset field into the text "null" rather than failing.
				params.put("currency", String.valueOf(payParam.getCurrency()));
				params.put("roleId", String.valueOf(payParam.getRoleId()));
				params.put("serverId", String.valueOf(payParam.getServerId()));
				params.put("extension", String.valueOf(payParam.getExtension()));
				String response = MLHttpUtils.signedPost(MLSDK.getInstance().getMainURL() + "/payment/pay/order", params);
				try {
					// No answer is parsed as an empty object, whose result reads as 0, so it ends
					// in onResult 11 with msg "no order".
					JSONObject json = new JSONObject(response == null ? "{}" : response);
					if (json.optInt("result") != 200) {
						MLSDK.getInstance().onResult(11, json.optString("msg", "no order"));
						return;
					}
					final String orderId = json.getJSONObject("data").getString("orderId");
					// The server's id replaces the one the game set, so the billing call and the
					// poller use the same order.
					payParam.setOrderID(orderId);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// pay is started first, then polling begins for the order just paid.
							SolnoMexSDK.getInstance().pay(payParam);
							MLSDK.getInstance().pollOrder(orderId);
						}
					});
				} catch (JSONException e) {
					// Reached when the answer is not JSON or a 200 answer lacks data.orderId.
					MLSDK.getInstance().onResult(11, e.getMessage());
				}
			}
		}, "MelreDorPay-Order").start();
	}
}
