package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishSendClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishSendClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Acts only while recordState is 0; clicks in other record states are ignored.
        if (activity.recordState == 0) {
            activity.setPanelVisible(true);
        }
    }
}
