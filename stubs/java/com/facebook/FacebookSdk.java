/* Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not here): remembers the app context. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		// Reads no app id, unlike the Facebook SDK.
		applicationContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}
}
