/*
 * Arranges children in rows left to right, wrapping when the next child would cross the right
 * padding, with 10-pixel gaps between children and rows. onMeasure sums each row's tallest child
 * plus gaps into the height; onLayout places children by the same rule from their measured sizes.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WrapViewsLayout extends ViewGroup {

    private final int horizontalSpacing = 10;

    private final int verticalSpacing = 10;

    public WrapViewsLayout(Context context) {
        super(context);
    }

    public WrapViewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapViewsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutTop = getPaddingTop();
        int layoutLeft= getPaddingLeft();
        int count = getChildCount();
        int parentWidth = getWidth();
        int x = layoutLeft;
        int y = layoutTop;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // Example: width 300, no padding, children 120 wide: x is 0, then 130; the third would
            // end at 380, so it starts a new row.
            if (x + childWidth > parentWidth - getPaddingRight()) {
                x = layoutLeft;
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }

            child.layout(x, y, x + childWidth, y + childHeight);
            // Keeping the row's tallest child lets the next row clear all of this one.
            rowHeight = Math.max(rowHeight, childHeight);

            x += childWidth + horizontalSpacing;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int childWidth = 0;
        int childHeight = 0;
        int totalHeight = 0;
        int selfWidth = getPaddingLeft() + getPaddingRight();

        int maxChildHeight = 0;
        int maxSelfWidth = MeasureSpec.getSize(widthMeasureSpec);
        //计算各行的高度  因为一行中可能有高有低的子项，所以设置maxChildHeight来获取一行中最高项的高度值。
        boolean isFirst = true;// 是否仍在第一行
        

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Height spec 0 is UNSPECIFIED, so children take their natural height; width is capped
            // at this layout's spec size.
            child.measure(MeasureSpec.makeMeasureSpec(maxSelfWidth,
                    MeasureSpec.AT_MOST), 0);
            //取得子项的宽度和高度(测量值)
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            //仍在第一行时，总高度为上下内边距加上该行最高子项的高度
            if (isFirst) {
                totalHeight = getPaddingTop() + maxChildHeight + getPaddingBottom();
            }

            // Counts both paddings, matching onLayout's right-padding test.
            if (selfWidth + childWidth > maxSelfWidth) {// 超出宽度则换行，叠加新行的高度
                selfWidth = getPaddingLeft() + getPaddingRight();
                totalHeight += verticalSpacing;
                isFirst = false;//换行后不再是第一行
                maxChildHeight = 0;
            }

            // Only the excess over the row's tallest child so far is added; heights 40 then 60 add
            // 40, then 20.
            if (childHeight > maxChildHeight) {
                totalHeight += childHeight - maxChildHeight;
                maxChildHeight = childHeight;
            }
            //累加子项的宽度和水平间距
            selfWidth += childWidth + horizontalSpacing;
        }//for end

        // Width is the spec size whatever the content.
        setMeasuredDimension(maxSelfWidth, totalHeight);
    }
}
