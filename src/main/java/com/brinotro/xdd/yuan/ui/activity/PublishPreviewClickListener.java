/*
 * Click handler that only calls PublishActivity.openImageSelect, with no arguments and no state of
 * its own.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishPreviewClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishPreviewClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.openImageSelect();
    }
}
