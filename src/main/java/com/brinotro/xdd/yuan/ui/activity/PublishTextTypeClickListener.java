package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishTextTypeClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishTextTypeClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Re-selecting range 2 does nothing; switching clears the picked students and any range map.
        if (activity.rangeType != 2) {
            activity.applyRangeType(2);
            activity.rangeStudentIds.clear();
            if (activity.rangeIdMap != null) {
                activity.rangeIdMap.clear();
                activity.rangeIdMap = null;
            }
            // Reads rangeType after applyRangeType ran with 2, so it uses whatever value that call left.
            activity.refreshRangeText(activity.rangeType);
        }
    }
}
