package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.DateTimePickerHelper;

/**
 * Takes the picked expiry time back into the publish screen.
 */
final class ExpiryDialogCallback implements DateTimePickerHelper.DateTimeSetListener {
    final ExpiryDialogClickListener owner;

    ExpiryDialogCallback(ExpiryDialogClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateTimeSet(String selectedDateTime, boolean cancelled) {
        // Acts only when the second argument is true; a null selection leaves text and time
        // unchanged but still refreshes the submit button.
        if (cancelled) {
            if (selectedDateTime != null) {
                this.owner.activity.mPublishTimeContent.setText(selectedDateTime);
                this.owner.activity.meetingTime = selectedDateTime;
            }
            this.owner.activity.updateSubmitButton();
        }
    }
}
