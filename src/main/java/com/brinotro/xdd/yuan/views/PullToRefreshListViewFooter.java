/*
 * The footer row of the pull-to-refresh list. It inflates a layout that holds a hint label and a
 * progress indicator, and switches between them by state. It also exposes the bottom margin of its
 * content view, which the list grows as the user pulls past the last item.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

public class PullToRefreshListViewFooter extends LinearLayout {
    private Context context;

    private View contentView;
    private View progressBar;
    private TextView hintTextView;
    private String normalHint;

    public PullToRefreshListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /** 0: normal, 1: release to load, 2: loading. */
    public final void setState(int state) {
        // Both indicators are hidden first, so each state shows exactly one of them.
        hintTextView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintTextView.setVisibility(View.INVISIBLE);
        if (state == 1) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(R.string.refresh_release_label);
        } else if (state == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Any value other than 1 or 2, including 0, shows the normal hint.
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(normalHint);
        }
    }

    public final void setBottomMargin(int height) {
        // Negative heights are ignored, so a pull back past zero leaves the last margin in place.
        if (height < 0)
            return;
        // The cast assumes that the content view's parent in the inflated layout is a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView
                .getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public final int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    private void initView(Context context) {
        this.context = context;
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(
                this.context).inflate(R.layout.pull_to_refresh_listview_footer, null);
        addView(moreView);
        // The layout was inflated without a parent, so its size is set here to fill the footer's
        // width.
        moreView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        normalHint = context.getResources().getString(
                R.string.refresh_footer_more);
        contentView = moreView.findViewById(R.id.refresh_footer_content);
        progressBar = moreView.findViewById(R.id.refresh_footer_progressbar);
        hintTextView = (TextView)moreView
                .findViewById(R.id.refresh_footer_hint_textview);
    }
}
