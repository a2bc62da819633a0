/*
 * Dialog button listener for SignUpActivity whose only action is to dismiss the dialog that was
 * clicked.
 */
package com.solnomex.account;

import android.content.DialogInterface;

final class SignUpDismissListener implements DialogInterface.OnClickListener {
	final SignUpActivity activity;

	SignUpDismissListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
