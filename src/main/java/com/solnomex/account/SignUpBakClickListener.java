/*
 * Handles clicks on the legacy sign-up screen by matching the clicked view's id against its
 * buttons. Close returns to BindLoginActivity and finishes this screen, while the eye button
 * switches password masking. The code button hands off to the activity's static sendVcode and the
 * next button to its static submit. The agreement button flips the agreed flag and its drawable.
 */
package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.ml.searchview.SearchCountry;
import com.ml.utils.ResourceHelper;

final class SignUpBakClickListener implements View.OnClickListener {
	final SignUpActivity_bak activity;

	SignUpBakClickListener(SignUpActivity_bak activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == this.activity.closeButton.getId()) {
			this.activity.startActivity(new Intent(this.activity, BindLoginActivity.class));
			this.activity.finish();
		} else if (view.getId() == this.activity.passwordToggleButton.getId()) {
			// passwordVisible records which transformation is in place, and each click changes
			// both the drawable and the method so they stay in step.
			if (this.activity.passwordVisible) {
				this.activity.passwordVisible = false;
				this.activity.passwordToggleButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_mm_yc"));
				this.activity.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				return;
			}
			this.activity.passwordVisible = true;
			this.activity.passwordToggleButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_mm_xs"));
			this.activity.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else if (view.getId() == this.activity.agreementButton.getId()) {
			if (this.activity.agreed) {
				this.activity.agreed = false;
				this.activity.agreementButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_zdk_pre"));
				// When agreed is cleared, SearchCountry is opened for a result with request code 1
				// and a "type" extra of "BindUser". Setting agreed again opens nothing.
				Intent intent = new Intent(this.activity, SearchCountry.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "BindUser");
				intent.putExtras(bundle);
				this.activity.startActivityForResult(intent, 1);
				return;
			}
			this.activity.agreed = true;
			this.activity.agreementButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_zdk"));
		} else if (view.getId() == this.activity.phoneVcodeButton.getId()) {
			SignUpActivity_bak.sendVcode(this.activity);
		} else if (view.getId() == this.activity.nextStepButton.getId()) {
			SignUpActivity_bak.submit(this.activity);
		}
	}
}
