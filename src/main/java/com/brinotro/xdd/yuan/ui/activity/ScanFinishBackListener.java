package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ScanFinishBackListener implements View.OnClickListener {

    final ScanFinishConfirmActivity activity;

    ScanFinishBackListener(ScanFinishConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * The cancel button sends the cancel request for the uuid, like the back key.
     */
    @Override
    public final void onClick(View v) {
        activity.startRequest(activity.uuid);
    }
}
