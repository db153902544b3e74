package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class RepostRefreshListener implements View.OnClickListener {

    final RepostActivity activity;

    RepostRefreshListener(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // reflushRange is always called before doDraft, with no check between them.
        activity.reflushRange();
        activity.doDraft();
    }
}
