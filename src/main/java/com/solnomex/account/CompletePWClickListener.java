package com.solnomex.account;

import android.content.Intent;
import android.view.View;

final class CompletePWClickListener implements View.OnClickListener {
	final CompletePWActivity activity;

	CompletePWClickListener(CompletePWActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == this.activity.closeButton.getId()) {
			// For a guest session (guestFlag "1"), closing only finishes the screen without
			// returning to LoginActivity. A null flag counts as not a guest.
			if (this.activity.guestFlag == null || !this.activity.guestFlag.equals("1")) {
				this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
			}
			this.activity.finish();
		} else if (view.getId() == this.activity.confirmButton.getId()) {
			// actionType 2005 resets the password and 2006 registers or binds the account. Any
			// other value makes the button do nothing.
			if (this.activity.actionType == 2005) {
				this.activity.resetPassword();
			} else if (this.activity.actionType == 2006) {
				this.activity.bindAccount();
			}
		}
	}
}
