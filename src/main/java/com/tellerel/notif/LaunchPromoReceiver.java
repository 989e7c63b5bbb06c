/*
 * Runs on each promotion alarm broadcast and first checks that the device locale's three-letter
 * country code is listed in the database. If it is, it starts up to two five-minute timers: one
 * when at least three days have passed since that check last succeeded, and one when at least
 * seven have. The push timer looks for a PUSH ad whose app is not installed and posts a
 * notification linking to its market page. The market timer does the same for an MRKT ad but opens
 * the market page directly. Both timers run on their own threads and share mContext; the push
 * timer keeps its ad in ad_details and isThereAds, the market timer in ad_detailsM and
 * isThereAdsM. Each cancels itself after acting once.
 */
package com.tellerel.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.tellerel.ads.ConstValues;
import com.tellerel.ads.HelperTools;
import com.tellerel.ads.init_db;
import com.example.adsservices_final.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchPromoReceiver extends BroadcastReceiver {

	/**
	 * Set in onReceive before any timer starts; the timer tasks rely on it for database, package
	 * and resource access after onReceive has returned.
	 */
	Context mContext;
	Timer myTimer, myTimerM;
	/**
	 * Row of the ad fetched by the push task; ad_detailsM holds the market task's. Index 0 goes to
	 * update_Ads_Used and index 1 is the package name used for the install check and the market
	 * link. Index 3 must be 0 for the ad to be used, and index 7 is the image file name under
	 * ConstValues.path.
	 */
	String[] ad_details, ad_detailsM;
	/**
	 * Written by getAd_PSH for the push task; isThereAdsM is written by getAd_MRKT for the market
	 * task.
	 */
	Boolean isThereAds = false, isThereAdsM = false;
	init_db db;
	EasyTracker easyTracker;
	Boolean isThereAdsOffline = false;
	/**
	 * Timer ticks counted while offline, one per five-minute tick; they are never reset in this
	 * class, so ticksPerDay (288 ticks) equals about 24 hours offline.
	 */
	int countHour = 0, countHourM = 0;
	// Number of 5-minute timer ticks in 24 hours.
	int ticksPerDay = (24 * 12);

	// There are broadcast receivers which their function is to receive an
	// Intent and after that they will call onReceive() which is the app code
	// that make some action.
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		db = new init_db(context);
		easyTracker = EasyTracker.getInstance(context);
		Log.v("Promo", "Promo : called");

		// getISO3Country gives a three-letter code, which is the form countryAllow passes to the
		// database.
		String country = context.getResources().getConfiguration().locale
				.getISO3Country();

		// Check if this country is exist in the Database.
		if (countryAllow(country)) {
			Log.v("Promo", "Promo : allowed country " + country);
			// Is day has passed ?
			if (isDayHasPassed()) {
				// Both checks run on every broadcast, and each saves today's day when it returns
				// true, which restarts its window. The timer fires at once and then every 300000
				// ms, that is five minutes.
				myTimer = new Timer();
				MyTimerTask myTimerTask = new MyTimerTask();
				myTimer.scheduleAtFixedRate(myTimerTask, 0, 1000 * 60 * 5);
			}

			// Is week has passed ?
			if (isWeekHasPassed()) {
				// This check is independent of the day check, so both timers can be running at the
				// same time.
				myTimerM = new Timer();
				MyTimerTaskM myTimerTaskM = new MyTimerTaskM();
				myTimerM.scheduleAtFixedRate(myTimerTaskM, 0, 1000 * 60 * 5);
			}

		} else {
			// Not allowed country to show notification.
			Log.v("Promo", "Promo : not allowed country " + country);
		}

	}

	/**
	 * Called on every push-timer tick. Online, it sets isThereAds true only when a PUSH ad exists,
	 * its index-3 count is 0 and its package is absent; if the package is installed, no branch
	 * assigns and isThereAds keeps its previous value. Offline, it applies the same tests to
	 * isThereAdsOffline.
	 */
	private void getAd_PSH() {

		// Is Has active push-type ads ?
		if (HelperTools.isNetworkConnected(mContext)) {

			// Get the ad details from Database if it exist. If not it well
			// return null to ad_details array.
			ad_details = db.getAd_ByType("PUSH");
			if (ad_details == null) {
				isThereAds = false;
				return;
			}

			// If it's already reached its limit.
			if (Integer.parseInt(ad_details[3]) > 0) {
				isThereAds = false;
				return;
			}

			// If the app is not installed yet.
			if (!isPackageInstalled(ad_details[1])) {
				isThereAds = true;
				return;
			}

		} else {

			// Get the ad to show the notification offline when the count hour
			// reaches 24 hours.
			ad_details = db.getAd_ByType("PUSH");
			if (ad_details == null) {
				isThereAdsOffline = false;
			}

			// If it's already reached its limit.
			else if (Integer.parseInt(ad_details[3]) > 0) {
				isThereAdsOffline = false;
			}

			// If the app is not installed yet.
			else if (!isPackageInstalled(ad_details[1])) {
				isThereAdsOffline = true;
			}

			// Incremented on every offline tick even when no usable ad was found, so an offline
			// notification can fire on the first tick that has a usable ad after 288 offline
			// ticks.
			countHour++;

		}

	}

	/**
	 * Same online tests as getAd_PSH but for the MRKT type, writing ad_detailsM and isThereAdsM.
	 * Offline, it fetches the MRKT row into ad_detailsM for the 24-hour path, leaves isThereAdsM
	 * unchanged and advances countHourM.
	 */
	private void getAd_MRKT() {

		// Is Has active market-type ads ?
		if (HelperTools.isNetworkConnected(mContext)) {

			// Get the ad details from Database if it exist. If not it well
			// return null to ad_detailsM array.
			ad_detailsM = db.getAd_ByType("MRKT");
			if (ad_detailsM == null) {
				isThereAdsM = false;
				return;
			}

			// If it's already reached its limit.
			if (Integer.parseInt(ad_detailsM[3]) > 0) {
				isThereAdsM = false;
				return;
			}

			// If the app is not installed yet.
			if (!isPackageInstalled(ad_detailsM[1])) {
				isThereAdsM = true;
				return;
			}

		} else {
			ad_detailsM = db.getAd_ByType("MRKT");
			countHourM++;
		}

	}

	// Notify the user

	public void showNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens the market page for the package named in ad_details[1].
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + ad_details[1]));

		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		@SuppressWarnings("deprecation")
		CharSequence contentTitle = chooseTitle(context);
		CharSequence contentText = context.getResources().getString(
				R.string.notification_text);

		Notification notification;
		// Both branches leave the built-in title and text empty; the visible content comes from
		// the custom view set below, when that step succeeds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pIntent).setAutoCancel(true).build();
		} else {
			notification = new Notification(R.drawable.ic_launcher, "",
					System.currentTimeMillis());
			notification.setLatestEventInfo(context, "", "", pIntent);
		}
		notification.defaults |= 0x17;

		/*
		 * Try to get image from SDcard to be use as big image view icon of the
		 * built-in notification.
		 */
		try {

			// decodeFile returns null when the file is missing or cannot be decoded, and then the
			// bundled push drawable is shown instead.
			Bitmap bm = BitmapFactory.decodeFile(ConstValues.path + "/"
					+ ad_details[7]);
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.notification_custom_remote);
			if (bm != null)
				contentView.setImageViewBitmap(R.id.img_notifi, bm);
			else
				contentView.setImageViewResource(R.id.img_notifi,
						R.drawable.push);
			notification.contentView = contentView;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Id 0 is also used by LaunchReminderReceiver, so a new post from either class replaces
		// the other's notification if it is still showing.
		notificationManager.notify(0, notification);

		// Runs only after the post, so n.txt records the day a promotion notification was actually
		// issued.
		storeNotificationDate();

	}

	// Check to see if this is 3 days.

	private Boolean isDayHasPassed() {

		// Current day of the year.
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		// Get saved Day
		SharedPreferences settings = mContext.getSharedPreferences(
				"Ads_Services", Context.MODE_PRIVATE);
		// Stored as a string. The default "0" means nothing has been saved yet, and it cannot
		// collide with a real day because DAY_OF_YEAR starts at 1.
		int SavedDay = Integer.parseInt(settings.getString("day_passed", "0"));
		// On the first call the method only stores today and returns false, so the first three-day
		// window starts now.
		if (SavedDay != 0) {
			Log.v("Promo", "Promo : savedDay not 0");

			// Calculate if day passed 3 days.
			if (currentDay >= SavedDay) {
				// Same-year example: saved 100 and today 103 gives 3, which passes and stores 103;
				// today 102 gives 2 and leaves 100 stored.
				Log.v("Promo", "Promo : currentDay(" + currentDay
						+ ") is BIGGER than SavedDay(" + SavedDay + ")");
				// currentDay is bigger -> So less than 365.
				if ((currentDay - SavedDay) >= 3) {
					// Save current day
					settings.edit().putString("day_passed", "" + currentDay).commit();
					Log.v("Promo", "Promo : Is 3 Days has passed Yes");
					return true;
				}
			} // The year has wrapped around since the saved day.
			else {
				Log.v("Promo", "Promo : currentDay(" + currentDay
						+ ") is SMALLER than SavedDay(" + SavedDay + ")");
				// Wrap-around example: saved 364 and today 2 gives 365 - 364 + 2 = 3, which
				// passes.
				if ((365 - SavedDay + currentDay) >= 3) {

					// Save current day
					settings.edit().putString("day_passed", "" + currentDay).commit();

					Log.v("Promo", "Promo : Is 3 Days has passed Yes");
					return true;
				}

			}
		} // Day has not yet saved.
		else {
			// Save current day
			settings.edit().putString("day_passed", "" + currentDay).commit();
		}

		Log.v("Promo", "Promo : Is 3 Days has passed No");
		// A false result writes nothing except on the first call, so the window is always measured
		// from the last successful check.
		return false;
	}

	// Check if 7 days has passed
	private Boolean isWeekHasPassed() {

		// Current day of the year.
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		// Get saved Day
		SharedPreferences settings = mContext.getSharedPreferences(
				"Ads_Services", Context.MODE_PRIVATE);
		// Same scheme as isDayHasPassed, with a seven-day threshold and its own week_passed key in
		// the same Ads_Services preferences.
		int SavedDay = Integer
				.parseInt(settings.getString("week_passed", "0"));
		if (SavedDay != 0) {
			Log.v("Promo", "Promo : w savedDay not 0");

			// Calculate if day passed 7 days.
			if (currentDay >= SavedDay) {
				Log.v("Promo", "Promo : w currentDay(" + currentDay
						+ ") is BIGGER than SavedDay(" + SavedDay + ")");
				// currentDay is bigger -> So less than 365.
				if ((currentDay - SavedDay) >= 7) {
					// Save current day
					settings.edit().putString("week_passed", "" + currentDay).commit();
					Log.v("Promo", "Promo : Is week has passed Yes");
					return true;
				}
			} // The year has wrapped around since the saved day.
			else {
				Log.v("Promo", "Promo : w currentDay(" + currentDay
						+ ") is SMALLER than SavedDay(" + SavedDay + ")");
				// Example: saved 360 and today 2 gives 365 - 360 + 2 = 7, which passes and stores
				// 2.
				if ((365 - SavedDay + currentDay) >= 7) {

					// Save current day
					settings.edit().putString("week_passed", "" + currentDay).commit();

					Log.v("Promo", "Promo : Is week has passed Yes");
					return true;
				}

			}
		} // Day has not yet saved.
		else {
			// Save current day
			settings.edit().putString("week_passed", "" + currentDay).commit();
		}

		Log.v("Promo", "Promo : Is week has passed No");
		return false;
	}

	// This function will return a random title.
	private String chooseTitle(Context context) {

		// Return message which will show in notification.
		String msg = "";
		// The logged value comes from a separate random draw, so it need not match the one the
		// switch uses.
		Log.v("", "generateRandomBetween(1, 5) : " + generateRandomBetween(1, 5));
				// Choose a title.
				switch (generateRandomBetween(1, 5)) {
				case 1:
					msg = context.getResources().getString(
							R.string.notification_title1);
					break;
				case 2:
					msg = context.getResources().getString(
							R.string.notification_title2);
					break;
				case 3:
					msg = context.getResources().getString(
							R.string.notification_title3);
					break;
				case 4:
					msg = context.getResources().getString(
							R.string.notification_title4);
					break;
				case 5:
					msg = context.getResources().getString(
							R.string.notification_title5);
					break;

				default:
					context.getResources().getString(
							R.string.notification_title1);
					break;
				}
		return msg;
	}

	// This function will return a random number between X, Y numbers.
	private int generateRandomBetween(int x, int y) {
		// Math.random() is below 1, so results run from x to y - 1. With (1, 5), 1 + 0.99 * 4 =
		// 4.96, which floors to 4.
		int random = (int) Math.floor(x + (Math.random() * (y - x)));
		return random;
	}

	// This method check if a package is install.
	Boolean isPackageInstalled(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException when no package has this name, and that
			// exception is how absence is detected.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	// This method check if country allowed to show Ads and Notification.
	private Boolean countryAllow(String country) {

		// Passes the three-letter code straight to the database; the answer decides whether
		// onReceive starts any timer.
		return db.isCountryExist(country);

	}

	/**
	 * Runs every five minutes on the push Timer's thread until it cancels that timer after
	 * notifying once.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			// Check push type ad is it available then method check here
			getAd_PSH();

			if (isThereAds) {
				Log.v("Promo", "Promo : Push there Yes");

				// Check hour
				int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Hours 16 through 20 inclusive, so online notifications appear only from 16:00 to
				// 20:59 local time; outside that window the task waits for the next tick.
				if (currentHour >= 16 && currentHour <= 20) {

					Log.v("Promo", "Promo : push notifid");
					showNotification(mContext);
					db.update_Ads_Used(ad_details[0]);
					db.update_Ads_Used_FromSDcard();
					// cancel stops later ticks, but this run still finishes, including the offline
					// block below.
					myTimer.cancel();
					easyTracker.send(MapBuilder.createEvent(
							mContext.getResources().getString(R.string.package_name), // Category
							// (required)
							"Push", // Action (required)
							"Notified", // Label
							null) // Value
							.build());
				}

			}

			if (isThereAdsOffline) {

				// Check if it has exceed 24h before showing the notification
				// again.
				if (countHour >= ticksPerDay) {
					// The offline path has no hour window; it needs only a usable ad and at least
					// 288 ticks counted while offline.
					showNotification(mContext);
					db.update_Ads_Used(ad_details[0]);
					db.update_Ads_Used_FromSDcard();
					myTimer.cancel();
					easyTracker.send(MapBuilder.createEvent(
							mContext.getResources().getString(R.string.package_name), // Category
							// (required)
							"Push Offline", // Action (required)
							"Notified", // Label
							null) // Value
							.build());

				}

			}

		}
	}

	// Market

	private class MyTimerTaskM extends TimerTask {
		/**
		 * Acts once, either when a usable MRKT ad was found online or when 288 offline ticks have
		 * built up, then cancels its own timer.
		 */
		@Override
		public void run() {

			// Check market type ad is it available then method check here
			getAd_MRKT();

			if (isThereAdsM || countHourM >= ticksPerDay) {

				// Check hour
				int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Outside 16:00 to 20:59 it returns before touching the database, so the ad stays
				// unused and the next tick tries again.
				if (!(currentHour >= 16 && currentHour <= 20))
					return;

				db.update_Ads_Used(ad_detailsM[0]);
				db.update_Ads_Used_FromSDcard();
				myTimerM.cancel();

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + ad_detailsM[1]));
				// Starting an activity from a receiver's context rather than an activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

				easyTracker.send(MapBuilder.createEvent(
						mContext.getResources().getString(R.string.package_name), // Category
						// (required)
						"Market", // Action (required)
						"Notified", // Label
						null) // Value
						.build());
			}

		}
	}

	// Write the day on which the notification appeared.

	private void storeNotificationDate() {

		try {

			int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			// FileWriter without append truncates n.txt, so the file only ever holds the latest
			// notification day; write errors are printed and ignored.
			File file = new File(ConstValues.path + "/n.txt");
			FileWriter out = new FileWriter(file);
			out.write(String.valueOf(currentDay));
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
