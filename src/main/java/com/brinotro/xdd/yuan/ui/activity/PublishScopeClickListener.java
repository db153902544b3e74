/*
 * Picks which range chooser opens. A profile allowed to publish to the whole scope gets
 * openRangeChooser, and any other profile gets the class-level chooser.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishScopeClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishScopeClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        if (activity.profile.canPublishWholeScopeNote()) {
            activity.openRangeChooser();
        } else {
            activity.openClassRangeChooser();
        }
    }
}
