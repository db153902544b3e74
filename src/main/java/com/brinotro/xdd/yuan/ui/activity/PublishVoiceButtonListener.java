package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishVoiceButtonListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishVoiceButtonListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Switches between record states 0 and 1; clicks in any other state are ignored.
        if (activity.recordState == 0) {
            PublishActivity.access$7400(activity, 1);
        } else if (activity.recordState == 1) {
            PublishActivity.access$7400(activity, 0);
        }
    }
}
