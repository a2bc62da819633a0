/*
 * Pager adapter over a fixed list of prebuilt views. Creating a page adds its view to the
 * container, and destroying it removes that view. The view itself serves as the page key, and
 * isViewFromObject matches keys by identity.
 */
package com.solnomex.account;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class ForgetPassPagerAdapter extends PagerAdapter {
	ForgetPassActivity activity;
	private List views;

	public ForgetPassPagerAdapter(ForgetPassActivity activity, List views) {
		this.activity = activity;
		this.views = views;
	}

	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) this.views.get(position));
	}

	public final int getCount() {
		// The count is fixed at 2, so the list needs at least two views, or get throws
		// IndexOutOfBoundsException.
		return 2;
	}

	public final Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) this.views.get(position), 0);
		return this.views.get(position);
	}

	public final boolean isViewFromObject(View v, Object obj) {
		if (v == obj) {
			return true;
		}
		return false;
	}
}
