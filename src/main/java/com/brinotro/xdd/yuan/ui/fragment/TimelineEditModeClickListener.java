/*
 * A click shows the progress bar and hides the second tap-to-refresh tip before calling refresh,
 * so loading is visible while the timeline reloads.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class TimelineEditModeClickListener implements View.OnClickListener {

    TimelineEditModeClickListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.tapRefreshTip2.setVisibility(View.GONE);
        fragment.refresh();
    }

    private final TimelineFragment fragment;
}
