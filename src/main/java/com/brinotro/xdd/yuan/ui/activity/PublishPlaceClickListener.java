/*
 * Starts PublishPlaceActivity for result with request code 12, passing the pending title and title
 * picture id through startForResultWithTitleOrPic.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class PublishPlaceClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishPlaceClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, PublishPlaceActivity.class);
        activity.startForResultWithTitleOrPic(intent, 12,
                activity.pendingTitle, activity.pendingTitlePicId);
    }
}
