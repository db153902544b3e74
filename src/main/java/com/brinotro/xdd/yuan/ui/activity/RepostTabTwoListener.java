/*
 * If type 2 is not already selected, switches the repost range to type 2, clears the chosen
 * student ids and the range id map, and then refreshes the range view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class RepostTabTwoListener implements View.OnClickListener {

    final RepostActivity activity;

    RepostTabTwoListener(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Clicking the tab that is already selected does nothing, so the current choices are kept.
        if (activity.rangeType != 2) {
            RepostActivity.selectMasterRange(activity, 2);
            activity.rangeStudentIds.clear();
            if (activity.rangeIdMap != null) {
                activity.rangeIdMap.clear();
                RepostActivity.clearRangeIdMap(activity);
            }
            RepostActivity.refreshRange(activity, activity.rangeType);
        }
    }
}
