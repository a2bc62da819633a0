/*
 * Starts the activity class to from the activity from, with no extras.
 */
package com.solnomex.account;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

	public static void skip(Activity from, Class<?> to) {
		from.startActivity(new Intent(from, to));
	}
}
