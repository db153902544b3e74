/*
 * Keeps a repeating wake-up alarm that sends ACTION_NOTIFICATION_ALARM to DefaultPushReceiver
 * roughly every two hours. scheduleAlarm and cancelAlarm build the same explicit intent with
 * request code 0, so both address the same PendingIntent; the AlarmManager is fetched lazily on
 * first use.
 */
package com.brinotro.xdd.yuan.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.receivers.DefaultPushReceiver;

public final class PushServiceAlarm {

	private static AlarmManager alarmManager;

	private static void initAlarmManager() {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) XddApp.appContext.getSystemService(Context.ALARM_SERVICE);
		}
	}

	private static Intent createPushIntent() {
		Intent i = new Intent(XddApp.appContext, DefaultPushReceiver.class);
		i.setAction(NotificationUtil.ACTION_NOTIFICATION_ALARM);
		return i;
	}

	public static void scheduleAlarm() {
		initAlarmManager();

		Intent intent = createPushIntent();
		// true when no matching pending broadcast exists yet
		final boolean alarmUp = (PendingIntent.getBroadcast(
				XddApp.appContext, 0, intent, PendingIntent.FLAG_NO_CREATE) == null);

		// If no PendingIntent exists yet, one is created and scheduled; otherwise the alarm is
		// taken as already set, and the receiver gets one direct broadcast instead.
		if (alarmUp) {
			PendingIntent pending = PendingIntent.getBroadcast(XddApp.appContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Logger.debug("Setting Push-Service-alarm");
			// Starting two hours (7200000 ms) in the past makes the first trigger already due, so
			// it fires right away and then repeats inexactly every two hours.
			long windowStart = System.currentTimeMillis() - 7200000L;

			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, windowStart,
					7200000L, pending);
		} else {
			Logger.debug("Push-Service-alarm is already set.");
			XddApp.appContext.sendBroadcast(intent);
		}
	}

	public static void cancelAlarm() {
		initAlarmManager();
		Logger.debug("Canceling Push-Service-alarm");

		Intent i = createPushIntent();

		PendingIntent pending = PendingIntent.getBroadcast(XddApp.appContext, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		pending.cancel();
		alarmManager.cancel(pending);
	}
}
