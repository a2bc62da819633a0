/*
 * Builds a spinner-and-text dialog in code, with no layout resource: a horizontal row of a
 * progress bar and the message. The caller shows and dismisses it.
 */
package com.ml.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

	/**
	 * A dialog with a spinner and the message; the listeners are set when they are not null.
	 */
	public static Dialog createLoadingDialog(Context context, String message,
			DialogInterface.OnCancelListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
		LinearLayout layout = new LinearLayout(context);
		// Padding values are in pixels, not dp.
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setPadding(30, 0, 0, 0);
		text.setText(message);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(layout);
		// Not cancelable, so the back key does not cancel it; cancelListener runs only when code
		// calls cancel().
		dialog.setCancelable(false);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		return dialog;
	}
}
