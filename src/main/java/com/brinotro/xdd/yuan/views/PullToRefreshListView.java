/*
 * A ListView with a pull-down header that starts a refresh and a pull-up footer that starts
 * loading more. As the finger drags at either end, onTouchEvent grows the header's visible height
 * or the footer's bottom margin. On release it calls onRefresh or onLoadMore on the
 * PullToRefreshListener if the pull passed its threshold. A Scroller then animates the height or
 * margin back, and computeScroll applies each step. The list registers itself as its own scroll
 * listener to learn the item count, and it forwards each scroll callback to the listener given to
 * setOnScrollListener.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.Logger;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private PullToRefreshListViewHeader header;
	RelativeLayout headerContent;

	private PullToRefreshListViewFooter footer;
	private RelativeLayout footerContent;

	/**
	 * Threshold for the header. If released beyond it, a refresh starts, and while refreshing the
	 * header settles back to this height.
	 */
	int headerHeight;
	/**
	 * -1 means no gesture is being tracked. It is reset on ACTION_UP and ACTION_CANCEL.
	 */
	private float lastY = -1;

	private Scroller scroller;
	private OnScrollListener scrollListener;

	private boolean pullRefreshEnabled = true;

	public PullToRefreshListener onRefreshListener;

	private boolean refreshing = false;

	private boolean loadMoreEnabled = false;

	private boolean loadingMore;

	private boolean footerHidden = false;

	private boolean footerAdded = false;

	/**
	 * Includes the header and footer rows, so totalItemCount - 1 is the footer row.
	 */
	private int totalItemCount;

	// 0: header scrolls back, 1: footer scrolls back
	private int scrollTarget;

	private boolean  reachedEnd;

	// 0: none, 1: pulling the header, 2: pulling the footer
	private int pullState = 0;


	public PullToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The superclass method is called because this class's setOnScrollListener only stores the
		// client listener.
		super.setOnScrollListener(this);

		header = new PullToRefreshListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(R.id.refresh_header_content);
		addHeaderView(header);
		footer = new PullToRefreshListViewFooter(context);
		footerContent = (RelativeLayout) footer.findViewById(R.id.refresh_footer_content);
		header.getViewTreeObserver().addOnGlobalLayoutListener(new PullToRefreshLayoutListener(this));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, on the first setAdapter call, before the adapter is handed to
		// ListView.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public final void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
		if (!pullRefreshEnabled) {
			// INVISIBLE keeps the header's space, while the footer uses GONE and collapses.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public final void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		if (!loadMoreEnabled) {
			footerContent.setVisibility(View.GONE);
			footer.setOnClickListener(null);
		} else {
			// Enabling clears any pending load and returns the footer to its normal label.
			loadingMore = false;
			if (footerHidden) {
				footerContent.setVisibility(View.INVISIBLE);
			} else {
				footerContent.setVisibility(View.VISIBLE);
			}
			footer.setState(0);
			footer.setOnClickListener(new PullToRefreshClickListener(this));
		}
	}

	public final void setHeaderText(String state1, String state2, String state3) {
		header.setLabels(state1, state2, state3);
	}

	public final void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// Because refreshing is now false, resetHeader animates the header down to zero
			// height.
			resetHeader();
		}
	}

	public final void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footer.setState(0);
		}
	}

	private void notifyScrollListener() {
		if (scrollListener instanceof OnPullScrollListener) {
			OnScrollListener listener = scrollListener;
		}
	}


	private void resetHeader() {
		int visibleHeight = header.getVisibleHeight();
		if (visibleHeight == 0) {
			return;
		}
		// A refreshing header that is already at or under the threshold stays where it is.
		if (refreshing && visibleHeight <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && visibleHeight > headerHeight) {
			finalHeight = headerHeight;
		}


		scrollTarget = 0;
		// Example: with a visible height of 300, a threshold of 120 and a refresh running, it
		// scrolls by -180 to 120 over 400 ms. Without a refresh, it scrolls to 0.
		scroller.startScroll(0, visibleHeight , 0, finalHeight - visibleHeight, 400);
		invalidate();
	}

	final void startLoadMore() {
		loadingMore = true;
		footer.setState(2);
		if (onRefreshListener != null) {
			onRefreshListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose ACTION_DOWN never reached this view.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pullState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Also runs when the header is open and the finger moves up, so the header shrinks
				// before the list scrolls.
				if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || deltaY > 0)) {
					// Drag resistance: a 90px finger move changes the height by 50px.
					float newHeight = deltaY / 1.8f;
					header.setVisibleHeight((int) newHeight + header.getVisibleHeight());

					if (pullRefreshEnabled && !refreshing) {
						// 1: release to refresh, 0: normal
						if (header.getVisibleHeight() > headerHeight) {
							header.setState(1);
						} else {
							header.setState(0);
						}
					}

					// Keeps the first row pinned while the header height changes.
					setSelection(0);
					notifyScrollListener();

					pullState = 1;

				} else if (getLastVisiblePosition() == totalItemCount - 1
						&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
					float newHeight = -deltaY / 1.8f;
					int footerMargin = (int) newHeight + footer.getBottomMargin();
					if (loadMoreEnabled && !loadingMore) {
						// Past 50px the footer shows its release label; the same 50px decides on
						// release.
						if (footerMargin > 50) {
							footer.setState(1);
						} else {
							footer.setState(0);
						}
					}
					// The footer ignores negative margins, so pushing back stops once the margin
					// would go below zero.
					footer.setBottomMargin(footerMargin);

					setSelection(totalItemCount - 1);
					pullState = 2;

				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				lastY = -1;
				// pullState makes the release act only on the end that this gesture pulled.
				if (getFirstVisiblePosition() == 0 && pullState == 1) {
					if (pullRefreshEnabled && !refreshing && header.getVisibleHeight() > headerHeight) {
						refreshing = true;
						// refreshing
						header.setState(2);
						if (onRefreshListener != null) {
							onRefreshListener.onRefresh();
						}
						Logger.error("onTouchEvent", "getFirstVisiblePosition() == 0");

					}
					resetHeader();
				} else if (getLastVisiblePosition() == totalItemCount - 1 && pullState == 2){
					if (loadMoreEnabled && !loadingMore && footer.getBottomMargin() > 50) {
						startLoadMore();
					}else{
						Logger.error("onTouchEvent", "getLastVisiblePosition() == mTotalItemCount - 1");
					}
					int bottomMargin = footer.getBottomMargin();
					// The margin animates back to zero whether or not loading started.
					if (bottomMargin > 0) {
						scrollTarget = 1;
						scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
						invalidate();
					}
				}
				pullState = 0;
				break;
			default:
				break;
		}
		// The event always reaches ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame copies the current value and requests another
		// frame.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();


		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starting a new drag clears the end-of-list mark that onScroll sets.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			reachedEnd = false;
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			reachedEnd = true;
		}
	}

	public interface PullToRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface OnPullScrollListener extends OnScrollListener {
	}
}
