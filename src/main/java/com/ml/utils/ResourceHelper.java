/*
 * Looks up resource ids by a dotted name.
 */
package com.ml.utils;

import android.content.Context;

/**
 * Finds a resource of the app by the name the code writes, "R.type.name", for example
 * "R.layout.hw_v2_sdk_login". Returns 0 when there is none.
 */
public class ResourceHelper {

	public static int getIdentifier(Context context, String name) {
		String[] parts = name.split("\\.");
		// parts[1] is the type and parts[2] the name; a string with fewer than two dots throws.
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}
}
