/*
 * Shows a confirm and cancel dialog around the package's own DatePicker and reports the chosen
 * date through DateSetListener or CancelListener. In lunar mode the constructor converts the given
 * Gregorian year, month and day into a LunarConverter.LunarDate, and from then on the picker and
 * the title work in lunar fields. Every picker change comes back through onDateChanged, which
 * rebuilds the title: a year-and-month line in view-only mode, otherwise a full date or a Chinese
 * calendar title. setMode works on the picker the constructor inflates, so it can be chained right
 * after construction and switches the title at once.
 */
package com.brinotro.xdd.yuan.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.LunarConverter;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public final class CustomDatePickerDialog extends AlertDialog
implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
DatePicker.DatePickerChangeListener {

	public interface DateSetListener {
		void onDateSet(int year, int monthOfYear, int dayOfMonth, boolean isLunar);
	}

	public interface CancelListener {
		void onCancelled();
	}

	private final DatePicker datePicker;
	private final CancelListener cancelListener;
	private final DateSetListener dateSetListener;

	private int year;
	private int month;
	private int day;
	private boolean lunar = false;
	/**
	 * Holds the converted date in lunar mode; refreshTitle overwrites its fields on each change,
	 * and the same object is passed to every datePicker.init call.
	 */
	private LunarConverter.LunarDate lunarDate = new LunarConverter.LunarDate();
	private int mode;  // 0：仅查看；1：可编辑
	private boolean pickerEnabled;

	private final DateFormat dateFormat;
	private final String[] shortWeekdays;
	private final Calendar calendar;

	private CustomDatePickerDialog(Context ctx, DateSetListener callback, 
			CancelListener cancelCallback, int year, int monthOfYear, int dayOfMonth, boolean lunar, byte unused) {
		super(ctx, 0);

		dateSetListener = callback;
		cancelListener = cancelCallback;

		this.year = year;
		month = monthOfYear;
		day = dayOfMonth;
		this.lunar = lunar;
		// The Calendar keeps the current time of day and takes only the given year, month and day;
		// after conversion the three fields are replaced by the lunar values, so the picker starts
		// in lunar fields.
		if (lunar) {
			Calendar temp = Calendar.getInstance();
			temp.set(Calendar.YEAR, this.year);
			temp.set(Calendar.MONTH, this.month);
			temp.set(Calendar.DAY_OF_MONTH, this.day);
			temp.setTimeZone(new SimpleTimeZone(0, "GMT"));
			lunarDate = LunarConverter.fromCalendar(temp);
			this.day = (int) lunarDate.day;
			this.month = lunarDate.month;
			this.year = lunarDate.year;
		}

		shortWeekdays = new DateFormatSymbols().getShortWeekdays();
		dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		this.calendar = Calendar.getInstance();

		// Only lunar mode passes the leap flag; the Gregorian branch of refreshTitle does not read
		// it.
		refreshTitle(this.year, this.month, this.day, lunar ? lunarDate.leap : false);

		setButton(ctx.getText(R.string.date_time_set), this);
		setButton2(ctx.getText(R.string.common_cancel), this);
		setIcon(R.drawable.ic_dialog_time);

		LayoutInflater inflater =
			(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.date_picker_dialog, null);
		setView(view, 0, 0, 0, 0);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));//设置窗口背景透明

		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		datePicker.init(this.year, this.month, this.day, this, lunar, lunarDate);
	}

	public CustomDatePickerDialog(Context ctx, DateSetListener callback,
			CancelListener cancelCallback, int year, int monthOfYear, int dayOfMonth, boolean lunar) {
		this(ctx, callback, cancelCallback, year, monthOfYear, dayOfMonth, lunar,(byte) 0);
	}

	/**
	 * @param mode 0：仅查看；1：可编辑
	 */
	public CustomDatePickerDialog setMode(int mode){
		// Mode 0 disables the picker and immediately switches the title to year and month; any
		// other value enables it. Returns this so the call can be chained.
		this.mode  = mode;
		if (this.mode == 0) {
			pickerEnabled = false;
			datePicker.setPickerEnabled(pickerEnabled);
			updateTitle(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay());
		} else {
			pickerEnabled = true;
			datePicker.setEnabled(pickerEnabled);
		}
		return this;
	}

	@Override
	public void show() {
		super.show();
	}

	public void onClick(DialogInterface dialog, int which) {
		// The cancel button goes through onCancel and ends in CancelListener; any other button id
		// is treated as confirm.
		if (which == BUTTON_NEGATIVE) {
			onCancel(dialog);
			return;
		}
		if (dateSetListener != null) {
			datePicker.clearFocus();
			// Reports the picker's current values and its lunar flag, not the fields stored by the
			// constructor.
			dateSetListener.onDateSet(datePicker.getYear(),
					datePicker.getMonth(), datePicker.getDay(), datePicker.isLunar());
		}
	}

	public void onCancel(DialogInterface dialog) {
		cancelListener.onCancelled();
	}

	public void onDateChanged(int year, int monthOfYear, int dayOfMonth, boolean isLunary) {
		// Editable mode passes the picker's lunar flag on as the leap flag of the title.
		if (mode == 0) {//只查看
			updateTitle(year, monthOfYear, dayOfMonth);
		} else {
			refreshTitle(year, monthOfYear, dayOfMonth, isLunary);
		}
	}

	private void updateTitle(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// Calendar months are zero-based, so month index 4 prints as 05; the day is set but not
		// shown.
		setTitle(new SimpleDateFormat("yyyy年MM月").format(new Date(calendar.getTimeInMillis())));
	}

	private void refreshTitle(int year, int month, int day, boolean isLunar) {
		// Branches on the dialog's lunar field fixed at construction, not on isLunar, which only
		// becomes lunarDate.leap.
		if (lunar) {
			lunarDate.year = year;
			lunarDate.month = month;
			lunarDate.day = day;
			lunarDate.leap = isLunar;
			setTitle(DateUtil.getChineseCalendarTitle(lunarDate));
		} else {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			setTitle(dateFormat.format(calendar.getTime()));
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		// Only the picker's year, month and day are saved; mode and the lunar setting come from
		// the live dialog when restoring.
		Bundle state = super.onSaveInstanceState();
		state.putInt("year", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDay());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");
		datePicker.init(year, month, day, this, lunar, lunarDate);
		// After a restore in editable mode, the title is rebuilt with the leap flag false.
		if (mode == 0) {
			updateTitle(year, month, day);
		} else {
			refreshTitle(year, month, day, false);
		}
	}

}
