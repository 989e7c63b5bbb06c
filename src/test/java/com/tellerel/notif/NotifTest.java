/*
 * Robolectric tests for the notif package: LaunchBoot and LaunchReminder scheduling, the weekly
 * LaunchReminderReceiver notification, and LaunchPromoReceiver's push notification and market
 * page. Alarms are never waited for. fire rebuilds the schedule with LaunchReminder, sends the
 * matching PendingIntent directly and idles the main looper. setUp shifts the JVM-wide default
 * time zone so the local hour is 18, and tearDown restores it. Day arithmetic uses DAY_OF_YEAR
 * with a 365-day wrap, which daysAgo repeats.
 */
package com.tellerel.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.example.adsservices_final.R;
import com.tellerel.ads.ConstValues;
import com.tellerel.ads.HouseAdsTest;
import com.tellerel.ads.init_db;
import com.tellerel.designsamazing.MainActivity;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotifTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app;
	AlarmManager alarms;
	NotificationManager notifications;
	TimeZone zone = TimeZone.getDefault();
	int today;

	@Before
	public void setUp() {
		ConstValues.path = folder.getRoot().getPath();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// a local hour inside the promotions' 16:00-20:59 window
		int offset = (18 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		// Offsets above 14 become negative: for example, 20 becomes -4, written as GMT-04:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
		// today is read after the zone change, so it is the day at that local time.
		today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	String daysAgo(int days) {
		// Wraps into the previous year with 365 days; for example, on day 3, daysAgo(7) gives 361.
		return "" + (today > days ? today - days : today - days + 365);
	}

	// The scheduled alarm that reaches the receiver, sent as the alarm manager sends it.
	ScheduledAlarm alarmTo(Class<?> receiver) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				return alarm;
		// Gives null when no alarm targets the receiver, and fire then throws a
		// NullPointerException.
		return null;
	}

	void fire(Class<?> receiver) throws Exception {
		// Runs the scheduling again so the alarm exists in this test's fresh application.
		new LaunchReminder(app);
		alarmTo(receiver).operation.send();
		// Broadcasts are delivered on the main looper, so idling makes onReceive run to
		// completion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootSchedulesReminderDailyAndPromoTwoHourly() {
		// The boot broadcast is aimed explicitly at LaunchBoot.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, LaunchBoot.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarmTo(LaunchReminderReceiver.class).interval);
		assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarmTo(LaunchPromoReceiver.class).interval);

		// This call replaces the promo alarm rather than adding one, and its interval becomes
		// daily.
		new LaunchReminder(app).setRepeatingAlarm_WriteData();
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarmTo(LaunchPromoReceiver.class).interval);
	}

	@Test
	public void reminderNotifiesAWeekAfterLaunchDay() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("PHOTO_PREFS", 0);
		// Neither a missing launch_day nor a 6-day gap gives a notification.
		fire(LaunchReminderReceiver.class);
		prefs.edit().putString("launch_day", daysAgo(6)).commit();
		fire(LaunchReminderReceiver.class);
		assertEquals(0, shadowOf(notifications).size());

		prefs.edit().putString("launch_day", daysAgo(7)).commit();
		fire(LaunchReminderReceiver.class);
		// A gap of exactly 7 days notifies once, and the notification opens MainActivity.
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// After notifying, launch_day is reset to today, which starts a new week.
		assertEquals("" + today, prefs.getString("launch_day", ""));

		// across the year's end: saved on a day after today, 365 - saved + today = 7
		notifications.cancelAll();
		prefs.edit().putString("launch_day", "" + (today + 358)).commit();
		fire(LaunchReminderReceiver.class);
		assertEquals(1, shadowOf(notifications).size());
	}

	/**
	 * Seeds one country, a PUSH ad with id 1 and a MRKT ad with id 2, both with zero shows, and
	 * sets the day and week markers.
	 */
	init_db promoData(String country, String dayPassed, String weekPassed) throws Exception {
		init_db db = new init_db(app);
		db.insert_Countries_T(country);
		db.insert_Ads_T("com.push", "PUSH", "0", "1", "Push", "دفع", "push.png");
		db.insert_Ads_T("com.market", "MRKT", "0", "1", "Market", "سوق", "market.png");
		app.getSharedPreferences("Ads_Services", 0).edit().putString("day_passed", dayPassed)
				.putString("week_passed", weekPassed).commit();
		return db;
	}

	// Waits for both timers' threads to count their shows, then checks the push notification and
	// the market page each one gave.
	void assertPushAndMarketShown(init_db db) throws Exception {
		Intent market = null;
		// Polls for up to 10 s. The market intent is kept once seen, and polling goes on until
		// both ads' counts reach 1.
		for (int i = 0; i < 100 && (market == null || !"1".equals(db.select_Ads_Used("1"))
				|| !"1".equals(db.select_Ads_Used("2"))); i++, Thread.sleep(100))
			if (market == null)
				market = shadowOf(app).getNextStartedActivity();
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.layout.notification_custom_remote, notification.contentView.getLayoutId());
		assertEquals("market://details?id=com.push", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
		assertEquals("market://details?id=com.market", market.getDataString());
		// The market page is started from the application context, which needs the new-task flag.
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("1 1", db.select_Ads_Used("1") + " " + db.select_Ads_Used("2"));
	}

	@Test
	public void promoPostsThePushAdAndOpensTheMarketAdWhenBothWindowsEnd() throws Exception {
		// day_passed is three days back and week_passed seven days back, so both windows have
		// ended.
		init_db db = promoData("USA", daysAgo(3), daysAgo(7));
		fire(LaunchPromoReceiver.class);
		assertPushAndMarketShown(db);
		// n.txt records the day of this promotion.
		assertEquals("" + today, HouseAdsTest.read(new File(ConstValues.path, "n.txt")));
	}

	@Test
	public void promoOfflineShowsBothAdsAfterADayOfOfflineTicks() throws Exception {
		init_db db = promoData("USA", daysAgo(3), daysAgo(7));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LaunchPromoReceiver receiver = new LaunchPromoReceiver();
		// Setting both hour counters to ticksPerDay makes this one call count as a full day of
		// offline ticks.
		receiver.countHour = receiver.countHourM = receiver.ticksPerDay;
		// onReceive is called directly because the counters live on this receiver instance.
		receiver.onReceive(app, new Intent(app, LaunchPromoReceiver.class));
		assertPushAndMarketShown(db);
	}

	@Test
	public void promoStartsNothingOutsideAllowedCountriesAndFirstOnlyStoresTheDay() throws Exception {
		// With EGY as the only stored country, day_passed is left as seeded.
		promoData("EGY", daysAgo(3), daysAgo(7));
		fire(LaunchPromoReceiver.class);
		SharedPreferences settings = app.getSharedPreferences("Ads_Services", 0);
		assertEquals(daysAgo(3), settings.getString("day_passed", ""));

		new init_db(app).insert_Countries_T("USA");
		// With no saved days, the first tick only stores today in both markers, shows no
		// notification and starts no activity.
		settings.edit().clear().commit();
		fire(LaunchPromoReceiver.class);
		assertEquals("" + today, settings.getString("day_passed", ""));
		assertEquals("" + today, settings.getString("week_passed", ""));
		assertEquals(0, shadowOf(notifications).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
