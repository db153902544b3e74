package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens UserTimelineActivity for the profiled user and carries the pending title across.
 */
final class UserProfileTimelineClickListener implements View.OnClickListener {
    final UserProfileActivity activity;

    UserProfileTimelineClickListener(UserProfileActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, UserTimelineActivity.class);
        intent.putExtra("userprofile_timeline", true);
        // activity.user must already be loaded when this is clicked, or this line throws.
        intent.putExtra("com.brinotro.xdd.yuan.String", activity.user.id);
        activity.startWithTitle(intent, activity.pendingTitle);
    }
}
