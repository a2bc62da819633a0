/*
 * A plain form post with no extra headers, sent through HttpProxy.
 */
package com.solnomex.u8sdk.manlingsdk.util;

import com.ml.utils.HttpProxy;

import java.util.HashMap;
import java.util.Map;

public class HttpConnectionUtil {

	/**
	 * Posts the map as a form and returns the answer's body, or "" when the server gave none.
	 */
	public static String postHttpData(String url, Map<String, String> params) {
		// The success flag is ignored, so the error body of a non-200 answer is returned as the
		// body.
		HttpProxy.sendPost(url, params, new HashMap<String, String>());
		String body = HttpProxy.getResult();
		return body == null ? "" : body;
	}
}
