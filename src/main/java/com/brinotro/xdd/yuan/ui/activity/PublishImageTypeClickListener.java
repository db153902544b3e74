package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishImageTypeClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishImageTypeClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Re-selecting range 1 does nothing; switching clears the picked students and any range map.
        if (activity.rangeType != 1) {
            activity.applyRangeType(1);
            activity.rangeStudentIds.clear();
            if (activity.rangeIdMap != null) {
                activity.rangeIdMap.clear();
                activity.rangeIdMap = null;
            }
            // Reads rangeType after applyRangeType ran with 1, so it uses whatever value that call left.
            activity.refreshRangeText(activity.rangeType);
        }
    }
}
