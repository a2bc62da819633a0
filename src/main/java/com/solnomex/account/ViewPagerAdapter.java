/*
 * Supplies the sign-up ViewPager from a fixed list of views. It adds a page's view to the
 * container when the pager asks for that page and removes it when the page is dropped.
 */
package com.solnomex.account;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class ViewPagerAdapter extends PagerAdapter {
	final SignUpActivity activity;
	private List pageViews;

	public ViewPagerAdapter(SignUpActivity activity, List views) {
		this.activity = activity;
		this.pageViews = views;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) this.pageViews.get(position));
	}

	@Override
	public final int getCount() {
		// The count is fixed at 2, so the list must hold at least two views or get(position)
		// throws.
		return 2;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) this.pageViews.get(position), 0);
		return this.pageViews.get(position);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough
		// here.
		return view == object;
	}
}
