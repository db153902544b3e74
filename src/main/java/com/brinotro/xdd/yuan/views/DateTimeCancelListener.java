/*
 * Click handler for the date-time dialog's cancel button: it reports an empty time string with
 * isConfirm false to the listener, if one was given.
 */
package com.brinotro.xdd.yuan.views;

import android.content.DialogInterface;

final class DateTimeCancelListener implements DialogInterface.OnClickListener {
	
	final DateTimePickerHelper.DateTimeSetListener listener;
	final DateTimePickerHelper owner;
	
	DateTimeCancelListener(DateTimePickerHelper owner, DateTimePickerHelper.DateTimeSetListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onDateTimeSet("", false);
		}
	}
}
