/*
 * Dialog button listener for SignUpActivity_bak whose only action is to dismiss the dialog that
 * was clicked.
 */
package com.solnomex.account;

import android.content.DialogInterface;

final class SignUpBakDismissListener implements DialogInterface.OnClickListener {
	final SignUpActivity_bak activity;

	SignUpBakDismissListener(SignUpActivity_bak activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
