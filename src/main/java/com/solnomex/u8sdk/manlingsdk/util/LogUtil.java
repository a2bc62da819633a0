/*
 * Logs under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.solnomex.u8sdk.manlingsdk.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "SolnomexSDK";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
