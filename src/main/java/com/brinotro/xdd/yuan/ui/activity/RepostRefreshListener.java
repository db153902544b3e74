package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class RepostRefreshListener implements View.OnClickListener {

    final RepostActivity activity;

    RepostRefreshListener(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The range is set to a specific class before the range picker opens, with no check between.
        RepostActivity.selectSpecClassRange(activity);
        RepostActivity.openRangePicker(activity);
    }
}
