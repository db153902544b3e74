package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishMultiActionClickListener implements View.OnClickListener {
    final PublishActivity activity;

    PublishMultiActionClickListener(PublishActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // The range is set to a specific class before the range chooser opens.
        this.activity.rangeType = 5;
        this.activity.openRangeChooser();
    }
}
