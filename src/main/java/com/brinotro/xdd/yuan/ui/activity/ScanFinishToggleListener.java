package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ScanFinishToggleListener implements View.OnClickListener {

    final ScanFinishConfirmActivity activity;

    ScanFinishToggleListener(ScanFinishConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends the confirmation for the uuid held by the confirm activity.
     */
    @Override
    public final void onClick(View v) {
        activity.sendConfirm();
    }
}
