package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishMultiActionClickListener implements View.OnClickListener {
    final PublishActivity activity;

    PublishMultiActionClickListener(PublishActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // Images are cleared first, so the refreshed preview shows the empty set.
        this.activity.clearImages();
        this.activity.refreshPreview();
    }
}
