/*
 * Robolectric tests for the HouseAds activity, which picks a stored ad from init_db, shows its
 * image from ConstValues.path and opens its market page on tap. Each test gives ConstValues.path a
 * fresh folder holding least.png, a copy of the stub full.png, so decoding has a real file.
 * Installed apps are faked through the shadow package manager.
 */
package com.tellerel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.example.adsservices_final.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app;
	init_db db;

	@Before
	public void setUp() throws Exception {
		ConstValues.path = folder.getRoot().getPath();
		app = RuntimeEnvironment.getApplication();
		db = new init_db(app);
		Files.copy(Paths.get("stubs/promo/ads/full.png"), new File(folder.getRoot(), "least.png").toPath());
	}

	/**
	 * Adds a fake installed package to the shared Robolectric package manager. It is static so
	 * that InitDbTest can reuse it.
	 */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Reads a whole file as UTF-8. The other tests use it for v.txt, n.txt and aldata.txt.
	 */
	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static String imageOf(ImageView view) {
		// Returns the path the shown bitmap was decoded from, which identifies the image file on
		// screen.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void interstitialShowsLeastShownUninstalledAdCountsItAndOpensItsMarketPage() throws Exception {
		// com.installed has the lowest count but is skipped because its app is installed. Of the
		// rest, com.least with 1 is below com.often with 5.
		db.insert_Ads_T("com.installed", "FULL", "0", "1", "Installed", "مثبت", "installed.png");
		db.insert_Ads_T("com.often", "FULL", "5", "1", "Often", "كثير", "often.png");
		db.insert_Ads_T("com.least", "FULL", "1", "1", "Least", "قليل", "least.png");
		install("com.installed");
		File aldata = folder.newFile("aldata.txt");
		// aldata.txt keeps a count that the table lacks, and the show copies it over
		Files.write(aldata.toPath(), "#1#0#\n#2#6#\n#3#1#".getBytes());

		HouseAds activity = Robolectric.buildActivity(HouseAds.class).setup().get();
		ImageView ad = activity.findViewById(R.id.house_ads);
		assertEquals(ConstValues.path + "/least.png", imageOf(ad));
		// ad_details stores the ad as it was picked, with a used count of 1 from before this show.
		assertEquals("3#com.least#FULL#1#1#Least#قليل#least.png",
				activity.getSharedPreferences("HouseAds", 0).getString("ad_details", ""));
		// The shown ad's count goes from 1 to 2, both in the table and in the third line of
		// aldata.txt.
		assertEquals("2", db.select_Ads_Used("3"));
		assertEquals("#1#0#\n#2#6#\n#3#2#", read(aldata));
		// Ad 2's count becomes aldata.txt's 6 in place of the inserted 5.
		assertEquals("6", db.select_Ads_Used("2"));
		assertFalse(activity.isFinishing());

		ad.performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market URI is built from the ad's package name.
		assertEquals("market://details?id=com.least", market.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeButtonFinishesAndNoUsableAdFinishesAtOnce() {
		// The ad is not installed, so it shows and the activity stays open until close is tapped.
		db.insert_Ads_T("com.least", "FULL", "0", "1", "Least", "قليل", "least.png");
		HouseAds activity = Robolectric.buildActivity(HouseAds.class).setup().get();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.house_ads_close).performClick();
		assertTrue(activity.isFinishing());

		// Once the only ad's app is installed there is nothing to show, and the activity finishes
		// during setup.
		install("com.least");
		assertTrue(Robolectric.buildActivity(HouseAds.class).setup().get().isFinishing());
	}

	@Test
	public void exitModeShowsSavedAdAndClosesWhenItsAppIsInstalled() {
		app.getSharedPreferences("HouseAds", 0).edit()
				.putString("ad_details", "3#com.least#FULL#1#1#Least#قليل#least.png").commit();
		// With isBackPressed set, the ad comes from ad_details, because the database is empty in
		// this test.
		Intent exit = new Intent(app, HouseAds.class).putExtra("isBackPressed", true);
		HouseAds activity = Robolectric.buildActivity(HouseAds.class, exit).setup().get();
		assertEquals(ConstValues.path + "/least.png", imageOf((ImageView) activity.findViewById(R.id.house_ads)));
		assertFalse(activity.isFinishing());

		install("com.least");
		assertTrue(Robolectric.buildActivity(HouseAds.class, exit).setup().get().isFinishing());
	}
}
