package com.brinotro.xdd.yuan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A changed profile may change the role, so the publish tab is shown or disabled again.
 */
final class ProfileUpdateReceiver extends BroadcastReceiver {

    final HomeActivity activity;

    ProfileUpdateReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updatePublishVisibility();
    }
}
