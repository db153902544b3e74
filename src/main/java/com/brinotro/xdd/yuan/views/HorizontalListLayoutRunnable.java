/*
 * Runnable whose only effect is a layout request on the HorizontalListView it was built with.
 */
package com.brinotro.xdd.yuan.views;

final class HorizontalListLayoutRunnable implements Runnable {
	
	final HorizontalListView listView;
	
	HorizontalListLayoutRunnable(HorizontalListView listView) {
		this.listView = listView;
	}
	
	public void run() {
		listView.requestLayout();
	}
	
}
