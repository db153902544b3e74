/*
 * Opens the image chooser while fewer than nine images are attached. At nine or more, for example
 * size 9, it shows the limit toast instead.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishImageAddClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishImageAddClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        if (activity.images.size() >= 9) {
            activity.showImageLimitToast();
        } else {
        	activity.openImageChooser();
        }
    }
}
