/*
 * Manual harness run as a test. It brings up the promo server, launches MainActivity and waits for
 * the background campaign download, up to 30 s, until f_launch is no longer 1. It then prints the
 * banner's view tree, the next started activity and what HouseAds shows, the alarms, launch_day,
 * every row of the ads table, the files in the ads folder and the analytics hits. It asserts
 * nothing; its printed output is its result.
 */
package com.tellerel.designsamazing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tellerel.ads.AndroidOpenDbHelper;
import com.tellerel.ads.ConstValues;
import com.tellerel.ads.HouseAds;
import com.tellerel.ads.PromoServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app in its host here (Robolectric) as Android launches it, with the promo
 * server replacement of stubs/ on 127.0.0.1, and prints what it did and shows.
 * mvn -q test -Dtest=Start [-Dpromo.port=8089] [-Dads.path=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// promo.port defaults to 8089 here, unlike the free port the unit tests use.
		PromoServerProcess server = new PromoServerProcess(new File("stubs/promo"), Integer.getInteger("promo.port", 8089));
		String path = System.getProperty("ads.path");
		// ads.path reuses a chosen folder; without it, a fresh temporary directory is used.
		ConstValues.path = path != null ? path : Files.createTempDirectory("ads").toString();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the campaign download runs in the background
		for (int i = 0; i < 300 && app.getSharedPreferences("Ads_Services", 0).getString("f_launch", "1").equals("1"); i++)
			Thread.sleep(100);
		// Runs the main-thread work queued by the launch and the download before anything is
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();

		System.out.println("\n== Launcher views");
		print(activity.findViewById(R.id.banner), "  ");
		// The intent MainActivity started during setup is replayed into a real HouseAds activity.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("== Started next: " + next.getComponent().getClassName());
		HouseAds houseAds = Robolectric.buildActivity(HouseAds.class, next).setup().get();
		System.out.println("   it shows " + houseAds.getSharedPreferences("HouseAds", 0).getString("ad_details", "no ad")
				+ (houseAds.isFinishing() ? " and closes" : ""));
		System.out.println("== Alarms");
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			System.out.println("  " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()
					+ " every " + alarm.interval / 60000 + " min");
		System.out.println("== launch_day " + app.getSharedPreferences("PHOTO_PREFS", 0).getString("launch_day", ""));
		System.out.println("== Ads in the database");
		// Reads the ads table directly and prints every column of each row, joined by " | ".
		SQLiteDatabase database = new AndroidOpenDbHelper(app).getReadableDatabase();
		Cursor ads = database.query("ads", null, null, null, null, null, null);
		while (ads.moveToNext()) {
			String[] row = new String[ads.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = ads.getString(i);
			System.out.println("  " + String.join(" | ", row));
		}
		ads.close();
		database.close();
		// Arrays.toString prints "null" when the folder doesn't exist.
		System.out.println("== Files in " + ConstValues.path + ": " + Arrays.toString(new File(ConstValues.path).list()));
		System.out.println("== Analytics hits");
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("EasyTracker"))
			System.out.println("  " + hit.msg);
	}

	/**
	 * Prints the view tree depth first, two more spaces per level, with the id name shown only for
	 * views whose id is positive.
	 */
	static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() > 0 ? " @id/" + view.getResources().getResourceEntryName(view.getId()) : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
