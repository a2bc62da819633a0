/*
 * Sets the system monospace typeface on a given text view.
 */
package com.ml.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontsUtil {

	/**
	 * Gives a number, code or password field the monospace face, so its characters line up.
	 */
	public static void setFonts(Context context, TextView view) {
		view.setTypeface(Typeface.MONOSPACE);
	}
}
