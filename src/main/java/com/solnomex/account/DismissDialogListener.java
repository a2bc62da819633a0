/*
 * Dialog button listener that only dismisses the dialog that was clicked; the stored activity is
 * never read.
 */
package com.solnomex.account;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	ForgetPassActivity activity;

	DismissDialogListener(ForgetPassActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
