/*
 * Keeps SignUpActivity's two tab labels and its two hint lines in step with the ViewPager's
 * selected page. Only page selection changes anything; both scroll callbacks do nothing.
 */
package com.solnomex.account;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final SignUpActivity activity;

	public TabPageChangeListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int pageIndex) {
		// On page 1 the phone tab turns dark blue and the email tab white. Any other index, 0
		// included, reverses the colors, swaps which hint line shows and makes the phone field
		// focusable.
		if (pageIndex == 1) {
			// The hidden line keeps its space, so the layout does not shift.
			this.activity.accountHintLine.setVisibility(View.INVISIBLE);
			this.activity.generalHintLine.setVisibility(View.VISIBLE);
			this.activity.phoneTab.setTextColor(Color.rgb(1, 41, 103));
			this.activity.emailTab.setTextColor(Color.rgb(255, 255, 255));
			return;
		}
		this.activity.phoneNumField.setFocusable(true);
		this.activity.accountHintLine.setVisibility(View.VISIBLE);
		this.activity.generalHintLine.setVisibility(View.INVISIBLE);
		this.activity.phoneTab.setTextColor(Color.rgb(255, 255, 255));
		this.activity.emailTab.setTextColor(Color.rgb(1, 41, 103));
	}
}
