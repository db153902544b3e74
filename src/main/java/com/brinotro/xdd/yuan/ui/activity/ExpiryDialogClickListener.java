/*
 * Opens a date-time picker seeded with the current publish-time text; the value picked there is
 * written back by ExpiryDialogCallback.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.views.DateTimePickerHelper;

final class ExpiryDialogClickListener implements View.OnClickListener {
    final PublishActivity activity;

    ExpiryDialogClickListener(PublishActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // The two numeric strings are handed to DateTimePickerHelper unchanged, as strings.
        new DateTimePickerHelper(this.activity, this.activity.mPublishTimeContent.getText().toString(),
                "3600000", "31536000000").createDialog(new ExpiryDialogCallback(this));
    }
}
