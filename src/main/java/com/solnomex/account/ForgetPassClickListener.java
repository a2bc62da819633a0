/*
 * Handles every click on the forgot-password screen by comparing the clicked view's id with the
 * activity's widgets. The tab clicks switch the ViewPager to page 0 or 1, except while a code
 * countdown runs. The close click opens BindLoginActivity and finishes this screen. The toggle
 * flips xlkChecked. The code and next buttons set accountType and call ForgetPassActivity's static
 * requestVcode or verifyCode.
 */
package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ml.searchview.SearchCountry;
import com.ml.utils.ResourceHelper;

final class ForgetPassClickListener implements View.OnClickListener {
	ForgetPassActivity activity;

	ForgetPassClickListener(ForgetPassActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		if (v.getId() == this.activity.phoneTab.getId()) {
			// While vcodeCounting is true the tab click is ignored, so the page cannot change
			// during a countdown.
			if (this.activity.vcodeCounting) {
				return;
			}
			this.activity.viewPager.setCurrentItem(0);
		} else if (v.getId() == this.activity.emailTab.getId()) {
			if (this.activity.vcodeCounting) {
				return;
			}
			this.activity.viewPager.setCurrentItem(1);
		} else if (v.getId() == this.activity.closeButton.getId()) {
			Intent intent = new Intent(activity, BindLoginActivity.class);
			activity.startActivity(intent); 
			activity.finish();
		} else if (v.getId() == this.activity.toggleButton.getId()) {
			// Only the change from checked to unchecked opens SearchCountry, with request code 1
			// and type "Forget"; checking it again only swaps the drawable.
			if(this.activity.xlkChecked){
				this.activity.xlkChecked = false;
				this.activity.toggleButton.setBackgroundResource(ResourceHelper.getIdentifier(activity, "R.drawable.hw_yy_bind_zdk_pre"));
				
				Intent it = new Intent(this.activity, SearchCountry.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "Forget");
				it.putExtras(bundle);
				this.activity.startActivityForResult(it, 1);
			}else{
				this.activity.xlkChecked = true;
				this.activity.toggleButton.setBackgroundResource(ResourceHelper.getIdentifier(activity, "R.drawable.hw_yy_bind_zdk"));
			}

		} else {
			// A view that matches none of the ids does nothing.
			if (v.getId() == this.activity.phoneVcodeButton.getId()) {
				this.activity.accountType = 1;
				ForgetPassActivity.requestVcode(this.activity);
			} else if (v.getId() == this.activity.phoneNextButton.getId()) {
				// accountType is whichever code button was pressed last, not the page shown; if no
				// code button was pressed, the field keeps its earlier value.
				ForgetPassActivity.verifyCode(this.activity, this.activity.accountType);
			} else if (v.getId() == this.activity.emailVcodeButton.getId()) {
				this.activity.accountType = 2;
				ForgetPassActivity.requestVcode(this.activity);
			} else if (v.getId() == this.activity.emailNextButton.getId()) {
				ForgetPassActivity.verifyCode(this.activity, this.activity.accountType);
			}
		}
	}
}
