package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class RepostPublishClickListener implements View.OnClickListener {

    final RepostActivity activity;

    RepostPublishClickListener(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Profiles allowed to publish to the whole scope pick their range here; others pick the
        // students of the chosen class.
        if (activity.profile.canPublishWholeScopeNote()) {
            RepostActivity.openRangePicker(activity);
        } else {
            RepostActivity.openTargetPicker(activity);
        }
    }
}
