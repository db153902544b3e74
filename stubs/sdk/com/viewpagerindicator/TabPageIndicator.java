/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator.TabPageIndicator),
 * served only as an apklib that lacks the a(int, boolean) the app calls. A row of tabs titled with
 * the adapter's page titles: a tap switches the pager to that page, the tab of the current page is
 * marked and underlined, and a(position, true) puts a dot on a tab.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds one equally weighted tab per adapter page when a pager is bound, and setCurrentItem keeps
 * the selected tab, the pager's page and the underline in step. Unlike the library, it reads no
 * style attributes and draws its own fixed colors and underline.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF808080;
    private static final int SELECTED_COLOR = 0xFF2E7D32;
    private static final int MARK_COLOR = 0xFFE53935;

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };
    private ViewPager viewPager;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        linePaint.setColor(SELECTED_COLOR);
    }

    /**
     * The library throws IllegalStateException for a pager without an adapter. Here such a pager
     * just yields no tabs.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            tabLayout.addView(newTab(i, title != null ? title : ""),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(pager.getCurrentItem());
    }

    /** Marks the tab at position with a dot, or clears its mark. */
    public void a(int position, boolean marked) {
        if (position < 0 || position >= tabLayout.getChildCount()) {
            return;
        }
        TextView tab = (TextView) tabLayout.getChildAt(position);
        GradientDrawable dot = null;
        if (marked) {
            int size = dp(8);
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(MARK_COLOR);
            dot.setSize(size, size);
        }
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
    }

    /**
     * The library throws IllegalStateException when no pager is bound. This stub then only marks
     * the tab and draws its underline.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        selectedIndex = item;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == item);
        }
        final View tab = tabLayout.getChildAt(item);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab != null) {
            int left = tabLayout.getLeft() + tab.getLeft();
            canvas.drawRect(left, getHeight() - dp(3), left + tab.getWidth(), getHeight(), linePaint);
        }
    }

    private TextView newTab(final int index, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
                new int[] { SELECTED_COLOR, TEXT_COLOR }));
        tab.setPadding(dp(12), dp(10), dp(12), dp(10));
        tab.setCompoundDrawablePadding(dp(4));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(index);
            }
        });
        return tab;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
