/*
 * Dialog button listener for CompletePWActivity whose only action is to dismiss the dialog that
 * was clicked.
 */
package com.solnomex.account;

import android.content.DialogInterface;

final class CompletePWDismissListener implements DialogInterface.OnClickListener {
	final CompletePWActivity activity;

	CompletePWDismissListener(CompletePWActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
