package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageRefreshListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageRefreshListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the chat settings on every click, with no guard against repeats.
     */
    @Override
    public final void onClick(View v) {
        activity.openChatSetting();
    }
}
