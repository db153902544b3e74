package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its items out in one row and scrolls sideways. Only the items on screen are
 * children; items that scroll off are kept for reuse as convert views. HorizontalListGestureListener
 * turns touches into scrolls, flings, clicks and long clicks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    ListAdapter adapter;
    /** Adapter position just left of the first child; -1 when the first child is item 0. */
    int leftIndex = -1;
    /** Adapter position of the next item to add on the right. */
    private int rightIndex = 0;
    /** Scroll offset the children are laid out for. */
    private int currentX;
    /** Scroll offset wanted by the last scroll or fling; the next layout moves to it. */
    int scrollOffset;
    private int maxX = Integer.MAX_VALUE;
    /** Left edge of the first child relative to the view. */
    private int displayOffset = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private final Queue<View> removedViews = new LinkedList<View>();
    private boolean dataChanged = false;
    /** A touch ended; the idle state is reported once the row has come to rest. */
    private boolean idlePending = false;
    boolean touchHandled;
    /**
     * Set when the row has moved since the last idle report, cleared after it: the scroll
     * listener loads what came into view only then.
     */
    public boolean canLoadMore = false;

    AdapterView.OnItemClickListener onItemClickListener;
    AdapterView.OnItemSelectedListener onItemSelectedListener;
    AdapterView.OnItemLongClickListener onItemLongClickListener;
    AbsListView.OnScrollListener scrollListener;

    private final DataSetObserver dataObserver = new HorizontalListDataObserver(this);

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new HorizontalListGestureListener(this));
    }

    private synchronized void resetState() {
        leftIndex = -1;
        rightIndex = 0;
        displayOffset = 0;
        currentX = 0;
        scrollOffset = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
    }

    /** The data changed: the next layout rebuilds the children at the current scroll offset. */
    final void rebuild() {
        dataChanged = true;
    }

    /** The data is gone: back to the start with no children. */
    final synchronized void reset() {
        resetState();
        removeAllViewsInLayout();
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** The view argument of the listener's calls is always null. */
    public final void setScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        removedViews.clear();
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // The row has no selection.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // The row has no selection.
    }

    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // A fixed size from the item's layout params is kept; otherwise the item may take up to
        // the row's size, and MATCH_PARENT height fills the row.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec;
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Children are rebuilt from position 0 and scrolled back to where they were.
            int oldX = currentX;
            resetState();
            removeAllViewsInLayout();
            scrollOffset = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
        }
        if (scrollOffset <= 0) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        if (scrollOffset >= maxX) {
            scrollOffset = maxX;
            scroller.forceFinished(true);
        }
        // dx > 0 moves the items right, i.e. scrolls back towards the first item.
        int dx = currentX - scrollOffset;
        if (dx != 0) {
            canLoadMore = true;
        }
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // A rebuild fills from item 0; the items that ended up off screen go back to the queue.
        removeNonVisibleItems(0);
        currentX = scrollOffset;

        if (scrollListener != null) {
            scrollListener.onScroll(null, leftIndex + 1, getChildCount(), adapter.getCount());
        }
        if (!scroller.isFinished()) {
            post(new HorizontalListLayoutRunnable(this));
        } else if (idlePending) {
            idlePending = false;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            canLoadMore = false;
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return leftIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return rightIndex - 1;
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        while (rightEdge + dx < getWidth() && rightIndex < adapter.getCount()) {
            View child = adapter.getView(rightIndex, removedViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // The furthest scroll is known once the last item is placed: its right edge meets
            // the view's right edge.
            if (rightIndex == adapter.getCount() - 1) {
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && leftIndex >= 0) {
            View child = adapter.getView(leftIndex, removedViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViews.offer(child);
            removeViewInLayout(child);
            leftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViews.offer(child);
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchHandled = false;
            idlePending = false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        // Once the finger lifts, the next layout that finds no fling running reports the idle
        // state.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            idlePending = true;
            requestLayout();
        }
        return handled || touchHandled;
    }

    /** A touch stops any fling in progress. */
    final boolean onDownTouch() {
        scroller.forceFinished(true);
        return true;
    }

    final boolean fling(float velocityX) {
        synchronized (this) {
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();
        return true;
    }
}
