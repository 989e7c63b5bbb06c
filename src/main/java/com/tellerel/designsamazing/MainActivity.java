package com.tellerel.designsamazing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tellerel.ads.AdListIn;
import com.tellerel.ads.Admob_ads;
import com.tellerel.ads.HouseAds;
import com.tellerel.ads.init_db;
import com.tellerel.notif.LaunchReminder;

import java.util.Calendar;

/**
 * The launcher: sets the app's parts going (reminder and promo alarms, the ads campaign download,
 * the ads) and shows the exit ads on back.
 */
public class MainActivity extends Activity {

	Admob_ads admob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The day of this launch, from which LaunchReminderReceiver counts a week.
		getSharedPreferences("PHOTO_PREFS", MODE_PRIVATE).edit()
				.putString("launch_day", "" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
		new LaunchReminder(this);
		new AdListIn(this, new init_db(this)).execute();
		admob = new Admob_ads(this);
		admob.admob_bannerAds(this, (ViewGroup) findViewById(R.id.banner));
		admob.admob_interstitialAd_Exit(this);
		startActivity(new Intent(this, HouseAds.class));
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, HouseAds.class).putExtra("isBackPressed", true));
		// Shows the exit interstitial when loaded, and finishes this activity.
		admob.admob_interstitialAd_Exit_Show(this);
	}
}
