/*
 * Lays children out in a fixed grid whose column and row counts come from setColumns and setRows,
 * filling it row by row with a pixel spacing between cells. onMeasure splits the padded content
 * area evenly into cells and gives every child that cell size, and onLayout then places child i
 * from its index alone. onInterceptTouchEvent records where a touch went down so that
 * dispatchSetPressed can pass the pressed state only to the child under that point. Both counts
 * must be set to nonzero values before the first measure pass.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinotro.xdd.yuan.R;

public class ExpressionLayout extends ViewGroup {

	private int columns;
	private int rows;
	/**
	 * Gap in pixels between neighbouring cells; the one-argument constructor leaves it at 0.
	 */
	private int spacing;

	public ExpressionLayout(Context context) {
		super(context);

	}

	public ExpressionLayout(Context context, AttributeSet attrs) {

		super(context, attrs);

		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.i);
		// Read from index 0 of the styled attributes, defaulting to 10 pixels when absent.
		spacing = tArray.getDimensionPixelSize(0, 10);

		tArray.recycle();

	}

	/**
	 * 
	 * 设置列数
	 * 
	 * @param columns
	 *            列数
	 */
	public final void setColumns(int columns) {

		this.columns = columns;
	}

	/**
	 * 
	 * 设置行数
	 * 
	 * @param rows
	 *            行数
	 */
	public final void setRows(int rows) {

		this.rows = rows;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);

		int w = width - getPaddingLeft() - getPaddingRight();
		int h = height - getPaddingTop() - getPaddingBottom();

		// Integer division: 300 px of content over 7 columns gives 42 px cells and leaves 6 px
		// unused; a count of zero throws ArithmeticException.
		int itemWidth = w / columns;
		int itemHeight = h / rows;

		int childrenCount = getChildCount();

		for (int i = 0; i < childrenCount; i++) {
			// Mode 0 is MeasureSpec.UNSPECIFIED, so the cell size reaches each child as a hint
			// rather than a bound.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth, 0),
					MeasureSpec.makeMeasureSpec(itemHeight, 0));
		}

		setMeasuredDimension(width, height);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int column = columns;

		int curX = 0;// 当前行中的最左坐标
		int curY = 0;// 当前列中的最上坐标

		int paddingLeft = getPaddingLeft();

		int paddingTop = getPaddingTop();

		int childrenCount = getChildCount();

		for (int i = 0; i < childrenCount; i++) {

			View child = getChildAt(i);

			// A skipped child still counts toward i, so its cell stays empty instead of the later
			// children shifting back.
			if (child.getVisibility() == View.GONE) {
				continue;

			}

			// Here rowId is the position within a row and columnId the row number; with 7 columns
			// child 9 gets rowId 2 and columnId 1, so x = paddingLeft + 2 × width + 2 × spacing.
			int rowId = i % column;

			int columnId = i / column;

			curX = paddingLeft + rowId * child.getMeasuredWidth() + (
			// 判断是否为第一列

			rowId == 0 ? 0 : rowId * spacing);

			curY = paddingTop + columnId * child.getMeasuredHeight() + (
			// 判断是否为第一行

			columnId == 0 ? 0 : columnId * spacing);

			child.layout(curX, curY, (curX + child.getMeasuredWidth()), (curY + child
					.getMeasuredHeight()));

		}

	}

	private float downX;
	private float downY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();

			break;

		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);

	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {

		int counts = getChildCount();

		for (int i = 0; i < counts; i++) {

			View child = getChildAt(i);

			int[] location = new int[2];

			child.getLocationOnScreen(location);

			// Bounds are compared in screen coordinates because downX and downY come from getRawX
			// and getRawY; a point exactly on an edge matches no child.
			if (location[0] < downX && downX < location[0] + child.getWidth()
					&& location[1] < downY
					&& downY < location[1] + child.getHeight()) {
				child.setPressed(pressed);
			}
		}
	}

}
