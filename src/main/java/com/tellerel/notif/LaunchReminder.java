/*
 * Registers repeating wake-up alarms that send broadcasts to LaunchReminderReceiver once a day and
 * to LaunchPromoReceiver every two hours, both starting from the moment of construction. The
 * constructor sets only those two alarms. setRepeatingAlarm_WriteData is a separate call and also
 * targets LaunchPromoReceiver.
 */
package com.tellerel.notif;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

// ***************************
// This class called from the boot broadcast.
// We will use alarm manager service to set a time for receiving event which this event will
// be caught by the broadcast receiver and do the function required.
// ***************************

public class LaunchReminder {
	
	Context mContext;
	/**
	 * All three fields hold the same alarm system service.
	 */
	AlarmManager am_Reminder, am_Promo, am_WriteData;
	
	public LaunchReminder(Context c) {
		mContext = c;
		am_Reminder = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am_Promo = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am_WriteData = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so building this object
		// again, such as on each boot, replaces the alarms instead of stacking them.
		setRepeatingAlarm_Reminder();
		setRepeatingAlarm_Promo();
		
	}

	/**
	 * The trigger time is now, so the first delivery is due immediately and later ones follow
	 * about every INTERVAL_DAY.
	 */
	public void setRepeatingAlarm_Reminder() {
		// Get the current date
		Calendar calendar = Calendar.getInstance();

		/*
		 * Explicit Intent means: you use new operator to create Intent then
		 * send the Intent to a BroadcastReceiver to be received and use the
		 * call back onReceive() method
		 */
		Intent intent = new Intent(mContext, LaunchReminderReceiver.class);

		/*
		 * Create pending Intent which can be passed to other applications to
		 * allow them to perform this intent
		 */
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		/*
		 * set called method on alarm manager to call the pending intent
		 * intervally. An inexact alarm is allowed to fire delivered by as
		 * much as the time interval.
		 */
		am_Reminder.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);
		
	}
	
	/**
	 * Same pattern as the reminder alarm but with a two-hour interval, and the first delivery is
	 * also due right away.
	 */
	public void setRepeatingAlarm_Promo() {
		// Get the current date
		Calendar calendar = Calendar.getInstance();
		
		/*
		 * Explicit Intent means: you use new operator to create Intent then
		 * send the Intent to a BroadcastReceiver to be received and use the
		 * call back onReceive() method
		 */
		Intent intent = new Intent(mContext, LaunchPromoReceiver.class);
		
		/*
		 * Create pending Intent which can be passed to other applications to
		 * allow them to perform this intent
		 */
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		/*
		 * set called method on alarm manager to call the pending intent
		 * intervally.
		 *  This method is launching every 2 hour to check need some ads.
		 */
		am_Promo.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), (AlarmManager.INTERVAL_HOUR * 2),
				pendingIntent);
		
	}
	
	/**
	 * Builds an intent equal to the one in setRepeatingAlarm_Promo, with the same receiver and
	 * request code 0. Because of FLAG_CANCEL_CURRENT, calling this replaces the two-hour promotion
	 * alarm with a daily one.
	 */
	public void setRepeatingAlarm_WriteData() {
		// Get the current date
		Calendar calendar = Calendar.getInstance();
		// Midnight today is already past, so the first delivery comes at once and then daily;
		// milliseconds are left unchanged.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		/*
		 * Explicit Intent means: you use new operator to create Intent then
		 * send the Intent to a BroadcastReceiver to be received and use the
		 * call back onReceive() method
		 */
		Intent intent = new Intent(mContext, LaunchPromoReceiver.class);
		
		/*
		 * Create pending Intent which can be passed to other applications to
		 * allow them to perform this intent
		 */
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		/*
		 * set called method on alarm manager to call the pending intent
		 * intervally.
		 */
		am_WriteData.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);
		
	}
}
