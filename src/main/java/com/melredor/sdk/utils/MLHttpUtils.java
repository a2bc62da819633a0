/*
 * Builds signed requests. signedPost takes fresh headers from getHeaderParams and signs the
 * parameters together with those headers and the AppKey setting. It adds the result as X-App-Sign
 * and passes everything to HttpProxy. The signature covers X-Timestamp, so the headers sent must
 * be the very ones that were signed.
 */
package com.melredor.sdk.utils;

import com.ml.utils.AESEncode;
import com.ml.utils.HttpProxy;
import com.melredor.sdk.MLSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed requests to the SDK's servers. Every request carries the app id and a time stamp, and
 * X-App-Sign over parameters and headers.
 */
public class MLHttpUtils {

	public static Map<String, String> getHeaderParams() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-App-Id", MLSDK.getInstance().getSDKParams().getString("AppID"));
		// Milliseconds since the epoch, part of the signed text.
		headers.put("X-Timestamp", Long.toString(System.currentTimeMillis()));
		return headers;
	}

	/**
	 * MD5 of "key=value&" over the parameters and headers sorted by key, then the app key.
	 */
	public static String Sign(Map<String, String> params, Map<String, String> headers, String appKey) {
		// TreeMap sorts in String order, so upper-case header names come before lower-case
		// parameters: {b=2, a=1} with X-App-Id=7 and X-Timestamp=100 gives
		// "X-App-Id=7&X-Timestamp=100&a=1&b=2&" followed by the app key.
		Map<String, String> all = new TreeMap<String, String>(params);
		// A header with a parameter's name replaces that parameter in the signed text.
		all.putAll(headers);
		// The signature is never part of its own input, even when the headers already carry one.
		all.remove("X-App-Sign");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		return AESEncode.getPwMD5(text.append(appKey).toString());
	}

	/**
	 * Signs the parameters with the app key and posts them; the answer as sendPost gives it.
	 */
	public static String signedPost(String url, Map<String, String> params) {
		Map<String, String> headers = getHeaderParams();
		headers.put("X-App-Sign", Sign(params, headers, MLSDK.getInstance().getAppKey()));
		return sendPost(url, params, headers);
	}

	/**
	 * The body of the server's answer, or null when it did not answer with HTTP 200.
	 */
	public static String sendPost(String url, Map<String, String> params, Map<String, String> headers) {
		// A false from HttpProxy.sendPost becomes null, which every caller treats as no answer.
		return HttpProxy.sendPost(url, params, headers) ? HttpProxy.getResult() : null;
	}
}
