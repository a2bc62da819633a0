/*
 * One instance per saved account, made by BindLoginClickListener; it reaches the activity through
 * that listener.
 */
package com.solnomex.account;

import android.view.View;

import com.ml.utils.ResourceHelper;

/**
 * A row of the saved-account list: fills in its name and saved password, and closes the list.
 */
final class AccountItemClickListener implements View.OnClickListener {
	final BindLoginClickListener parent;
	private final String account;

	AccountItemClickListener(BindLoginClickListener parent, String account) {
		this.parent = parent;
		this.account = account;
	}

	@Override
	public final void onClick(View view) {
		BindLoginActivity activity = this.parent.activity;
		activity.usernameEdit.setText(this.account);
		// Empty text when the account has no remembered password, since queryPasswordByName
		// returns "".
		activity.passwordEdit.setText(activity.dbHelper.queryPasswordByName(this.account));
		activity.enabled = true;
		activity.rememberButton.setBackgroundResource(ResourceHelper.getIdentifier(activity, "R.drawable.hw_yy_bind_zdk"));
		// Hiding the scroll view closes the account list after the pick.
		activity.scrollView.setVisibility(View.GONE);
	}
}
