package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishSendClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishSendClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Acts only while inputState is 0 (text); clicks in the voice states are ignored.
        if (activity.inputState == 0) {
            activity.onPanelToggled(true);
        }
    }
}
