/*
 * Builds a form body from params and sends it with the given headers, then keeps the response text
 * per thread. Callers read it with getResult right after sendPost, on the same thread. getLoginUrl
 * gives the base that account paths are appended to.
 */
package com.ml.utils;

import com.melredor.sdk.MLSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the SDK's servers. sendPost is true when the server answered HTTP 200; getResult
 * then holds the body, and after a failure the error body or null. The result belongs to the
 * calling thread, so worker threads do not see each other's answers.
 */
public class HttpProxy {

	private static final ThreadLocal<String> result = new ThreadLocal<String>();

	public static String getLoginUrl() {
		return MLSDK.getInstance().getSDKParams().getString("ML_LOGIN_URL");
	}

	public static String getResult() {
		return result.get();
	}

	public static boolean sendPost(String url, Map<String, String> params, Map<String, String> headers) {
		// Cleared first, so a failure before the body arrives leaves null rather than an earlier
		// answer.
		result.set(null);
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded in the map's iteration order: {a=1, b=x y} gives
				// "a=1&b=x+y", and a null value is sent as "null".
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Codes below 400 read the normal stream and others the error stream; when that is
			// null, the result is an empty string.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			result.set(bytes.toString("UTF-8"));
			// Only 200 counts: a 201 still stores its body but returns false.
			return code == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
