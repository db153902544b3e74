/*
 * Turns gestures on a HorizontalListView into changes of its state: scrolls add to scrollOffset
 * and request layout, flings are handed to the view's fling, and taps and long presses are matched
 * to a child by screen position and reported with its adapter position. The scroll listener hears
 * the fling and touch-scroll states with a null view argument.
 */
package com.brinotro.xdd.yuan.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;

/**
 * We use <code>GestureDetector.SimpleOnGestureListener</code> to recieve onTouched, fling, scroll and other actions 
 */
final class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final HorizontalListView listView;
	
	HorizontalListGestureListener(HorizontalListView listView) {
		super();
		this.listView = listView;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return listView.onDownTouch();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (listView.scrollListener != null) {
			listView.scrollListener.onScrollStateChanged(null, OnScrollListener.SCROLL_STATE_FLING);
		}
		return listView.fling(velocityX);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		synchronized(listView) {
			// A drag to the left gives a positive distanceX and increases scrollOffset; the update
			// holds the list view's lock, as rebuild in the data observer does.
			listView.scrollOffset += (int) distanceX;
		}
		if (listView.scrollListener != null) {
			listView.scrollListener.onScrollStateChanged(null, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		listView.requestLayout();
		return true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// dispatch click event
		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		// Child i maps to adapter position leftIndex + 1 + i, so with leftIndex 3 the first
		// visible child is item 4.
		int count = listView.getChildCount();
		for (int i=0;i<count;i++) {
			View v = listView.getChildAt(i);
			if (isPointInView(v, x, y)) {
				if (listView.onItemClickListener != null) {
					listView.onItemClickListener.onItemClick(listView, v, listView.leftIndex + 1 + i , listView.adapter.getItemId(listView.leftIndex + 1 + i));
				}
				if (listView.onItemSelectedListener != null) {
					listView.onItemSelectedListener.onItemSelected(listView, v, listView.leftIndex + 1 + i, listView.adapter.getItemId(listView.leftIndex + 1 + i));
				}
				break;
			}
		}
		// Marked handled even when no child was hit.
		listView.touchHandled = true;
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		// Without a long-click listener no hit test is done.
		if (listView.onItemLongClickListener == null) {
			return;
		}
		// dispatch long click event
		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		int count = listView.getChildCount();
		for (int i=0;i<count;i++) {
			View v = listView.getChildAt(i);
			if (isPointInView(v, x, y)) {
				listView.onItemLongClickListener.onItemLongClick(listView, v, listView.leftIndex + 1 + i, listView.adapter.getItemId(i + listView.leftIndex + 1));
				break;
			}
		}
	}
	
	/**
	 * Compares raw screen coordinates with the child's on-screen bounds, edges included, so a
	 * point on a shared edge goes to the earlier child.
	 */
	private static boolean isPointInView(View v, int x, int y) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		int left = xy[0];
		int right = left + v.getWidth();
		int top = xy[1];
		int bottom = top + v.getHeight();
		return (x >= left && x <= right && y >= top && y <= bottom);
	}
	
}
