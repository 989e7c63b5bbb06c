/*
 * Robolectric test of MainActivity's launch and back handling, with ConstValues pointed at a
 * temporary folder and at a local port where no promo server runs.
 */
package com.tellerel.designsamazing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.tellerel.ads.ConstValues;
import com.tellerel.ads.HouseAds;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launchSetsThePartsGoingAndBackShowsTheExitAds() {
		ConstValues.path = folder.getRoot().getPath();
		// no promo server here: the campaign fetch fails quietly
		ConstValues.alURL = "http://127.0.0.1:9/android/promo/al.txt";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),
				activity.getSharedPreferences("PHOTO_PREFS", 0).getString("launch_day", ""));
		// The launch leaves two scheduled alarms, the same count NotifTest expects after boot.
		assertEquals(2, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		// The launch starts HouseAds as a normal ad, not in exit mode.
		Intent interstitial = shadowOf(activity).getNextStartedActivity();
		assertEquals(HouseAds.class.getName(), interstitial.getComponent().getClassName());
		assertFalse(interstitial.getBooleanExtra("isBackPressed", false));

		// Back starts HouseAds again in exit mode and finishes the launcher.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isBackPressed", false));
		assertTrue(activity.isFinishing());
	}
}
