/*
 * Shows a reminder notification at most once per seven days. Each alarm broadcast compares today's
 * day of year with the day stored under launch_day in PHOTO_PREFS. When seven or more days have
 * passed, it stores today, posts a notification that opens an activity named by a string resource,
 * and sends a Google Analytics event.
 */
package com.tellerel.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.example.adsservices_final.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;

// ***************************
// This class called from Launch Reminder to do some functions required.
// will launch a notification to remember the user with an application.
// ***************************

// -------------------------
// Broadcast Receiver send the receiving when the calling method(alarm manager) call for it. The Broadcast
// Receiver then do some functionalities required.

public class LaunchReminderReceiver extends BroadcastReceiver {

	/**
	 * Assigned at the start of onReceive; isWeekHasPassed reads preferences through it, so it must
	 * be set before that call.
	 */
	Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// A true result has already saved today, so no further notification can come for another
		// seven days.
		if(isWeekHasPassed()){
			showNotification(context);
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			// MapBuilder.createEvent().build() returns a Map of event fields
			// and values. send the event to the Google Analytics.
			easyTracker.send(MapBuilder.createEvent("Weekly Notifications", every_weekly, "Notified", null).build());
		}
	}
	
	// This method notify the user if a week has passed from last notification.
	public void showNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = null;
		try {
			// The activity class name is read from the notifi_class string and loaded by
			// reflection; a missing class or resource is only printed.
			notificationIntent = new Intent(context,
					Class.forName(context.getResources().getString(R.string.notifi_class)));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		
		@SuppressWarnings("deprecation")
		CharSequence contentTitle = chooseTitle(context);
		CharSequence contentText = context.getResources().getString(
				R.string.notification_text);
		
		Notification notification;
		// Unlike LaunchPromoReceiver, both branches set the title and text, and the title is drawn
		// at random by chooseTitle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(context)
					.setContentTitle(contentTitle).setContentText(contentText)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pIntent).setAutoCancel(true).build();
		} else {
			notification = new Notification(R.drawable.ic_launcher,
					contentTitle, System.currentTimeMillis());
			notification.setLatestEventInfo(context, contentTitle, contentText,
					pIntent);
		}
		notification.defaults |= 0x17;
		
		// Id 0 is shared with LaunchPromoReceiver, so each post replaces the other's notification
		// if it is still showing.
		notificationManager.notify(0, notification);
		
	}
	
	// This method compares the current day with the saved launch day to know
	// if a week has passed; if so, the application will launch the notification.
	private Boolean isWeekHasPassed() {
		
		// Current day of the year.
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
		// Get saved day.
		SharedPreferences settings = mContext.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
		// When launch_day is absent, the default "0" makes this method return false every time,
		// and nothing here writes the key in that case.
		int SavedDay= Integer.parseInt(settings.getString(launch_day, "0"));
		if(SavedDay!=0){
				Log.i("PhotoEffects", "saved day is not 0");
				
				if(currentDay>=SavedDay){
					// Same-year example: saved 50 and today 57 gives 7, which passes and stores
					// 57.
					Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is BIGGER than SavedDay("+SavedDay+")");
					// currentDay is bigger -> So less than 365.
					if((currentDay-SavedDay)>=7){
						// Save current day
						settings.edit().putString(launch_day, ""+currentDay).commit();
						return true;
					}
				}	// The year has wrapped around since the saved day.
				else{
					Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is SMALLER than SavedDay("+SavedDay+")");
					// Wrap-around example: saved 360 and today 2 gives 365 - 360 + 2 = 7, which
					// passes and stores 2.
					if((365 - SavedDay + currentDay) >= 7){
						
						// Save current day
						settings.edit().putString(launch_day, ""+currentDay).commit();
						
						return true;
					}
						
				}
		}
		return false;
	}
	
	// This function will return a random title.
	private String chooseTitle(Context context) {
		
		// Return message which will show in notification.
		String msg = "";
		// The logged value comes from its own random draw, separate from the one the switch uses.
		Log.v("", "generateRandomBetween(1, 5) : " + generateRandomBetween(1, 5));
		
		// Choose a title.
		switch (generateRandomBetween(1, 5)){
		case 1:
			msg = context.getResources().getString(R.string.notification_title1);
			break;
		case 2:
			msg = context.getResources().getString(R.string.notification_title2);
			break;
		case 3:
			msg = context.getResources().getString(R.string.notification_title3);
			break;
		case 4:
			msg = context.getResources().getString(R.string.notification_title4);
			break;
		case 5:
			msg = context.getResources().getString(R.string.notification_title5);
			break;
		
		default:
			context.getResources().getString(R.string.notification_title1);
			break;
		}
		return msg;
	}
	
	// This function will return a random number between X, Y numbers.
	private int generateRandomBetween(int x, int y) {
		// Math.random() is below 1, so (1, 5) yields 1 to 4; for example, 1 + 0.5 * 4 = 3.
		int random = (int) Math.floor(x + (Math.random() * (y - x)));
		return random;
	}
	
	// Google Analytics event action.
	private static final String every_weekly = "week has passed";
	
	// Preference file and key holding the last launch day.
	protected static final String preference_file_key = "PHOTO_PREFS";
	/**
	 * Key inside PHOTO_PREFS holding, as a string, the day of year on which the last reminder was
	 * shown.
	 */
	protected static final String launch_day = "launch_day";
}
