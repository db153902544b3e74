/*
 * Click handler for the date-time dialog's set button: it passes owner.selectedTime, the
 * minute-format string last written by onDateChanged, to the listener with isConfirm true.
 */
package com.brinotro.xdd.yuan.views;

import android.content.DialogInterface;

final class DateTimeConfirmListener implements DialogInterface.OnClickListener {
	
	final DateTimePickerHelper owner;
	final DateTimePickerHelper.DateTimeSetListener listener;
	
	DateTimeConfirmListener(DateTimePickerHelper owner, DateTimePickerHelper.DateTimeSetListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onDateTimeSet(owner.selectedTime, true);
		}
	}
	
}
