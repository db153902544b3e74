/*
 * Opens a DateTimePickerHelper dialog filled with the current deadline text and two numeric
 * strings. PublishExpireCallback receives the picked value and updates the deadline and the submit
 * button.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.views.DateTimePickerHelper;

final class PublishExpireClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishExpireClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	DateTimePickerHelper helper = new DateTimePickerHelper(activity, activity.mDeadlineContent.getText().toString(), "3600000", "31536000000");
    	helper.createDialog(new PublishExpireCallback(this));
    }
}
