/*
 * Stand-in for Firebase Analytics (not served at a version that fits): logEvent keeps each event,
 * as "name Bundle[{params}]", in LOGGED_EVENTS, where a run or test reads what was reported.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
	public static final List<String> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<String>());
	private static FirebaseAnalytics instance;

	public static class Param {
		public static final String METHOD = "method";
	}

	public static class Event {
		public static final String LOGIN = "login";
		public static final String SIGN_UP = "sign_up";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Keeps every event unchecked; Firebase drops events with invalid names or parameters.
	 */
	public void logEvent(String name, Bundle params) {
		String event = name + " " + params;
		Log.i("FirebaseAnalytics", event);
		LOGGED_EVENTS.add(event);
	}
}
