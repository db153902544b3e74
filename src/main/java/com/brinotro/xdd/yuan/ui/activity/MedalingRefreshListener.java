/*
 * Pull-to-refresh hooks for the medaling list. Pulling down asks for entries newer than the first
 * row's create time. Load more asks for older entries.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.Medaling;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class MedalingRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final MedalingActivity activity;

    MedalingRefreshListener(MedalingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        // The value stays -1 when the list is empty, so loadNewer gets no anchor. Otherwise row 0
        // supplies the anchor time in milliseconds.
        long latestCreate = -1;
        if (activity.adapter.getCount() > 0) {
            Medaling medaling = activity.adapter.getMedalingAt(0);
            latestCreate = medaling.createAt.getTimeInMillis();
        }
        activity.loadNewer(latestCreate);
    }

    @Override
    public final void onLoadMore() {
        activity.loadOlder();
    }
    
}
