/*
 * Stands in for the in-app billing AIDL service in the payment tests. register makes Robolectric
 * hand this binder to the SDK's bind call. getBuyIntent records the sku and type, and
 * consumePurchase records each token. purchaseResult builds the signed extras that a test passes
 * to onActivityResult. Every other call reports success with empty lists, so the stub never owns
 * anything.
 */
package com.melredor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The Play billing service, registered by a test in place of Google's: it owns nothing, opens the
 * purchase screen for any sku, consumes what it is asked to, and signs a purchase result with the
 * test key whose public half the SDK's settings hold.
 */
class TestBillingService extends IInAppBillingService.Stub {
	/**
	 * Both fields are volatile because the SDK writes them on its own thread while the test's
	 * waitFor reads them on the test thread.
	 */
	volatile String lastBuySku;
	volatile String lastBuyType;
	/**
	 * Adds are made under this list's lock in consumePurchase; tests read it through toString.
	 */
	final List<String> consumed = new ArrayList<String>();

	TestBillingService register() {
		Application app = RuntimeEnvironment.getApplication();
		// The bind intent, matched by action and package, is mapped to this binder; the component
		// name is what the SDK's connection receives.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), this);
		return this;
	}

	/** What the purchase screen returns after the player paid for the sku. */
	Intent purchaseResult(String sku, String purchaseToken) throws Exception {
		// The JSON is built by hand and the signature covers these exact bytes. purchaseState 0
		// marks the purchase as paid, and the sku and token fill productId and purchaseToken.
		String data = "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.melredor.example\",\"productId\":\"" + sku
				+ "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\""
				+ purchaseToken + "\"}";
		// Only the third line of the key file is read, as the base64 PKCS#8 key body. The path is
		// relative, so tests must run from the module directory.
		String key = Files.readAllLines(Paths.get("stubs/billing-test-private.key")).get(2);
		Signature signer = Signature.getInstance("SHA1withRSA");
		// The decoded PKCS#8 bytes become an RSA private key, which signs the UTF-8 bytes of the
		// data.
		signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
		signer.update(data.getBytes("UTF-8"));
		// RESPONSE_CODE 0 is the billing API's OK code. NO_WRAP keeps the base64 signature on one
		// line.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
	}

	/**
	 * Every reply Bundle carries RESPONSE_CODE 0.
	 */
	private static Bundle ok() {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// A return of 0 reports every type as supported.
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		Bundle bundle = ok();
		// The empty DETAILS_LIST means no sku details are known.
		bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		// The last sku and type requested are recorded for the tests' waits and asserts.
		lastBuyType = type;
		lastBuySku = sku;
		Bundle bundle = ok();
		// The buy intent wraps a PURCHASE action. FLAG_IMMUTABLE is needed because newer Android
		// versions require a mutability flag.
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = ok();
		// All three lists are empty, so a purchase restore finds nothing to consume.
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// The lock keeps adds from several binder threads from colliding.
		synchronized (consumed) {
			consumed.add(purchaseToken);
		}
		return 0;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
			String type, String payload) {
		// Replacing skus is treated as an ordinary buy of the new sku.
		return getBuyIntent(apiVersion, packageName, newSku, type, payload);
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload,
			Bundle extraParams) {
		// The extra parameters are ignored and the call is treated as a plain buy.
		return getBuyIntent(apiVersion, packageName, sku, type, payload);
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		// History is the same empty purchase list.
		return getPurchases(apiVersion, packageName, type, continuationToken);
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return 0;
	}
}
