/*
 * Handles a tap on a filter popup item by setting the activity's filter to 1 and then dismissing
 * that popup.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ActivityPopupClickListener implements View.OnClickListener {
    final ActivityActivity activity;

    ActivityPopupClickListener(final ActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.setFilter(1);
        activity.filterPopup.dismiss();
    }
}
