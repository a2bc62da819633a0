/*
 * Routes each click on the bind-login screen to one action by comparing the clicked view's id with
 * each of the activity's buttons in turn. Some branches flip an activity flag and swap that
 * button's drawable to match. Others start another screen, and most of those also finish this one
 * so it leaves the back stack. Sign-in runs only once the terms box is checked; otherwise a
 * message with code 10 is sent to the activity's handler.
 */
package com.solnomex.account;

import android.content.Intent;
import android.graphics.Color;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ml.utils.ResourceHelper;

final class BindLoginClickListener implements View.OnClickListener {
	final BindLoginActivity activity;

	BindLoginClickListener(BindLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// enabled toggles the saved-account list. When it becomes true, scrollView is hidden. When
		// it becomes false, scrollView is shown and the rows are rebuilt.
		if (view.getId() == this.activity.rememberButton.getId()) {
			if (!this.activity.enabled) {
				this.activity.enabled = true;
				this.activity.rememberButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_zdk"));
				this.activity.scrollView.setVisibility(View.GONE);
				return;
			}
			this.activity.enabled = false;
			this.activity.rememberButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_zdk_pre"));
			this.activity.scrollView.setVisibility(View.VISIBLE);
			// queryAllUserName is called once for the emptiness test and again for the list
			// itself. With no saved names, accountLayout is left as it was.
			if (this.activity.dbHelper.queryAllUserName().length > 0) {
				String[] accountList = this.activity.dbHelper.queryAllUserName();
				// Old rows are removed first, so reopening the list does not add a second copy of
				// each name.
				this.activity.accountLayout.removeAllViews();
				for (String account : accountList) {
					TextView accountView = new TextView(this.activity);
					accountView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					accountView.setPadding(20, 0, 20, 0);
					accountView.setText(account);
					accountView.setTextColor(Color.parseColor("#ff5b5b5b"));
					accountView.setTextSize(12.0f);
					// Each row gets its own listener holding this listener and that row's account
					// name, so a tap acts on the name it shows.
					accountView.setOnClickListener(new AccountItemClickListener(this, account));
					this.activity.accountLayout.addView(accountView);
				}
			}
		} else if (view.getId() == this.activity.closeButton.getId()) {
			// Closing opens LoginActivity and finishes this screen, instead of only popping it.
			this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
			this.activity.finish();
		} else if (view.getId() == this.activity.passwordVisitButton.getId()) {
			if (this.activity.passwordVisible) {
				this.activity.passwordVisible = false;
				this.activity.passwordVisitButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_mm_yc"));
				// PasswordTransformationMethod masks the characters;
				// HideReturnsTransformationMethod in the other branch shows them as typed.
				this.activity.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				return;
			}
			this.activity.passwordVisible = true;
			this.activity.passwordVisitButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_mm_xs"));
			this.activity.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else if (view.getId() == this.activity.serviceButton.getId()) {
			this.activity.startActivity(new Intent(this.activity, ServiceActivity.class));
		} else if (view.getId() == this.activity.serviceCheckButton.getId()) {
			if (this.activity.serviceAgreed) {
				this.activity.serviceAgreed = false;
				this.activity.serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_check_nor"));
			} else {
				this.activity.serviceAgreed = true;
				this.activity.serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_check_sel"));
			}
			// commit writes the "service" choice synchronously, so it is saved before onClick
			// returns.
			this.activity.preferences.edit().putBoolean("service", this.activity.serviceAgreed).commit();
		} else if (view.getId() == this.activity.signInButton.getId()) {
			// Without agreement, signIn is never called and the service message is posted with
			// code 10 instead.
			if (this.activity.serviceAgreed) {
				this.activity.signIn();
			} else {
				this.activity.sendToHandler(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_service_message")));
			}
		} else if (view.getId() == this.activity.forgetPwButton.getId()) {
			this.activity.startActivity(new Intent(this.activity, ForgetPassActivity.class));
			this.activity.finish();
		} else if (view.getId() == this.activity.signUpButton.getId()) {
			this.activity.startActivity(new Intent(this.activity, SignUpActivity.class));
			this.activity.finish();
		}
	}
}
