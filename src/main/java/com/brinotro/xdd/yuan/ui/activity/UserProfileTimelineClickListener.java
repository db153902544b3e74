/*
 * Opens UserTimelineActivity for the profile's user, marked with the userprofile_timeline extra
 * and started with the pending title.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class UserProfileTimelineClickListener implements View.OnClickListener {
    final UserProfileActivity activity;

    UserProfileTimelineClickListener(UserProfileActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        // Nothing to open until activity.user is loaded.
        if (activity.user == null) {
            return;
        }
        // The user id is passed under the general String extra key, the same key the avatar
        // listener uses for the icon.
        Intent intent = new Intent(activity, UserTimelineActivity.class);
        intent.putExtra("userprofile_timeline", true);
        intent.putExtra("com.brinotro.xdd.yuan.String", activity.user.id);
        activity.startWithTitle(intent, activity.pendingTitle);
    }
}
