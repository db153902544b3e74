/*
 * Builds and shows an AlertDialog with Android date and time pickers and keeps the selection
 * inside a window measured from a starting time, all as minute-format strings from DateUtil.
 * createDialog picks the start, initialises both pickers with this object as listener, shows the
 * dialog and then runs onDateChanged once. Every date change, and every time change made while
 * updating is true, goes through onDateChanged, which clamps the selection, stores it in
 * selectedTime and puts it in the title. The confirm and cancel listeners read selectedTime and
 * forward it to the caller's DateTimeSetListener.
 */
package com.brinotro.xdd.yuan.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.Logger;

import java.text.DateFormat;
import java.util.Calendar;

public final class DateTimePickerHelper implements DatePicker.OnDateChangedListener,
TimePicker.OnTimeChangedListener {

	public interface DateTimeSetListener {
		void onDateTimeSet(String time, boolean isConfirm);
	}
	
	private final Activity activity;
	private String initialTime = null;
	private String minOffset = null;
	private String maxOffset = null;
	
	private AlertDialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	
	/**
	 * Starts true; onDateChanged clears it while it moves the pickers itself, so onTimeChanged
	 * does not re-enter it.
	 */
	private boolean updating = true;
	
	/**
	 * 
	 * @param activity
	 * @param initialTime 为空则从当前时间开始
	 * @param minOffset 毫秒
	 * @param maxOffset 毫秒
	 */
	public DateTimePickerHelper(Activity activity, String initialTime, String minOffset, String maxOffset) {
		this.activity = activity;
		this.initialTime = initialTime;
		this.minOffset = minOffset;
		this.maxOffset = maxOffset;
		// Offsets are parsed with Long.valueOf, so a non-numeric string throws here. When both are
		// set and max is below min, maxOffset is dropped, e.g. min 600000 and max 300000 leave no
		// upper limit.
		if (this.minOffset != null && this.minOffset.length() != 0) {
			long min = Long.valueOf(this.minOffset);
			if (this.maxOffset != null && this.maxOffset.length() != 0) {
				long max = Long.valueOf(this.maxOffset);
				if (max < min) {
					this.maxOffset = null;
				}
			}
		}
	}
	
	/**
	 * Last clamped selection in minute format; package-visible so DateTimeConfirmListener can read
	 * it.
	 */
	String selectedTime;
	
	public AlertDialog createDialog(DateTimeSetListener listener) {
		LinearLayout view = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		
		datePicker = (DatePicker)view.findViewById(R.id.datepicker_dt);
		//不获得焦点
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker = (TimePicker)view.findViewById(R.id.timepicker_dt);
		timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		final DatePicker datePicker = this.datePicker;
		final TimePicker timePicker = this.timePicker;
		final Calendar calendar;
		if (initialTime != null && !"".equals(initialTime)) {//指定开始时间
			calendar =  parseCalendar(initialTime);
			long minTime = calendar.getTimeInMillis();
			if (minOffset != null && !"".equals(minOffset)) {//至少偏移多久
				long min = Long.valueOf(minOffset);
				if (min > 0) {
					calendar.setTimeInMillis(minTime);
				}
			}
		} else {
			// Without a start time, now becomes initialTime and the pickers start at now plus a
			// positive minOffset, e.g. 10:00 with 1800000 starts at 10:30.
			initialTime = DateUtil.getDateTimeMinuteFormat().format(Calendar.getInstance().getTime());
			calendar =  parseCalendar(initialTime);
			long minTime = calendar.getTimeInMillis();
			if (minOffset != null && minOffset.length() != 0) {
				long min = Long.valueOf(minOffset);
				if (min > 0) {
					calendar.setTimeInMillis(minTime + min);
				}
			}
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The time listener is registered only after the initial hour and minute are set, since
		// onDateChanged writes to dialog, which is not assigned until below.
		this.timePicker.setIs24HourView(true);
		this.timePicker.setOnTimeChangedListener(this);
		
		dialog = new AlertDialog.Builder(activity).setTitle(initialTime)
				.setView(view)
				.setPositiveButton(activity.getString(R.string.date_time_set), new DateTimeConfirmListener(this, listener))
        		.setNegativeButton(activity.getText(R.string.common_cancel), new DateTimeCancelListener(this, listener))
        		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The arguments are ignored; this first pass clamps the start, sets selectedTime for the
		// confirm button and replaces the title.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		updating = false;
		Calendar selected = Calendar.getInstance();
		selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		long selectedTime = selected.getTimeInMillis();
		// initialTime, parsed again, is the lower bound and the base of the upper bound.
		long min = parseCalendar(initialTime).getTimeInMillis();
		if (initialTime != null && !"".equals(initialTime) && minOffset != null && !"".equals(minOffset) && min > selectedTime) {//不允许主动选择早于初始时间
			selected.setTimeInMillis(min);
			datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH), this);
			timePicker.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(selected.get(Calendar.MINUTE));
		}
		if (maxOffset != null && !"".equals(maxOffset)) {
			// The upper bound is initialTime plus maxOffset, e.g. start 10:00 and 3600000 turn a
			// pick of 11:30 into 11:00.
			long max = min + Long.valueOf(maxOffset);
			if (max < selectedTime) {
				selected.setTimeInMillis(max);
				datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH), this);
				timePicker.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(selected.get(Calendar.MINUTE));
			}
		}
		this.selectedTime = DateUtil.getDateTimeMinuteFormat().format(selected.getTime());
		dialog.setTitle(this.selectedTime);
		updating = true;
	}

	public void onTimeChanged(TimePicker view, int hour, int minute) {
		if (updating) {
			onDateChanged(null,0,0,0);
		}
	}
	
	private static Calendar parseCalendar(String str) {
		Calendar temp = Calendar.getInstance();
		DateFormat fmt = DateUtil.getDateTimeMinuteFormat();
		// If parsing fails, the error is logged and the returned calendar holds the current time.
		try {
			temp.setTime(fmt.parse(str));
		} catch (Exception e) {
			Logger.error("Exception:%@", e.getMessage());
		}
		return temp;
	}

}
