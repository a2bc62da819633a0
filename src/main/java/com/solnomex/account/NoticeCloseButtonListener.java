/*
 * Closes the notice screen. It saves "close" under the HwNoticeActivity key in the shared
 * preferences and finishes the activity. If openLogin was "true", it first clears that flag and
 * starts MelreDorUser login.
 */
package com.solnomex.account;

import android.view.View;

import com.melredor.MelreDorUser;

final class NoticeCloseButtonListener implements View.OnClickListener {
	HwNoticeActivity activity;

	NoticeCloseButtonListener(HwNoticeActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		HwNoticeActivity.preferences.edit()
		.putString("HwNoticeActivity", "close")
		.commit();
		
		if(HwNoticeActivity.preferences.getString("openLogin", "").equals("true")){
			// The flag is cleared before the login call, so a later close does not start login a
			// second time.
			HwNoticeActivity.preferences.edit()
			.putString("openLogin", "")
			.commit();
			
			MelreDorUser.getInstance().login();
		}
	
		this.activity.finish();
	}
}
