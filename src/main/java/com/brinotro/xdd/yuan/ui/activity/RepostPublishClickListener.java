package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class RepostPublishClickListener implements View.OnClickListener {

    final RepostActivity activity;

    RepostPublishClickListener(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Profiles allowed to publish to the whole scope skip the range permission check and go
        // straight to the draft.
        if (activity.profile.canPublishWholeScopeNote()) {
            activity.doDraft();
        } else {
            activity.checkRangeAuth();
        }
    }
}
