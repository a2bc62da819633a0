/*
 * Callback contract with string maps for login outcomes, plus a purchase success signal.
 */
package com.solnomex.u8sdk.manlingsdk.util;

import java.util.HashMap;

/**
 * Result of a Google or Facebook login, and of a Google purchase.
 */
public interface OnLoginListener {

	void onSuccess(HashMap<String, String> result);

	void onFailure(HashMap<String, String> result);

	void onPaySuccess();
}
