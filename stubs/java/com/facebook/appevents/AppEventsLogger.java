/* Stand-in for the Facebook SDK's AppEventsLogger: records the app's activation. */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	private static boolean activated;

	public static void activateApp(Context context) {
		// Sets a flag; sends no event.
		activated = true;
	}

	public static boolean isActivated() {
		return activated;
	}
}
