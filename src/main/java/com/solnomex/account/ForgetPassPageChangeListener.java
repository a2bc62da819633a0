/*
 * Restyles ForgetPassActivity's phone and email tabs when its ViewPager settles on a page; only
 * onPageSelected acts.
 */
package com.solnomex.account;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

final class ForgetPassPageChangeListener implements ViewPager.OnPageChangeListener {
	ForgetPassActivity activity;

	public ForgetPassPageChangeListener(ForgetPassActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Required by the interface; scroll progress changes nothing here.
	 */
	public final void onPageScrollStateChanged(int state) {
	}

	public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Index 1 is the email page and any other index is phone. The selected tab gets white text,
	 * the other dark blue, and the hint lines swap.
	 */
	public final void onPageSelected(int idx) {
		TextView textView;
		int color;
		if (idx == 1) {
			this.activity.accountHintLine.setVisibility(View.INVISIBLE);
			this.activity.generalHintLine.setVisibility(View.VISIBLE);
			this.activity.phoneTab.setTextColor(Color.rgb(1, 41, 103));
			textView = this.activity.emailTab;
			color = Color.rgb(255, 255, 255);
		} else {
			// Only the phone branch touches phoneEdit's focusability; moving to the email page
			// leaves it as it is.
			this.activity.phoneEdit.setFocusable(true);
			this.activity.accountHintLine.setVisibility(View.VISIBLE);
			this.activity.generalHintLine.setVisibility(View.INVISIBLE);
			this.activity.phoneTab.setTextColor(Color.rgb(255, 255, 255));
			textView = this.activity.emailTab;
			color = Color.rgb(1, 41, 103);
		}
		// Both branches recolor emailTab here, while phoneTab was already set inside the branch.
		textView.setTextColor(color);
	}
}
