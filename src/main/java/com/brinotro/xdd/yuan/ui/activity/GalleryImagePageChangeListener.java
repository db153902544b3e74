/*
 * Pager listener that reacts only to page selection and highlights the dot for the newly selected
 * page. The scroll and scroll-state callbacks are left empty.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.support.v4.view.ViewPager;

final class GalleryImagePageChangeListener implements ViewPager.OnPageChangeListener {

	final GalleryImageActivity activity;

	GalleryImagePageChangeListener(GalleryImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.highlightPageDot(position);
	}

}
