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
        // still refreshes the summary.
        if (confirmed) {
            if (dateTime != null) {
            	outer.activity.expireView.setText(dateTime);
            	// View text and expireTime are set together so they stay the same.
            	outer.activity.expireTime = dateTime;
            }
            outer.activity.refreshSummary();
        }
    	
    }
}
