package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ScanFinishBackListener implements View.OnClickListener {

    final ScanFinishConfirmActivity activity;

    ScanFinishBackListener(ScanFinishConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * The back button runs takeBackResp rather than finishing directly.
     */
    @Override
    public final void onClick(View v) {
        activity.takeBackResp();
    }
}
