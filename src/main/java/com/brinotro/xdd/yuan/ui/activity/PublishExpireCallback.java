package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.DateTimePickerHelper;

final class PublishExpireCallback implements DateTimePickerHelper.DateTimeSetListener {
    final PublishExpireClickListener outer;

    PublishExpireCallback(PublishExpireClickListener publishexpireclicklistener) {
        outer = publishexpireclicklistener;
    }

    @Override
    public final void onDateTimeSet(String dateTime, boolean confirmed) {
        // Nothing happens unless confirmed; a confirmed null dateTime keeps the old expiry but
        // still refreshes the submit button.
        if (confirmed) {
            if (dateTime != null) {
            	outer.activity.mDeadlineContent.setText(dateTime);
            	// View text and surveyTime are set together so they stay the same.
            	outer.activity.surveyTime = dateTime;
            }
            outer.activity.updateSubmitButton();
        }
    	
    }
}
