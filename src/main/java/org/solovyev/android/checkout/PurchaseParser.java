/*
 * One static pass-through; it throws the same JSONException that Purchase.fromJson throws for bad
 * data.
 */
package org.solovyev.android.checkout;

import org.json.JSONException;

/**
 * Checkout 1.2.1 keeps Purchase.fromJson to its own package; the purchase screen's result is
 * parsed with it here, in that package.
 */
public final class PurchaseParser {

	/**
	 * No instances; only the static method is used.
	 */
	private PurchaseParser() {
	}

	public static Purchase fromJson(String data, String signature) throws JSONException {
		return Purchase.fromJson(data, signature);
	}
}
