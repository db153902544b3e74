/*
 * Notifies the activity's panel toggle with true on every click of the bound view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Click listener that notifies the activity's panel toggle.
 */
final class ShowEntryPanelClickListener implements View.OnClickListener {
    final ChatEntryActivity activity;

    ShowEntryPanelClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onPanelToggled(true);
    }
}
