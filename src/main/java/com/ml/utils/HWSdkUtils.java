/*
 * A click throttle and a membership check for the SDK's screens.
 */
package com.ml.utils;

import java.util.Arrays;

public class HWSdkUtils {

	private static final long MIN_CLICK_INTERVAL = 1000;
	private static long lastClickTime;

	/**
	 * True when at least a second has passed since the last call, so the caller goes on; false for
	 * a repeated click, which the caller drops.
	 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean allowed = now - lastClickTime >= MIN_CLICK_INTERVAL;
		// Updated even on a rejected call, so clicks at 0, 500 and 1200 ms allow only the first,
		// because 1200 is only 700 after 500.
		lastClickTime = now;
		return allowed;
	}

	public static boolean useList(String[] names, String name) {
		// An exact, case-sensitive match against the array's entries.
		return Arrays.asList(names).contains(name);
	}
}
