package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Forwards the SMS entry click to the activity without checks.
 */
final class PublishActionClickListener implements View.OnClickListener {
    final PublishActivity activity;

    PublishActionClickListener(PublishActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showSmsModeDialog();
    }
}
