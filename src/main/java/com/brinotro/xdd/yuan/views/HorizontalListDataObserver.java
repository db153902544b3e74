/*
 * Keeps a HorizontalListView in step with its adapter: a change rebuilds it while holding the
 * view's monitor, the same lock the gesture listener takes for scrollOffset, and invalidation
 * resets it; both then redraw and request a new layout.
 */
package com.brinotro.xdd.yuan.views;

import android.database.DataSetObserver;

final class HorizontalListDataObserver extends DataSetObserver {
	
	final HorizontalListView listView;
	
	HorizontalListDataObserver(HorizontalListView listView) {
		super();
		this.listView = listView;
	}
	
	@Override
	public void onChanged() {
		synchronized (listView) {
			listView.rebuild();
		}
		listView.invalidate();
		listView.requestLayout();
	}
	
	@Override
	public void onInvalidated() {
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}
}
