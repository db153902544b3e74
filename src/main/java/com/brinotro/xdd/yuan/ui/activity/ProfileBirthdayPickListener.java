/*
 * Stores a birthday picked in CustomDatePickerDialog in the ProfileEditActivity profile and shows
 * it on screen. It then has the main handler post DismissDialogTask after 500 ms.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.LunarConverter;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;

import java.util.Calendar;

final class ProfileBirthdayPickListener implements CustomDatePickerDialog.DateSetListener {
    final ProfileEditActivity activity;

    ProfileBirthdayPickListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onDateSet(int year, int month, int day, boolean isLunar) {
    	// The branch depends on profile.lunar, not on the isLunar argument. isLunar only becomes
    	// the leap-month flag of the lunar date.
    	if (activity.profile.lunar == 0) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.set reads month as zero-based and keeps the current time of day.
            calendar.set(year, month, day);
        	activity.profile.birthDay = calendar;
            activity.birthdayView.setText(DateUtil.getDateFormat().format(calendar.getTime()));
    	} else {
    		LunarConverter.LunarDate lunar = new LunarConverter.LunarDate();
    		lunar.year = year;
    		lunar.day = day;
    		lunar.month = month;
    		lunar.leap = isLunar;
    		// A lunar pick is converted, so birthDay always holds a solar Calendar while the view
    		// shows the lunar title.
    		LunarConverter.LunarDate solar = LunarConverter.toSolar(lunar);

    		Calendar calendar = Calendar.getInstance();
    		calendar.set(solar.year, solar.month, (int)solar.day);
            activity.profile.birthDay = calendar;
    		
    		activity.birthdayView.setText(DateUtil.getChineseCalendarTitle(lunar));
    	}

		XddApp.mainHandler.postDelayed(activity.new DismissDialogTask(), 500L);
    }
}
